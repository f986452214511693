package jp.co.weltalin.android.voice.ui.internal;

import android.content.Context;
import android.content.SharedPreferences;

/** The user's voice UI settings, kept in shared preferences. */
public class VoiceUiPreferences {
    private static final String NAME = "voice_ui_preferences";
    private static final String KEY_PUNCTUATION = "punctuation";
    private static final String KEY_LOG_STORE = "log_store";

    private final SharedPreferences preferences;

    public VoiceUiPreferences(Context context) {
        this.preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** Whether recognized text gets punctuation; off until set. */
    public boolean isPunctuationEnabled() {
        return preferences.getBoolean(KEY_PUNCTUATION, false);
    }

    public void setPunctuationEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_PUNCTUATION, enabled).apply();
    }

    /** Whether the user lets the recorded voice be stored; on until set. */
    public boolean isLogStoreEnabled() {
        return preferences.getBoolean(KEY_LOG_STORE, true);
    }

    public void setLogStoreEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_LOG_STORE, enabled).apply();
    }
}
