package jp.co.weltalin.android.apps.navi;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Taps as a user taps: only a view that is shown, has a size and lies inside its window, touched as a
 * finger touches it (down, then up, at its centre, given to the root view of the view's own window, the
 * activity's or a dialog's). A layout that hides a control, gives it no room, puts it off the screen or
 * lays another view over it fails the test that taps it, and so does a touch handler that throws.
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

    /**
     * Touches the view's centre after {@link #assertOnScreen}, then runs what the touch posted. Fails
     * unless the touch reaches the view: the view or a view inside it takes the touch, down to its up,
     * or the view, not clickable itself, lets the touch pass to a view around it, which clicks.
     */
    public static void tap(View view) {
        assertOnScreen(view);
        List<View> clicked = new ArrayList<>();
        View.OnClickListener recorder = clicked::add;
        ShadowView.addGlobalPerformClickListener(recorder);
        Touch touch;
        try {
            touch = touch(view);
            ShadowLooper.idleMainLooper();
        } finally {
            ShadowView.removeGlobalPerformClickListener(recorder);
        }
        assertReached(view, touch, clicked);
    }

    /**
     * Touches the row at position of a list, which must be on screen itself, and waits while the list
     * shows the row pressed before its item click. Fails unless the touch reaches the row and, where the
     * list itself takes the touch, the list's item click follows for that position.
     */
    public static void tapItem(AdapterView<?> list, int position) {
        assertOnScreen(list);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertTrue(describe(list) + " shows no row " + position, row != null);
        assertOnScreen(row);
        AdapterView.OnItemClickListener listener = list.getOnItemClickListener();
        List<Integer> items = new ArrayList<>();
        if (listener != null) {
            list.setOnItemClickListener((parent, view, at, id) -> {
                items.add(at);
                listener.onItemClick(parent, view, at, id);
            });
        }
        Runnable restore = list instanceof ExpandableListView ? follow((ExpandableListView) list, items) : () -> { };
        List<View> clicked = new ArrayList<>();
        View.OnClickListener recorder = clicked::add;
        ShadowView.addGlobalPerformClickListener(recorder);
        Touch touch;
        try {
            touch = touch(row);
            ShadowLooper.idleMainLooper(ViewConfiguration.getPressedStateDuration(), TimeUnit.MILLISECONDS);
        } finally {
            ShadowView.removeGlobalPerformClickListener(recorder);
            if (listener != null && list.getOnItemClickListener() != listener) {
                list.setOnItemClickListener(listener);
            }
            restore.run();
        }
        if (touch.taker == list) {
            assertTrue(describe(list) + "'s row " + position + " was touched, but no item click followed "
                    + items, items.contains(position));
        } else {
            assertReached(row, touch, clicked);
        }
    }

    /**
     * Records in items the rows of an expandable list that its own item click handles (a group's click,
     * expand or collapse, a child's click), until the returned restore runs.
     */
    private static Runnable follow(ExpandableListView list, List<Integer> items) {
        ExpandableListView.OnGroupClickListener group = ReflectionHelpers.getField(list, "mOnGroupClickListener");
        ExpandableListView.OnChildClickListener child = ReflectionHelpers.getField(list, "mOnChildClickListener");
        ExpandableListView.OnGroupExpandListener expand = ReflectionHelpers.getField(list, "mOnGroupExpandListener");
        ExpandableListView.OnGroupCollapseListener collapse = ReflectionHelpers.getField(list, "mOnGroupCollapseListener");
        java.util.function.IntFunction<Integer> row = at -> list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(at));
        if (group != null) {
            list.setOnGroupClickListener((parent, view, at, id) -> items.add(row.apply(at)) && group.onGroupClick(parent, view, at, id));
        }
        if (child != null) {
            list.setOnChildClickListener((parent, view, at, in, id) -> {
                items.add(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(at, in)));
                return child.onChildClick(parent, view, at, in, id);
            });
        }
        list.setOnGroupExpandListener(at -> {
            items.add(row.apply(at));
            if (expand != null) {
                expand.onGroupExpand(at);
            }
        });
        list.setOnGroupCollapseListener(at -> {
            items.add(row.apply(at));
            if (collapse != null) {
                collapse.onGroupCollapse(at);
            }
        });
        return () -> {
            list.setOnGroupClickListener(group);
            list.setOnChildClickListener(child);
            list.setOnGroupExpandListener(expand);
            list.setOnGroupCollapseListener(collapse);
        };
    }

    /** A touch given to a window: the view that took its down, and whether that view had its up. */
    private static final class Touch {
        View taker;
        boolean up;
        boolean cancelled;
    }

    /**
     * Gives the root view of the view's window a finger's down and up at the view's centre, and finds
     * the view that took the down (the innermost view that the window's views handed the touch to) and
     * whether the up reached it (a view around it may take the rest of a touch away).
     */
    private static Touch touch(View view) {
        View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);
        boolean taken = root.dispatchTouchEvent(down);
        down.recycle();
        Touch touch = new Touch();
        touch.taker = root;
        while (touch.taker instanceof ViewGroup) {
            Object target = ReflectionHelpers.getField(touch.taker, "mFirstTouchTarget");
            if (target == null) {
                break;
            }
            touch.taker = ReflectionHelpers.getField(target, "child");
        }
        View taker = touch.taker;
        View.OnTouchListener listener = ((ShadowView) Shadow.extract(taker)).getOnTouchListener();
        taker.setOnTouchListener((v, event) -> {
            touch.up |= event.getActionMasked() == MotionEvent.ACTION_UP;
            touch.cancelled |= event.getActionMasked() == MotionEvent.ACTION_CANCEL;
            return listener != null && listener.onTouch(v, event);
        });
        MotionEvent up = MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0);
        try {
            root.dispatchTouchEvent(up);
        } finally {
            up.recycle();
            taker.setOnTouchListener(listener);
        }
        // a disabled view takes a touch and does nothing with it, as under a finger
        touch.up |= !taker.isEnabled();
        // a view whose window the up closed (a dialog's button) has its touch cancelled as it leaves
        touch.up |= touch.cancelled && !taker.isAttachedToWindow();
        assertTrue("no view took the touch at (" + x + ", " + y + ") on " + describe(view), taken);
        return touch;
    }

    private static void assertReached(View view, Touch touch, List<View> clicked) {
        View taker = touch.taker;
        if (taker == view || isWithin(taker, view)) {
            assertTrue(describe(taker) + " took the touch on " + describe(view) + " but a view around it took its end",
                    touch.up);
        } else if (isWithin(view, taker)) {
            // an enabled clickable view keeps its touch unless a view around it takes it away
            assertTrue(describe(taker) + " took the touch from " + describe(view),
                    !(view.isClickable() && view.isEnabled()));
            assertTrue(describe(view) + " let the touch pass to " + describe(taker) + ", which did not click",
                    clicked.contains(taker));
        } else {
            int[] at = new int[2];
            taker.getLocationInWindow(at);
            fail(describe(taker) + " at (" + at[0] + ", " + at[1] + ") " + taker.getWidth() + "x" + taker.getHeight()
                    + " took the touch on " + describe(view));
        }
    }

    /** The view lies within the group (the group holds it, directly or deeper). */
    private static boolean isWithin(View view, View group) {
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent == group) {
                return true;
            }
        }
        return false;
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
