package jp.co.weltalin.android.apps.navi;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.shadows.ShadowLooper;

/**
 * Taps as a user taps: only a view that is shown, has a size and lies inside its window. A layout that
 * hides a control, gives it no room or puts it off the screen fails the test that taps it.
 */
public final class Taps {

    private Taps() {
    }

    /** Fails unless the view is shown, has a size and lies inside its window. */
    public static <T extends View> T assertOnScreen(T view) {
        String name = describe(view);
        assertTrue(name + " is not shown", view.isShown());
        assertTrue(name + " has no size (" + view.getWidth() + "x" + view.getHeight() + ")",
                view.getWidth() > 0 && view.getHeight() > 0);
        View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        Rect window = new Rect(0, 0, root.getWidth(), root.getHeight());
        Rect bounds = new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
        assertTrue(name + " at " + bounds + " lies outside the window " + window, window.contains(bounds));
        return view;
    }

    /** Taps the view after {@link #assertOnScreen}, then runs what the tap posted. */
    public static void tap(View view) {
        assertOnScreen(view).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the row at position of a list, which must be on screen itself. */
    public static void tapItem(AdapterView<?> list, int position) {
        assertOnScreen(list);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertTrue(describe(list) + " shows no row " + position, row != null);
        assertOnScreen(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
    }

    /** Saves what the window shows to target/NAME.png (tests under GraphicsMode NATIVE). */
    public static void screenshot(View anyView, String name) throws Exception {
        View root = anyView.getRootView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static String describe(View view) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = " #" + Integer.toHexString(view.getId());
            }
        }
        return view.getClass().getSimpleName() + id;
    }
}
