package app.schedule;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;

import java.util.concurrent.Callable;

import app.rx.plugins.SchedulerHooks;

public final class MainThreadSchedulers
{

    /**
     * The callable reads the holder only when it is invoked, so loading this class alone does not
     * build the main-thread Handler.
     */
    private static final Scheduler scheduler
        = SchedulerHooks.initScheduler(new Callable<Scheduler>()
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
        // Each call passes the stored scheduler through the hook again instead of returning the
        // field directly.
        return SchedulerHooks.onScheduler(scheduler);
    }

    // Holder class so the main thread scheduler is created only when first needed.
    private static final class MainThreadHolder
    {

        static final Scheduler scheduler = new HandlerScheduler(new Handler(Looper.getMainLooper()));

    }
}
