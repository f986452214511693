package app.logging;

/**
 * Provide methods to log messages and errors.
 */
public interface Logger {

    /**
     * Log an error
     */
    public void logError(final String tag, final String error, final Throwable t);

    /**
     * Log a message
     */
    public void logMessage(final String tag, final String message);
}
