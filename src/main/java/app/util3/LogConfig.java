package app.util3;

public abstract class LogConfig {
    /**
     * The default 4 matches Log.INFO, so debug messages are dropped.
     */
    private static int level = 4;

    public static synchronized int getLevel() {
        return level;
    }
}
