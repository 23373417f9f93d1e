package com.bribenix.game;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Story state and the event interpreter. Data: /bin/event.bin (made by tools/MakeEventData.java).
 *
 * File layout (big-endian, DataOutputStream):
 * short variable count, one scope byte per variable (2 = cleared on every map load);
 * short flag count; int byte length of the item table, then the table in ItemDef.load's format
 * (item texts are name/description pairs indexed by item id); short map count, then per map an int
 * byte length and: short event count, per event {byte blocking, short n, n condition shorts,
 * short m, m script shorts}; short dialog count, per dialog {UTF text, short k, k sign shorts
 * (triples position, type, arg)}.
 *
 * An actor whose table word 5 (scriptId) is not -1 starts event scriptId of the map once all the
 * event's conditions hold. Conditions are triples (kind, a, b), see test(). A script is a list of
 * commands {op, n, n args}, see update().
 */
public class GameStats {
	public static short[] variables;
	public static byte[] variableScopes;
	public static byte[] flags;
	public static String[] itemTexts;
	public static short[][] eventScripts;
	public static short[][] eventConditions;
	public static String[] dialogTexts;
	public static short[][] dialogSigns;
	public static boolean eventPending;
	public static Event currentEvent;
	public static int scriptedMoveCount;
	public static int scriptedActionCount;
	public static boolean pausedFlag;
	private static boolean[] eventBlocking;
	private static int pc;
	/** Where the last dialog command starts, so a dialog cut off by a pause is shown again. */
	private static int dialogPc;
	private static Actor eventActor;
	private static int itemIndex = -1;
	private static final String path = "/bin/event.bin";

	/** A running event: its script, and whether the story waits for scripted moves and actions. */
	public static class Event {
		public boolean blocking;
		public short[] script;

		public Event(short[] script, boolean blocking) {
			this.script = script;
			this.blocking = blocking;
		}
	}

	private static DataInputStream open() {
		return new DataInputStream(a.a.c.ResourceLoader.getResourceAsStream(GameStats.class, path));
	}

