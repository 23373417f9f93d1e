package com.bribenix.game;

/**
 * The player's animation ids: actions[state][k] is the k-th animation the player plays in that
 * state. The ids are action numbers of the player sprites in /bin/animation.bin. They run upward
 * through the table and leave out 35-47 and 60-70, which PlayerCharacter names directly (combo
 * and shot animations). -1 marks a column nothing reads.
 */
public interface ActionData {
  int[][] actions = {
    { 0, 1, 2 },                                          // 0  stand, step, look up
    { 3, 4, 5 },                                          // 1  walk
    { 6, 7, 8 },                                          // 2  run, stop, turn
    { -1, -1, -1, 18 },                                   // 3  combo
    { 19 },                                               // 4  die
    { 20 },                                               // 5  hurt
    { 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32 },   // 6  air
    { },                                                  // 7
    { },                                                  // 8
    { 9, 10, 11, 12, 13, 14, 15, 16, 17 },                // 9  crouch
    { 33, 34 },                                           // 10 land
    { 48, 49 },                                           // 11 mount
    { 50 },                                               // 12
    { 51 },                                               // 13
    { 52 },                                               // 14 hang from a ledge
    { 53, 54 },                                           // 15 climb onto a ledge
    { 55, 56, 57, 58 },                                   // 16
    { },                                                  // 17
    { 71, 72, 73, 74 },                                   // 18 hang from a bar
    { 75, 76, 77 },                                       // 19 push
    { 78, 79, 80 },                                       // 20 grabbed
    { 81, 82, -1, 83 },                                   // 21 spring
    { 84 },                                               // 22
    { 85 },                                               // 23
    { 86, 87, 88, -1, -1, 89, 90, 91, 92 },               // 24 ladder
    { 93, 94, 95, 96 },                                   // 25 pole
    { 97, 98, 99, 100, 101 },                             // 26 swing on a rope
    { },                                                  // 27
    { 102 },                                              // 28 throw a grenade
    { 103 }                                               // 29 change weapon
  };
}
