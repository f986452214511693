/*
 * Dispatches messages carrying an integer "action" to one of sixteen per-action hook methods, then
 * restarts a one-shot half-second timer. Only messages whose what equals 535 are processed. Each
 * such message updates the repeat counter, but dispatch and the timer restart happen only while
 * DarkModeUtil reports enabled. Actions outside 65–74 and 102–107 match no case yet still restart
 * the timer. The timer and its task sit in static fields guarded by the class lock, so all
 * instances share and replace one timer.
 */
package jp.co.weltalin.android.apps.navi.evnonix;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.weltalin.android.apps.navi.DarkModeUtil;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment;

public class EvnoNixActionHandler extends Handler {
    /**
     * Weak references keep the activity and fragment from being held in memory by this handler;
     * the getters below return null once either has been collected.
     */
    private final WeakReference<MainActivity> activityRef;
    int action = 0;
    private final WeakReference<AbstractUIFragment> fragmentRef;
    int lastAction = -1;
    /**
     * Counts consecutive repeats: actions 66, 66, 66, 70 give 0, 1, 2, 0. Since lastAction starts
     * at -1, a first message with action -1 already yields 1.
     */
    int sameActionCount = 0;
    /**
     * Static, so one timer exists across all instances; it is read and written only inside blocks
     * synchronized on EvnoNixActionHandler.class.
     */
    private static Timer timer;
    private static TimerTask timerTask;

    public EvnoNixActionHandler(MainActivity activity, AbstractUIFragment abstractUIFragment) {
        this.activityRef = new WeakReference<>(activity);
        this.fragmentRef = new WeakReference<>(abstractUIFragment);
    }

    public AbstractUIFragment getFragment() {
        return this.fragmentRef.get();
    }

    public MainActivity getMainActivity() {
        return this.activityRef.get();
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        try {
            // Read before the what check, so ignored messages also overwrite this field;
            // Bundle.getInt returns 0 for a missing key, which matches no case.
            this.action = message.getData().getInt("action");
            if (message.what == 535) {
                if (this.action == this.lastAction) {
                    this.sameActionCount++;
                } else {
                    this.sameActionCount = 0;
                }
                this.lastAction = this.action;
                if (DarkModeUtil.INSTANCE.isEnabled()) {
                    switch (this.action) {
                        case 65:
                            handleAction65();
                            break;
                        case 66:
                            handleAction66();
                            break;
                        case 67:
                            handleAction67();
                            break;
                        case 68:
                            handleAction68();
                            break;
                        case 69:
                            handleAction69();
                            break;
                        case 70:
                            handleAction70();
                            break;
                        case 71:
                            handleAction71();
                            break;
                        case 72:
                            handleAction72();
                            break;
                        case 73:
                            handleAction73();
                            break;
                        case 74:
                            handleAction74();
                            break;
                        default:
                            switch (this.action) {
                                case 102:
                                    handleAction102();
                                    break;
                                case 103:
                                    handleAction103();
                                    break;
                                case 104:
                                    handleAction104();
                                    break;
                                case 105:
                                    handleAction105();
                                    break;
                                case 106:
                                    handleAction106();
                                    break;
                                case 107:
                                    handleAction107();
                                    break;
                            }
                    }
                    startTimer();
                }
            }
        } catch (Exception e) {
            // An exception from a hook is printed and swallowed, so it does not propagate out of
            // handleMessage.
            e.printStackTrace();
        }
    }

    /**
     * Cancels any running timer first, so at most one StopTimerTask is pending; a second call
     * within 500 ms replaces the old timer instead of adding one.
     */
    public void startTimer() {
        synchronized (EvnoNixActionHandler.class) {
            stopTimer();
            timer = new Timer();
            timerTask = new StopTimerTask();
            // The first run comes after 500 ms and stops the timer, so the 500 ms period never
            // produces a second run.
            timer.schedule(timerTask, 500, 500);
        }
    }

    /**
     * Null checks let this run when nothing is scheduled; it then only clears both fields.
     */
    public void stopTimer() {
        synchronized (EvnoNixActionHandler.class) {
            if (timer != null) {
                timer.cancel();
            }
            if (timerTask != null) {
                timerTask.cancel();
            }
            timer = null;
            timerTask = null;
        }
    }

    /**
     * Each handleAction method has an empty body, so dispatch ends here and only the timer restart
     * follows.
     */
    public void handleAction107() {
    }

    public void handleAction104() {
    }

    public void handleAction105() {
    }

    public void handleAction103() {
    }

    public void handleAction102() {
    }

    public void handleAction106() {
    }

    public void handleAction66() {
    }

    public void handleAction67() {
    }

    public void handleAction68() {
    }

    public void handleAction65() {
    }

    public void handleAction72() {
    }

    public void handleAction73() {
    }

    public void handleAction69() {
    }

    public void handleAction71() {
    }

    public void handleAction70() {
    }

    public void handleAction74() {
    }

    private class StopTimerTask extends TimerTask {
        private StopTimerTask() {
        }

        @Override
        public void run() {
            synchronized (EvnoNixActionHandler.class) {
                // A task from a timer already replaced by startTimer fails this check and does
                // nothing; the class lock is reentrant, so stopTimer can take it again here.
                if (timerTask == this) {
                    EvnoNixActionHandler.this.stopTimer();
                }
            }
        }
    }
}
