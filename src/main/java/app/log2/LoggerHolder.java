/*
 * Shares one logger through a singleton; it starts as a no-op and this class has no setter.
 */
package app.log2;

/*
 * ロガーを保持する。
 */
public final class LoggerHolder {

    public static final LoggerHolder instance = new LoggerHolder();

    /** デフォルトのロガー */
    private static Logger sLogger = new NoOpLogger();

    private LoggerHolder() {
    }

    /**
     * アクセサ。
     * @return logger
     */
    public final Logger getLogger() {
        return sLogger;
    }
}
