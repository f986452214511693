package statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

/**
 * Paints an activity's status bar in a colour given as "#AARRGGBB" or "#RRGGBB"; an unreadable
 * colour leaves the bar as it is.
 */
public class StatusBarColorHelper {

    private final Activity activity;
    private final String color;

    public StatusBarColorHelper(Activity activity, String color) {
        this.activity = activity;
        this.color = color;
    }

    public void apply() {
        int value;
        try {
            value = Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return;
        }
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(value);
    }
}
