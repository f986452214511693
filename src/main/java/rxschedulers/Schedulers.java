/*
 * Builds the computation, io and single schedulers once, in the static initializer, mostly by
 * handing SchedulerPlugins callables that yield holder instances. computation() and io() pass the
 * stored scheduler through SchedulerPlugins.onComputationScheduler and onIoScheduler on each call.
 * They return whatever those hooks give back.
 */
package rxschedulers;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.b_2;
import io.reactivex.internal.schedulers.e_2;
import io.reactivex.internal.schedulers.i_2;
import io.reactivex.internal.schedulers.j_2;

import java.util.concurrent.Callable;

import rxplugins.SchedulerPlugins;

public final class Schedulers {

    static final Scheduler computation;

    static final Scheduler io;

    static final Scheduler single;



    static {
        SchedulerPlugins.initInitialScheduler(new InitCallable());

        // The field takes the value returned by SchedulerPlugins, which receives the callable
        // rather than a ready scheduler.
        computation = SchedulerPlugins.initComputationScheduler(new ComputationCallable());

        io = SchedulerPlugins.initIoScheduler(new IoCallable());

        single = j_2.f();

        SchedulerPlugins.initSingleScheduler(new SingleCallable());
    }

    public static Scheduler computation() {
        return SchedulerPlugins.onComputationScheduler(computation);
    }

    public static Scheduler io() {
        return SchedulerPlugins.onIoScheduler(io);
    }

    public static Scheduler single() {
        return single;
    }

    static final class ComputationCallable implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return ComputationHolder.instance;
        }
    }

    static final class SingleCallable implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return SingleHolder.instance;
        }
    }

    static final class IoCallable implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return IoHolder.instance;
        }
    }

    /**
     * The holders defer construction: Java initialises a nested class, and so creates instance,
     * only when its field is first read. That first read happens inside the matching callable's
     * call().
     */
    static final class ComputationHolder {
        static final Scheduler instance = new b_2();
    }

    static final class SingleHolder {
        static final Scheduler instance = new e_2();
    }

    static final class IoHolder {
        static final Scheduler instance = new io.reactivex.internal.schedulers.d_2();
    }

    static final class InitCallable implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return InitHolder.instance;
        }
    }

    static final class InitHolder {
        static final Scheduler instance = new i_2();
    }
}
