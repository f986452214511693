package jp.co.weltalin.android.yas.core;

/**
 * Keeps the last internal error of the logging core (what failed, why, and the cause) and
 * writes it to the log.
 */
class ErrorReporter {
    private static ErrorReporter instance;
    private String lastTitle;
    private String lastMessage;
    private Throwable lastCause;

    static synchronized ErrorReporter getInstance() {
        if (instance == null) {
            instance = new ErrorReporter();
        }
        return instance;
    }

    synchronized void reportError(String title, String message, Throwable cause) {
        lastTitle = title;
        lastMessage = message;
        lastCause = cause;
        Logger.logError(title + ": " + message);
    }

    synchronized String getLastTitle() {
        return lastTitle;
    }

    synchronized String getLastMessage() {
        return lastMessage;
    }

    synchronized Throwable getLastCause() {
        return lastCause;
    }
}
