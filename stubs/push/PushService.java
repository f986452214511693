package push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the push framework's (Push-PF) service base class, which the sources do not
 * hold: PushReceiver relays each push to it, and it hands the push to onPushReceived on its worker
 * thread. KEY_MESSAGE is the extra that carries the push's text; getPushType reads the push's kind.
 */
public abstract class PushService extends IntentService {

    public static final String KEY_MESSAGE = "message";

    public static final String KEY_PUSH_TYPE = "topic_kind";

    public PushService() {
        super("PushService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            onPushReceived(getApplicationContext(), intent);
        }
    }

    protected abstract void onPushReceived(Context context, Intent intent);

    /** Shows the push as a notification; the app's service gives its own. */
    public void showNotification(Intent intent) {
    }

    protected String getPushType(Intent intent) {
        String type = intent.getStringExtra(KEY_PUSH_TYPE);
        return type == null ? "" : type;
    }
}
