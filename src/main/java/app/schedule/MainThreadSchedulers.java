/*
 * Supplies the RxJava scheduler for the Android main looper, and lets RxAndroidPlugins hooks
 * replace it both when it is first created and on each lookup.
 */
package app.schedule;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;

import java.util.concurrent.Callable;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.android.schedulers.AndroidSchedulers;

public final class MainThreadSchedulers
{

    /**
     * initMainThreadScheduler runs the Callable during class initialization, so the init hook sees
     * the holder's scheduler.
     */
    private static final Scheduler scheduler
        = RxAndroidPlugins.initMainThreadScheduler(new Callable<Scheduler>()
        {

            @Override
            public Scheduler call()
                throws Exception
            {
                return MainThreadSchedulers.MainThreadHolder.scheduler;
            }

        });

    public static Scheduler getMainThreadScheduler()
    {
        // The result is passed through onMainThreadScheduler on each call, so a handler installed
        // later still takes effect.
        return RxAndroidPlugins.onMainThreadScheduler(scheduler);
    }

    // Holder class so the main thread scheduler is created only when first needed.
    private static final class MainThreadHolder
    {

        static final Scheduler scheduler = AndroidSchedulers.from(Looper.getMainLooper());

    }
}
