package com.bribenix.game;

/**
 * Debug switches and checks. A failed check is printed, never thrown: callers carry on.
 */
public class Assert {
	public static boolean debug = false;
	public static boolean traceKeys = false;
	public static boolean debugView = false;
	public static boolean drawMarkers = false;
	public static int activeCount = 0;

	public static void check(boolean ok, String msg) {
		if (!ok) {
			System.out.println("Assert failed: " + msg);
		}
	}

	public static void log(String msg) {
		if (debug) {
			System.out.println(msg);
		}
	}

	public static void countActivation() {
		activeCount++;
		if (debug) {
			log(" ++ _active_actors_count " + activeCount);
		}
	}
}
