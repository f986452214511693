package push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the push framework's (Push-PF) receiver base class, which the sources do
 * not hold. FcmMessageService broadcasts each received message with the action
 * "jp.co.weltalin.pushpf.RECEIVE"; this base hands those to onReceivePush and any other intent to
 * onReceiveOther. The default onReceivePush relays the intent to the service that it names.
 */
public abstract class PushReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE = "jp.co.weltalin.pushpf.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_RECEIVE.equals(intent.getAction())) {
            onReceivePush(context, intent);
        } else {
            onReceiveOther(context, intent);
        }
    }

    protected void onReceivePush(Context context, Intent intent) {
        if (intent.getComponent() != null) {
            context.startService(intent);
        }
    }

    protected abstract void onReceiveOther(Context context, Intent intent);
}