	public static void init() {
		DataInputStream in = open();
		try {
			variableScopes = new byte[in.readShort()];
			in.readFully(variableScopes);
			variables = new short[variableScopes.length];
			flags = new byte[in.readShort()];
			in.readInt();
			ItemDef.load(in);
			int count = 0;
			for (int i = 0; i < ItemDef.entries.length; i++) {
				if (ItemDef.entries[i] != null) {
					count = i + 1;
				}
			}
			itemTexts = new String[count * 2];
			for (int i = 0; i < count; i++) {
				if (ItemDef.entries[i] != null) {
					itemTexts[i * 2] = ItemDef.entries[i].nameText;
					itemTexts[i * 2 + 1] = ItemDef.entries[i].descriptionText;
				}
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Reads the events and dialog texts of map; a map the file does not hold has none. */
	public static void loadMap(int map) {
		eventScripts = new short[0][];
		eventConditions = new short[0][];
		eventBlocking = new boolean[0];
		dialogTexts = new String[0];
		dialogSigns = new short[0][];
		pausedFlag = false;
		DataInputStream in = open();
		try {
			skip(in, in.readShort());
			in.readShort();
			skip(in, in.readInt());
			int mapCount = in.readShort();
			if (map < mapCount) {
				for (int i = 0; i < map; i++) {
					skip(in, in.readInt());
				}
				in.readInt();
				int count = in.readShort();
				eventScripts = new short[count][];
				eventConditions = new short[count][];
				eventBlocking = new boolean[count];
				for (int i = 0; i < count; i++) {
					eventBlocking[i] = in.readByte() != 0;
					eventConditions[i] = readShorts(in);
					eventScripts[i] = readShorts(in);
				}
				count = in.readShort();
				dialogTexts = new String[count];
				dialogSigns = new short[count][];
				for (int i = 0; i < count; i++) {
					dialogTexts[i] = in.readUTF();
					dialogSigns[i] = readShorts(in);
				}
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void skip(DataInputStream in, int length) throws IOException {
		in.readFully(new byte[length]);
	}

	private static short[] readShorts(DataInputStream in) throws IOException {
		short[] data = new short[in.readShort()];
		for (int i = 0; i < data.length; i++) {
			data[i] = in.readShort();
		}
		return data;
	}

	/** The actor with table row idx, activated if needed; null for a negative idx. */
	public static Actor getActor(int idx) {
		if (idx < 0) {
			return null;
		}
		return GameMain.getActor(idx);
	}

	/** Called from Actor.init: the actor's event may fire again. */
	public static void rearmEvent(Actor actor) {
		actor.ready = false;
	}

	/**
	 * Called from Actor.checkScript: when every condition of the actor's event holds, the actor is
	 * marked ready and the event starts (game state 16). Between releaseMap and the next loadMap
	 * (the player's death releases the map while actors still update) there are no events.
	 */
	public static void tryStartEvent(Actor actor) {
		if (eventConditions == null) {
			return;
		}
		short[] conditions = eventConditions[actor.scriptId];
		for (int i = 0; i + 2 < conditions.length; i += 3) {
			if (!test(conditions[i], conditions[i + 1], conditions[i + 2], actor)) {
				return;
			}
		}
		actor.ready = true;
		eventActor = actor;
		currentEvent = new Event(eventScripts[actor.scriptId], eventBlocking[actor.scriptId]);
		pc = 0;
		eventPending = true;
		GameMain.setState(16);
	}

	/**
	 * Condition kinds: 0 always; 1 variables[a] == b; 2 variables[a] >= b; 3 variables[a] < b;
	 * 4 flags[a] == b; 5 the player within a pixels across and b pixels up or down of the actor;
	 * 6 choice set a answered b; 7 key bits a pressed this frame; 8 at least a enemies killed.
	 */
	private static boolean test(int kind, int a, int b, Actor actor) {
		switch (kind) {
			case 1:
				return variables[a] == b;
			case 2:
				return variables[a] >= b;
			case 3:
				return variables[a] < b;
			case 4:
				return flags[a] == b;
			case 5:
				return actor != null && Math.abs(GameMain.player.posX - actor.posX) >> 8 <= a
						&& Math.abs(GameMain.player.posY - actor.posY) >> 8 <= b;
			case 6:
				return ActorTypes.choiceResults[a] == b;
			case 7:
				return Input.isPressed(a);
			case 8:
				return GameMain.killCount >= a;
			default:
				return true;
		}
	}

	/**
	 * Runs the current event's commands from where it stopped until one hands over to another
	 * screen; at the end of the script the game goes back to play (state 4). Commands (op: args):
	 * 0 end; 1 dialog: actor row (-1 none), text, textMode, style (-1 no portrait), flag (1 portrait
	 * right); 2 choice: set; 3 if: kind, a, b, count (skips count commands unless the condition
	 * holds); 4 set variable: index, value; 5 add to variable: index, delta; 6 set flag: index,
	 * value; 7 camera pan: x, y (view centre, pixels), speed (1/256 pixel per frame, 0 keeps it);
	 * 8 turn: actor row (runs the actor's turn group, state 19); 9 move: actor row, dx, dy, speed
	 * (pixels per frame), animation (-1 keeps it); 10 wait for the moves and actions (blocking
	 * events); 11 action: actor row, animation, loops, delay, animation after (-1 holds the last
	 * frame); 12 warp: map, x, y, direction, continue (1 goes on with this event on the new map);
	 * 13 status screen: item (-1 none); 14 death screen; 15 ending; 16 show kill score;
	 * 17 add score: points; 18 activate: actor row; 19 remove: actor row; 20 pause event checks:
	 * 1 on, 0 off.
	 */
	public static void update() {
		if (currentEvent == null) {
			endEvent();
			GameMain.setState(4);
			return;
		}
		if (GameMain.lastState == 7) {
			// resumed from the pause menu, which a dialog left unfinished (GameMain.hideNotify())
			pc = dialogPc;
		}
		short[] s = currentEvent.script;
		while (pc < s.length) {
			int op = s[pc];
			int a = pc + 2;
			pc = a + s[pc + 1];
			switch (op) {
				case 0:
					pc = s.length;
					break;
				case 1:
					dialogPc = a - 2;
					GameMain.dialogActorIndex = s[a];
					GameMain.dialogTextIndex = s[a + 1];
					GameMain.textMode = s[a + 2];
					GameMain.dialogStyle = s[a + 3];
					GameMain.dialogFlag = s[a + 4];
					GameMain.setState(15);
					return;
				case 2:
					GameMain.choiceSet = (byte) s[a];
					GameMain.setState(18);
					return;
				case 3:
					if (!test(s[a], s[a + 1], s[a + 2], eventActor)) {
						for (int i = 0; i < s[a + 3] && pc < s.length; i++) {
							pc += 2 + s[pc + 1];
						}
					}
					break;
				case 4:
					variables[s[a]] = s[a + 1];
					break;
				case 5:
					variables[s[a]] += s[a + 1];
					break;
				case 6:
					flags[s[a]] = (byte) s[a + 1];
					break;
				case 7:
					GameMain.targetX = s[a] << 8;
					GameMain.targetY = s[a + 1] << 8;
					if (s[a + 2] > 0) {
						GameMain.cameraSpeed = s[a + 2];
					}
					GameMain.setState(17);
					return;
				case 8: {
					int row = s[a];
					GameMain.turnGroup = GameMain.findGroup(row);
					GameMain.turnActorId = row;
					GameMain.turnActor = GameMain.getActor(row);
					GameMain.turnStep = -1;
					GameMain.setState(19);
					return;
				}
				case 9: {
					Actor actor = GameMain.getActor(s[a]);
					int dx = s[a + 1];
					int dy = s[a + 2];
					int length = MathUtil.distance(dx, dy);
					if (length > 0) {
						actor.velX = (dx << 8) * s[a + 3] / length;
						actor.velY = (dy << 8) * s[a + 3] / length;
						actor.slideX = Math.abs(dx) << 8;
						actor.slideY = Math.abs(dy) << 8;
						if (s[a + 4] >= 0) {
							actor.setActionState(s[a + 4]);
						}
						actor.sliding = true;
						scriptedMoveCount++;
					}
					break;
				}
				case 10:
					if (currentEvent.blocking && (scriptedMoveCount > 0 || scriptedActionCount > 0)) {
						// GameMain.updateActors returns to state 16 once the counts reach 0.
						GameMain.setState(4);
						return;
					}
					break;
				case 11: {
					Actor actor = GameMain.getActor(s[a]);
					actor.scriptedAnim = s[a + 1];
					actor.loopsLeft = s[a + 2];
					actor.delayTimer = s[a + 3];
					actor.restart = s[a + 4] >= 0;
					actor.pendingAction = s[a + 4];
					actor.scriptedAction = true;
					scriptedActionCount++;
					break;
				}
				case 12: {
					boolean goOn = s[a + 4] != 0;
					eventActor = null;
					if (!goOn) {
						endEvent();
					}
					GameMain.startWarp(s[a], s[a + 1], s[a + 2], s[a + 3], goOn);
					return;
				}
				case 13:
					itemIndex = s[a];
					endEvent();
					GameMain.setState(20);
					return;
				case 14:
					endEvent();
					GameMain.setState(23);
					return;
				case 15:
					endEvent();
					GameMain.setState(28);
					return;
				case 16:
					GameMain.scoreShown = 0;
					GameMain.showingScore = true;
					return;
				case 17:
					PlayerCharacter.score += s[a];
					break;
				case 18:
					GameMain.getActor(s[a]);
					break;
				case 19: {
					short slot = GameMain.actorSlots[s[a]];
					if (slot >= 0) {
						GameMain.actors[slot].deactivate(false);
					}
					break;
				}
				case 20:
					pausedFlag = s[a] != 0;
					break;
				default:
					System.out.println("GameStats: unknown command " + op);
					break;
			}
		}
		endEvent();
		GameMain.setState(4);
	}

	private static void endEvent() {
		currentEvent = null;
		eventActor = null;
		eventPending = false;
		pc = 0;
	}

	/** False once every scripted move has finished. */
	public static boolean hasScriptedMoves() {
		return scriptedMoveCount > 0;
	}

	/** False once every scripted action has finished. */
	public static boolean hasScriptedActions() {
		return scriptedActionCount > 0;
	}

	/** The item shown on the status screen, or -1. */
	public static int currentItemIndex() {
		return itemIndex;
	}
}
