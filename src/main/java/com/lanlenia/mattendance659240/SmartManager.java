/*
 * Holds a single in-memory appOpen flag, created lazily by the synchronized getInstance.
 * MainActivity writes the flag and SMAlarmReceiver reads it.
 */
package com.lanlenia.mattendance659240;

public class SmartManager {

    private static SmartManager smartManager;
    private boolean appOpen;

    private SmartManager() {
    }

    public static synchronized SmartManager getInstance() {
        if (smartManager == null) {
            smartManager = new SmartManager();
        }
        return smartManager;
    }

    public void setAppOpen(boolean appOpen) {
        this.appOpen = appOpen;
    }

    public boolean isAppOpen() {
        return appOpen;
    }
}
