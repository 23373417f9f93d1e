/*
 * Runs one arena encounter as an Actor. select lists enemy ids and counts the required ones;
 * updateArena advances them each tick, removes the dead, adjusts the camera limits in
 * Camera.worldRect and ends the attempt when the player leaves them. Once isCleared finds no
 * required enemies left, arenaId moves to the next arena. reset clears every static and instance
 * field.
 */
package com.bribenix.game;

import java.util.Vector;

public class SelectionManager extends Actor {
   /**
    * Ids are stored as decimal strings and parsed back with Integer.parseInt, so every entry must
    * be a String of a valid index into GameMain.actors.
    */
   public static Vector m_enemies = new Vector();
   /**
    * -1 means no saved edge; loadState only uses entries 0 and 3, and only when they are 0 or
    * more.
    */
   public static short[] savedBounds = new short[4];
   /**
    * Required enemies still listed; isCleared treats zero or less as cleared.
    */
   private int pendingCount;
   public static short mode;
   public static short autoScroll;
   public static short selectSpeed;
   public static short allowLeave;
   private short nextArena;
   private int cooldown2;
   public short[] bounds = new short[4];
   public boolean triggered = false;
   public boolean edgePinned = false;
   public int[] rect;
   public int sp;
   public int baseIndex;

   public SelectionManager() {
      this.rect = new int[]{0, 100, 240, 40};
      // These fields are static, so constructing a new manager also wipes edges saved by an
      // earlier one.
      SelectionManager.savedBounds[0] = SelectionManager.savedBounds[1] = SelectionManager.savedBounds[2] = SelectionManager.savedBounds[3] = -1;
   }

   public void setActorSlot(int slot) {
      this.actorSlot = slot;
   }

   /**
    * Nothing is drawn while the score screen shows; only active enemies of class types 52, 34 and
    * 201 are drawn, while updateArena advances only 52 and 201.
    */
   public void paint(a.a.a.Graphics g) {
      if (!GameMain.showingScore) {
         for (int i = 0; i < m_enemies.size(); i++) {
            int id = Integer.parseInt((String) m_enemies.elementAt(i));
            short type = ActorTypes.classIds[GameMain.actors[id].classId];
            if (type == 52 || type == 34 || type == 201) {
                  Enemy enemy = (Enemy) GameMain.actors[id];
               if (enemy.active) {
                  enemy.draw(g);
               }
            }
         }
      }
   }

   /**
    * Reads the arena settings from actor stats and sets the camera limits. Example: bounds {100,
    * 0, 340, 320}, allowLeave 1 and savedBounds[0] 80 give Camera.worldRect {80, 0, 340, 320}.
    */
   public void loadState() {
      super.init();
      addFlags(1075838976);
      this.pendingCount = 0;
      this.edgePinned = false;
      mode = getStat(16409);
      this.nextArena = getStat(16412);
      this.cooldown2 = getStat(16411);
      autoScroll = getStat(16410);
      allowLeave = getStat(16413);
      selectSpeed = getStat(16414);
      if(actorSlot == 39) {}
      // setActorSlot must run first, since the bounds come from actorSlot.
      this.bounds = Actor.copyBoxes(this.actorSlot, this.bounds);
      // A copy, so restoring saved edges below leaves this.bounds unchanged for the checks in
      // updateArena.
      short[] limits = new short[4];
      System.arraycopy(this.bounds, 0, limits, 0, 4);
      if(mode != 0) {
         ;
      }
      // restore the camera edges saved when the previous selection ended
      if(savedBounds[0] >= 0 && allowLeave == 1) {
         limits[0] = savedBounds[0];
      }
      if(savedBounds[3] >= 0 && selectSpeed == 1) {
         limits[3] = savedBounds[3];
      }
      // updateArena's mode 0 branch only moves the limits while Camera.clamped is set.
      Camera.clamped = true;
      System.arraycopy(limits, 0, Camera.worldRect, 0, 4);
   }

   public void reset() {
      // The map's sprites are released with it; init makes the animation again from the new ones.
      animState = null;
      sp = -1;
      baseIndex = -1;
      addFlags(1075838976);
      this.nextArena = -1;
      this.bounds = new short[4];
      this.pendingCount = 0;
      this.cooldown2 = 0;
      // New objects rather than cleared ones, so any code still holding the old list or array
      // keeps its contents.
      m_enemies = new Vector();
      mode = 0;
      autoScroll = 0;
      allowLeave = 0;
      selectSpeed = 0;
      this.triggered = false;
      this.edgePinned = false;
      savedBounds = new short[4];
      SelectionManager.savedBounds[0] = SelectionManager.savedBounds[1] = SelectionManager.savedBounds[2] = SelectionManager.savedBounds[3] = -1;
   }

