/*
 * Keeps the map colour scheme in step with the user's choice and notifies java.util.Observable
 * observers when the applied scheme changes. For a fixed choice, setColorScheme cancels any timer
 * and applies that scheme. For AUTOMATIC it starts a Timer task that runs every five minutes and
 * picks NIGHT when the activity forces night mode or the last location is at night, and DAYTIME
 * otherwise. updateScheme pushes every scheme to the map on the UI thread, but it marks the
 * Observable changed only when the scheme differs from currentScheme. setActivity must be called
 * before a fixed scheme is set, because updateScheme uses the activity without a null check.
 */
package jp.co.weltalin.android.apps.navi.map;

import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.domain.model.ColorScheme;
import jp.co.weltalin.android.apps.navi.utility.DateTimeUtils;
import jp.co.weltalin.android.apps.navi.utility.MapControllerStyles;

public class ColorSchemeController extends Observable {

    /**
     * Scheme last applied; it is null at first and after reset, so the next update always counts
     * as a change.
     */
    private ColorScheme currentScheme = null;
    /**
     * The timer task returns at once unless this holds AUTOMATIC.
     */
    private ColorScheme userScheme    = null;
    /**
     * Last non-null location passed to setLocation; while it is null, automatic mode chooses
     * DAYTIME.
     */
    private LatLng      location      = null;

    private Timer        timer    = null;
    private MainActivity activity = null;

    /**
     * Outcome of the most recent updateScheme call, read straight after that call to decide
     * whether to notify observers.
     */
    private boolean schemeChanged = false;

    /**
     * MapViewにスキーマを適用する
     */
    private static void applyScheme(ColorScheme colorScheme) {
        MapControllerStyles.applyColorScheme(colorScheme);
    }

    /**
     * 自動設定の場合、スキームを自動更新する
     */
    private void updateAutomaticScheme() {
        // Without an activity nothing is applied, and the change flag keeps its previous value.
        if(activity == null) {
            return;
        }
        // Forced night mode wins over location, so the location is not consulted while it is on.
        if(activity.isNightModeForced()) {
            updateScheme(ColorScheme.NIGHT);
        } else {
            updateSchemeByLocation();
        }
    }

    /**
     * スキームを更新する
     */
    private void updateScheme(ColorScheme updateScheme) {
        // The map is restyled even when the scheme is unchanged; only the change flag and
        // setChanged depend on the comparison below.
        activity.runOnUiThread(() -> ColorSchemeController.applyScheme(updateScheme));
        if(currentScheme != updateScheme) {
            schemeChanged = true;
            currentScheme = updateScheme;
            // Observable.notifyObservers calls no observer unless setChanged ran first, and it
            // clears the mark afterwards.
            setChanged();
        } else {
            schemeChanged = false;
        }
    }

    private class ColorSchemeTimerTask extends TimerTask {

        @Override
        public void run() {
            // Locks the outer controller, which is the same monitor used by the synchronized
            // setColorScheme and reset, so timer runs and user changes never interleave.
            synchronized(ColorSchemeController.this) {
                if(userScheme != ColorScheme.AUTOMATIC) {
                    return;
                }
                updateAutomaticScheme();		// 自動設定の場合、スキームを自動更新する
                if(schemeChanged) {
                    notifyObservers();			// スキームが変更されている場合、通知
                }
            }
        }
    }

    /**
     * 現在の緯度経度からスキームを更新する
     */
    private void updateSchemeByLocation() {
        // 緯度経度情報をもとに、日中夜かを判断
        if(location != null && DateTimeUtils.isNightAt(location.latitude, location.longitude)) {
            updateScheme(ColorScheme.NIGHT);
        } else {
            updateScheme(ColorScheme.DAYTIME);
        }
    }

    /**
     * 現在適用されているスキームを取得する
     */
    public ColorScheme getScheme() {
        return currentScheme;
    }

    /**
     * ユーザ設定を取得する
     */
    public ColorScheme getUserScheme() {
        return userScheme;
    }

    /**
     * 現在適用されているスキームをクリアする
     */
    public synchronized void reset() {
        // After a reset, currentScheme is null, so the next update is treated as a change and
        // observers are notified even if the scheme is the same as before.
        currentScheme = null;
        schemeChanged = false;
    }

    /**
     * スキームを設定する
     */
    public synchronized void setColorScheme(ColorScheme newScheme) {
        // For AUTOMATIC the Timer is created only once; repeated calls reuse it and just recompute
        // straight away.
        if(newScheme == ColorScheme.AUTOMATIC) {
            if(timer == null) {
                timer = new Timer();
                // The first run has zero delay, then the task repeats every 300000 ms (1000*60*5),
                // which is five minutes; the Timer thread waits for this method's lock before the
                // run takes effect.
                timer.schedule(new ColorSchemeTimerTask(), 0, 1000 * 60 * 5);
            }
            // The zero-delay timer run follows this immediate update and normally finds the same
            // scheme, so it notifies nothing.
            updateAutomaticScheme();	// 初回実行時に自動設定の場合、スキームを自動更新する
        } else {
            if(timer != null) {
                // A cancelled Timer cannot schedule again, so the field is cleared and a later
                // AUTOMATIC creates a fresh Timer.
                timer.cancel();
                timer = null;
            }
            updateScheme(newScheme);
        }
        if(schemeChanged) {
            notifyObservers();
        }
        // userScheme is assigned after notification, so observers that call getUserScheme during
        // notifyObservers still see the previous choice.
        userScheme = newScheme;
    }

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * 緯度経度情報を更新する
     */
    public void setLocation(LatLng latLng) {
        // Null is ignored, so the last known location stays in use.
        if(latLng != null) {
            location = latLng;
        }
    }
}
