/*
 * Shows a short toast for a caller-chosen time. At 2000 ms or less it runs as an AsyncTask:
 * onPreExecute shows the toast, the background thread sleeps, and onPostExecute cancels it. Longer
 * times instead post this object as a Runnable to the Handler, showing the toast again every 2
 * seconds. Build it through makeDelayed, which must run on a thread with a Looper because the
 * Handler binds to the constructing thread.
 */
package app.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

public class DelayedToast extends AsyncTask<String, Integer, Integer> implements Runnable {
    private Toast toast;
    private long durationMs;
    private Handler handler = new Handler();


    public static DelayedToast makeDelayed(Context context, CharSequence charSequence, long delay){
        DelayedToast delayedToast = new DelayedToast();
        delayedToast.toast = Toast.makeText(context, charSequence,Toast.LENGTH_SHORT);
        delayedToast.durationMs = delay;
        return  delayedToast;
    }

    @Override
    protected Integer doInBackground(String... strings) {
        try {
            // An interrupt ends the wait early and still returns normally, so the toast is
            // cancelled sooner.
            Thread.sleep(durationMs);
        } catch (InterruptedException e) {
        }
        return 0;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        if (toast != null){
            toast.cancel();
        }
    }

    public void setToastGravity(int gravity, int xOffset, int yOffset){
        if(toast != null){
            toast.setGravity(gravity, xOffset, yOffset);
        }
    }

    public void showDelayed(){
        // Longer durations re-show the toast every 2 seconds
        if(this.durationMs > 2000L){
            // E.g. 5000 ms posts shows at 0 and 2000 ms, then one more at 3000 ms; this path never
            // calls onPostExecute.
            for(int delayNext = 0; delayNext < durationMs - 2000L; delayNext += 2000L){
                handler.postDelayed(this, delayNext);
            }
            handler.postDelayed(this, durationMs - 2000L);
        }else {
            // An AsyncTask executes only once, so a second short showDelayed on the same object
            // throws IllegalStateException.
            this.execute();
        }
    }

    @Override
    protected void onPreExecute() {
        if (toast != null) {
            toast.show();
        }
    }

    @Override
    public void run() {
        if (toast != null) {
            toast.show();
        }
    }
}
