package com.bribenix.game;

/**
 * The shell GameMain.syncActorState makes for class 2 (items). It adds nothing to Actor: an item
 * is moved, drawn and scripted as any actor.
 */
public class ItemActor extends Actor {
}
