package jp.co.weltalin.android.apps.navi;

import io.reactivex.t_2;
import app.schedule.MainThreadSchedulers;
import scheduling.SchedulerProvider;

/**
 * Scheduler accessors: primary is the computation pool, secondary is I/O, tertiary is the main
 * thread. Callers rely on this mapping.
 */
public class RxSources {

    public static t_2 getPrimaryStream() {
        return SchedulerProvider.computation();
    }

    public static t_2 getSecondaryStream() {
        return SchedulerProvider.io();
    }

    public static t_2 getTertiaryStream() {
        return MainThreadSchedulers.getMainThreadScheduler();
    }
}
