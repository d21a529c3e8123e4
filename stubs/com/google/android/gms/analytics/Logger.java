// Stand-in for Play services analytics' Logger: keeps the level it is given.
package com.google.android.gms.analytics;

public class Logger {

    public int logLevel;

    public void setLogLevel(int level) {
        logLevel = level;
    }
}
