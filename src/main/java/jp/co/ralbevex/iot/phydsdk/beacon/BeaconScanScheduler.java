/*
 * Runs a repeating check on its own background thread that ties scan upkeep to two rolling
 * deadlines, 20 and 40 seconds ahead. startLoop sets both deadlines and posts the first task, and
 * each run reposts itself after 2 seconds while the loop is running. Once the first deadline
 * passes, service.cleanup() runs once per cycle. Once the second passes,
 * service.configureScanner() runs and both deadlines restart from now. stopLoop ends the loop and
 * cancels the same pending intent that scheduleAlarm books 20 seconds out.
 */
package jp.co.ralbevex.iot.phydsdk.beacon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.Calendar;
import java.util.Date;

public class BeaconScanScheduler {

    private final BeaconSearchService service;
    /**
     * Written on the caller's thread and read on the loop thread, so it is volatile; false stops
     * any further reposting.
     */
    private volatile boolean running = false;
    private HandlerThread loopThread = null;
    private volatile Handler loopHandler = null;
    private Date firstDeadline;
    private Date secondDeadline;
    /**
     * Limits cleanup to one call per cycle and is cleared only when the second deadline resets the
     * cycle.
     */
    private boolean alertSent = false;


    public BeaconScanScheduler(BeaconSearchService service) {
        this.service = service;
    }

    /**
     * True only when now is strictly after the deadline, so a tick landing exactly on it waits for
     * the next tick.
     */
    private boolean isExpired(Date deadline) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.SECOND, 1);
        return new Date().after(deadline);
    }

    private void setSecondDeadline() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.SECOND, 40);
        this.secondDeadline = calendar.getTime();
    }

    private void setFirstDeadline() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.SECOND, 20);
        this.firstDeadline = calendar.getTime();
    }

    public void scheduleAlarm(Context context) {
        AlarmManager alarmManager =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12 on, exact alarms need a granted permission; without it no alarm is
            // set and the caller is not told.
            if (!alarmManager.canScheduleExactAlarms()) {
                return;
            }
        }
        // 20 000 ms past current wall-clock time, matching the RTC_WAKEUP time base used below.
        long triggerTime = System.currentTimeMillis() + (long) (20 * 1000.0);

        Intent intent = new Intent(context, BeaconSearchService.BeaconRestartReceiver.class);

        // Request code 0 and this intent must stay identical to the ones in stopLoop, or cancel
        // would not match this alarm.
        PendingIntent pendingIntent = PendingIntent.getService(
                context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);


        if (alarmManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent

            );
        }
    }

    private class SearchLoopTask implements Runnable {
        @Override
        public void run() {
            if (!running || loopHandler == null) {
                return;
            }
            try {
                // Example: started at 0 s, the tick near 22 s is past 20 s and runs cleanup once;
                // the tick near 42 s then starts a new cycle.
                if (isExpired(firstDeadline) && !alertSent) {
                    service.cleanup();
                    alertSent = true;
                }

                if (isExpired(secondDeadline)) {
                    service.configureScanner();
                    setFirstDeadline();
                    setSecondDeadline();
                    alertSent = false;
                }
            } catch (Exception ignore) {

            }


            // Reads the volatile field once, so a concurrent stopLoop clearing it cannot null the
            // handler between the check and the post.
            Handler handler = loopHandler;
            if (running && handler != null) {
                handler.postDelayed(new SearchLoopTask(), 2000);
            }
        }
    }

    public void startLoop() {
        // Both deadlines are set before running turns true and before the first post, so the task
        // never compares against null dates.
        setFirstDeadline();
        setSecondDeadline();
        this.running = true;
        loopThread = new HandlerThread("loopThread");
        loopThread.start();
        loopHandler = new Handler(loopThread.getLooper());
        loopHandler.post(new SearchLoopTask());
    }

    public void stopLoop(Context context) {
        // Cleared before quitting so a task already running sees it and does not repost; startLoop
        // must have run first, since loopThread is used directly.
        this.running = false;
        // quitSafely still delivers messages already due but drops the pending 2-second repost.
        loopThread.quitSafely();
        loopHandler = null;

        PendingIntent restartPendingIntent = PendingIntent.getService(
                context,
                0,
                new Intent(
                        context,
                        BeaconSearchService.BeaconRestartReceiver.class),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(restartPendingIntent);
        }
    }
}