   /**
    * Runs only when no script is active, no score screen shows and the player's state is not 4.
    * cooldown2 drops by one on each such tick.
    */
   public void updateArena() {
      if (!checkScript() && !GameMain.showingScore && GameMain.player.state != 4) {
         // stats[1] must be positive; at zero or below the enemy pass and camera rules are
         // skipped.
         if (GameMain.player.stats[1] > 0 && m_enemies.size() > 0) {
             int id;
            for (int i = 0; i < m_enemies.size(); i++) {
                id = Integer.parseInt((String)m_enemies.elementAt(i));
                short type = ActorTypes.classIds[GameMain.actors[id].classId];
                if (type == 52 || type == 201) {
                  if (m_enemies.contains(String.valueOf(id))) {
                      Enemy enemy = (Enemy) GameMain.actors[id];
                     if (enemy.active) {
                        enemy.updateFrameInternal();
                     }
                     // drop enemies whose death animation has finished
                     if (enemy.state == 4 && enemy.animState != null && enemy.animState.hasFlag(4)) {
                        int idx = m_enemies.indexOf(String.valueOf(id));
                        GameMain.killCount++;
                        m_enemies.removeElementAt(idx);
                        // Steps back so the element shifted into slot i is not skipped.
                        i--;
                        if (enemy.required) {
                           this.pendingCount--;
                        }
                     }
                     // Still called after the enemy has been removed from the list during this
                     // pass.
                     enemy.update();
                  }
               }
            }
            // mode 1 pins an edge once the area reaches it in view; edgePinned then stops any
            // further pinning.
            if (mode == 1 && !this.edgePinned && MathUtil.intersects(this.bounds, Camera.viewRect)) {
               if (allowLeave == 1 && this.bounds[0] <= Camera.viewRect[0]) {
                  Camera.worldRect[0] = this.bounds[0];
                  this.edgePinned = true;
               }
               if (selectSpeed == 1 && this.bounds[1] <= Camera.viewRect[1]) {
                  Camera.worldRect[1] = this.bounds[1];
                  this.edgePinned = true;
               }
            }
            // With mode 0 the left limit follows the camera, so the view cannot scroll back left,
            // and the bottom limit follows the view.
            if (Camera.clamped && mode == 0) {
               if (allowLeave == 1) {
                  Camera.worldRect[0] = (short)Camera.cameraX;
               }
               if (selectSpeed == 1) {
                  Camera.worldRect[3] = Camera.viewRect[3];
               }
            } else if (mode == 1 && !this.edgePinned) {
               if (allowLeave == 1 && this.bounds[0] > Camera.viewRect[0]) {
                  Camera.worldRect[0] = (short)Camera.cameraX;
               }
               if (selectSpeed == 1 && this.bounds[1] < Camera.viewRect[1]) {
                  Camera.worldRect[1] = (short)Camera.cameraY;
               }
            }
            if (selectSpeed == 1) {
               GameMain.player.getWorldBox(1, Actor.boxA);
               if (!MathUtil.intersects(Camera.worldRect, Actor.boxA)) {
                  if (Actor.boxA[1] < Camera.worldRect[1]) {
                     // Pushes the player down so the box top sits on the limit; the sum is taken
                     // before the shift. Top 40 and box height 32 give posY = 72 << 8 = 18432.
                     GameMain.player.posY = Camera.worldRect[1] + Actor.boxA[3] - Actor.boxA[1] << 8;
                  } else {
                     // The box is outside the limits but not above them, so the attempt ends: the
                     // player's stats[1] is zeroed, GameMain goes to state 23, input is cleared
                     // and the list emptied.
                     sp = -1;
                     baseIndex = -1;
                     GameMain.player.stats[1] = 0;
                     GameMain.setState(23);
                     Input.clear();
                     m_enemies.removeAllElements();
                  }
               }
            }
            // Touching or passing the bottom limit ends the attempt the same way.
            if (allowLeave == 1) {
               GameMain.player.getWorldBox(1, Actor.boxA);
               if (Actor.boxA[3] >= Camera.worldRect[3]) {
                  GameMain.player.stats[1] = 0;
                  GameMain.setState(23);
                  Input.clear();
                  m_enemies.removeAllElements();
               }
            }
         } else if (GameMain.player.getStat(16402) == 0) {
            // Reached when the player's stats[1] is not positive or the list is empty, and only
            // when stat 16402 is 0.
            m_enemies.removeAllElements();
         }

         // isCleared runs first and has side effects, so savedBounds is refreshed on every tick
         // while the arena is cleared.
         if (isCleared() && !this.checkScript()) {
            if (autoScroll == 1) {
               m_enemies = new Vector();
            }
            // The next arena; -1 names none, and then no arena runs any more (a refresh with -1
            // would load the map's first arena again and bring its killed enemies back).
            GameMain.arenaId = this.nextArena;
            if (this.nextArena != -1) {
               GameMain.refreshArena();
            }
         }
         this.cooldown2--;
      }

   }

   /**
    * Reports whether pendingCount is zero or less. When it is, it also copies Camera.viewRect into
    * savedBounds and, if sp is 0 or more, clears the flags loadState set.
    */
   public boolean isCleared() {
      boolean done = false;
      if(this.pendingCount <= 0) {
         System.arraycopy(Camera.viewRect, 0, savedBounds, 0, 4);
         if(sp >= 0) {
            clearFlags(1075838976);
         }
         done = true;
      }
      return done;
   }

   /**
    * Duplicates are not checked: selecting the same id twice lists it twice and, if it is
    * required, counts it twice.
    */
   public void select(int id) {
      m_enemies.addElement(String.valueOf(id));
      Enemy enemy = (Enemy) GameMain.actors[id];
      if(enemy.required) {
         this.pendingCount++;
      }

   }
}
