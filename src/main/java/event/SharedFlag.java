/*
 * Lazily creates one shared instance under a class-level lock; started begins false and this class
 * only reads it.
 */
package event;

public class SharedFlag {
    private static SharedFlag instance;
    private boolean started;

    private SharedFlag() {
        started = false;
    }

    public static synchronized SharedFlag getInstance() {
        if (instance == null) {
            instance = new SharedFlag();
        }
        return instance;
    }

    public boolean isStarted() {
        return started;
    }
}
