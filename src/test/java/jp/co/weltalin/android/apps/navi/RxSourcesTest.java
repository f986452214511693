package jp.co.weltalin.android.apps.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.os.Looper;

import io.reactivex.Single;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a plain Application, without NaviApplication's start
public class RxSourcesTest {

    @Test
    public void workRunsOnTheIoPoolAndResultsComeBackOnTheMainThread() {
        AtomicReference<Thread> worker = new AtomicReference<>();
        AtomicReference<Thread> observer = new AtomicReference<>();
        Single.fromCallable(() -> {
                    worker.set(Thread.currentThread());
                    return 1;
                })
                .subscribeOn(RxSources.getSecondaryStream())
                .observeOn(RxSources.getTertiaryStream())
                .subscribe(value -> observer.set(Thread.currentThread()));

        long deadline = System.currentTimeMillis() + 5000;
        while (observer.get() == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
        }
        assertNotEquals(Looper.getMainLooper().getThread(), worker.get());
        assertEquals(Looper.getMainLooper().getThread(), observer.get());
    }
}
