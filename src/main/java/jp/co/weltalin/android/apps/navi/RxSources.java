/*
 * Provides three schedulers: RxJava's computation and io pools as the primary and secondary
 * streams, and the main-thread scheduler from MainThreadSchedulers as the tertiary stream.
 */
package jp.co.weltalin.android.apps.navi;

import io.reactivex.Scheduler;
import app.schedule.MainThreadSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxSources {

    public static Scheduler getPrimaryStream() {
        return Schedulers.computation();
    }

    public static Scheduler getSecondaryStream() {
        return Schedulers.io();
    }

    public static Scheduler getTertiaryStream() {
        return MainThreadSchedulers.getMainThreadScheduler();
    }
}
