/*
 * Base activity that forwards `onPause`, `onStop` and `onDestroy` to registered
 * `LifecycleCallbacks`, after the superclass handling, in registration order. It also offers a
 * fragment replacement that waits until the activity is resumed.
 */
package jp.co.weltalin.android.apps.navi

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

/**
 * ライフサイクルの変化を登録されたオブザーバーへ通知するアクティビティです。
 */
abstract class LifeCycleObservableActivity : AppCompatActivity() {
    /**
     * リスナーリスト
     */
    private val observers: MutableList<LifecycleCallbacks> = ArrayList()

    /**
     * ライフサイクル監視用のリスナーを設定します。
     *
     * @param observer リスナーイベント
     */
    open fun addObserver2(observer: LifecycleCallbacks) {
        // No duplicate check is made, so an observer added twice is notified twice and
        // `removeObserver` drops only one entry.
        observers.add(observer)
    }

    /**
     * ライフサイクル監視用のリスナーを解除します。
     *
     * @param observer リスナーイベント
     */
    open fun removeObserver(observer: LifecycleCallbacks) {
        observers.remove(observer)
    }

    /**
     * ライフサイクルスコープ上でフラグメントを置き換えます。
     *
     * @param id 置き換え先のコンテナのID
     * @param fragment 新しく追加するフラグメント
     */
    protected fun replaceLifecycle(id: Int, fragment: Fragment) {
        // The coroutine suspends until the lifecycle is at least RESUMED, so the commit is
        // deferred while the activity is paused. The fragment's class name becomes its tag.
        lifecycleScope.launchWhenResumed {
            supportFragmentManager
                .beginTransaction()
                .replace(id, fragment, fragment.javaClass.name)
                .commit()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        for (observer in observers) {
            observer.onDestroy()
        }
    }

    override fun onPause() {
        super.onPause()
        for (observer in observers) {
            observer.onPause()
        }
    }

    override fun onStop() {
        super.onStop()
        for (observer in observers) {
            observer.onStop()
        }
    }
}
