package com.game.engine.core;

/**
 * Stand-in for the engine that AppContext.engine names; nothing reads it.
 */
public class Engine {
}
