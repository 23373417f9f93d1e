/*
 * Background thread that repeatedly calls GameMain.advancePhase until the phase reaches 100; any
 * exception is printed and stops the loop.
 */
package com.bribenix.game;

public class LoadingThread extends Thread {
    @Override
    public void run() {
        try {
            while (GameMain.getPhase() < 100) {
                GameMain.advancePhase();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
