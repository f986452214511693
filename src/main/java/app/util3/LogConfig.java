package app.util3;

import android.util.Log;

public abstract class LogConfig {
    /**
     * The default drops debug messages.
     */
    private static int level = Log.INFO;

    public static synchronized int getLevel() {
        return level;
    }
}
