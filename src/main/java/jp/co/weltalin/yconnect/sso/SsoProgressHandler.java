/*
 * Shows and hides a progress dialog fragment on a host activity in response to handler messages:
 * what 1 shows it and what 2 dismisses it. While paused, incoming messages are copied into a queue
 * that resume replays in arrival order. The activity set through setActivity is read by every
 * processed message; if it is null or destroyed at that moment, the message is dropped.
 */
package jp.co.weltalin.yconnect.sso;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Vector;

/**
 * SSO向けプログレスダイアログの表示を担うHandler
 */
public class SsoProgressHandler extends Handler {
    private SSODialogFragment progressDialog;
    private FragmentActivity activity;
    /**
     * Copies of messages received while paused, oldest first.
     */
    private Vector<Message> pendingMessages = new Vector<>();
    private boolean paused;

    private void processMessage(Message msg) {
        if (activity == null) {
            return;
        }
        if (activity.isDestroyed()) {
            return;
        }

        switch (msg.what) {
            // プログレス表示
            case 1: {
                // A second show request while a dialog is up is ignored, so at most one dialog is
                // tracked.
                if (progressDialog != null) {
                    break;
                }

                FragmentManager fm = activity.getSupportFragmentManager();
                Bundle args = new Bundle();
                // msg.obj must be a String or null; null falls back to the default text.
                String message = (msg.obj != null) ? (String) msg.obj : "読み込み中...";
                args.putString("Message", message);
                progressDialog = SSODialogFragment.newInstance();
                progressDialog.setArguments(args);
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.add(progressDialog, "progress");
                // Allowing state loss lets the dialog be added even after the activity has saved
                // its state.
                transaction.commitAllowingStateLoss();
                break;
            }
            // プログレス非表示
            case 2:
                if (progressDialog != null) {
                    progressDialog.dismissAllowingStateLoss();
                    progressDialog = null;
                }
                break;
        }
    }

    /**
     * Handlerのメッセージ処理を中断した状態にします.
     */
    public void pause() {
        paused = true;
    }

    /**
     * pauseしていたHandlerのメッセージ処理を再開します.
     */
    public void resume() {
        paused = false;
        // Each queued message is removed before it is processed, so one dropped for a null or
        // destroyed activity is not queued again.
        while (pendingMessages.size() > 0) {
            Message message = pendingMessages.elementAt(0);
            pendingMessages.removeElementAt(0);
            processMessage(message);
        }
    }

    /**
     * Dialogの表示先Activityを指定します.
     * nullを指定した場合、メッセージは処理されません。
     * @param newActivity Activity
     */
    public void setActivity(FragmentActivity newActivity) {
        activity = newActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (paused) {
            // 今はpause状態なので、再開した時に処理するようにキューに追加する。
            // 受け取ったMessageは処理後に再利用されるため、コピーしたMessageを追加する。
            Message m = new Message();
            m.copyFrom(msg);
            pendingMessages.add(m);
        } else {
            processMessage(msg);
        }
    }
}
