package com.bribenix.game;

/**
 * Bullet and path tables, filled by ActorTypes: effectIds and bulletGroups by loadActorTable,
 * paths and pathPoints by loadMap.
 * <pre>
 * effectIds[group]      fire groups: rows whose [0] is a bulletGroups index (BulletManager.fire)
 * bulletGroups[g][b]    14-short bullet templates in the layout BulletManager.initBullet reads
 * paths[p][step]        {point list, passes, animation} (Actor.startPathWalk)
 * pathPoints[list]      x,y offset pairs (Actor.stepPathWalk)
 * </pre>
 */
public class Assets {
  public static short[][][] effectIds;
  public static short[][][] bulletGroups;
  public static short[][][] paths;
  public static short[][] pathPoints;
}
