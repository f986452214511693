package jp.co.weltalin.android.customlog;

/**
 * Registered by the app to hear about published logs; the senders accept it and keep none.
 */
public interface CustomLogPublishListener {
}
