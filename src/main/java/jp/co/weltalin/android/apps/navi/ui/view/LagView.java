/*
 * A transparent layer that swallows touches and whose hiding is deferred by one Handler turn.
 * show() and hide() share the state field and the handler's queue, so calling show() cancels a
 * hide that is still pending.
 */
package jp.co.weltalin.android.apps.navi.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * タッチを飲み込むための透明なView
 *
 * 表示中はタッチイベントをすべて消費する。
 * 非表示にする際はいったんVISIBLEのまま待ち、
 * Handlerに積んだ処理でGONEに移行する。
 */
public class LagView extends RelativeLayout
{
    public LagView(final Context _context)
    {
        super(_context);
    }

    public LagView(final Context _context, final AttributeSet _attributeSet)
    {
        super(_context, _attributeSet);
    }

    public LagView(final Context _context, final AttributeSet _attributeSet, final int _defStyle)
    {
        super(_context, _attributeSet, _defStyle);
    }

    private enum VisibilityState
    {
        /**
         * GONE状態
         */
        HIDE,
        /**
         * VISIBLE状態
         */
        SHOW,
        /**
         * VISIBLEのままGONEへの移行を待っている状態
         */
        HIDE_WAIT,
    }

    private VisibilityState state = VisibilityState.HIDE;
    /**
     * The no-argument Handler posts to the looper of the thread that built the view, so the
     * deferred GONE runs on that thread.
     */
    private final Handler handler = new Handler();
    public void show()
    {
        //タッチイベントを飲み込む
        this.setOnTouchListener((_v, _event) -> {
                // performClick runs for each touch event, and returning true consumes it so views
                // underneath never receive it.
                super.performClick();
                return true;
        });
        // Drops a GONE still queued by an earlier hide(); without this, a show() right after
        // hide() would be undone by that task.
        this.handler.removeCallbacksAndMessages(null);
        this.setVisibility(VISIBLE);
        this.setAlpha(0);
        this.state = VisibilityState.SHOW;
    }

    public void hide()
    {
        // From HIDE or HIDE_WAIT the view goes GONE at once; a task already posted from HIDE_WAIT
        // still runs later and sets the same values again.
        if (this.state != VisibilityState.SHOW) {
            this.state = VisibilityState.HIDE;
            this.setVisibility(GONE);

        } else {
            this.setVisibility(VISIBLE);
            this.setAlpha(0);
            this.state = VisibilityState.HIDE_WAIT;
            // The view stays VISIBLE, and keeps consuming touches, until the handler processes
            // this message.
            this.handler.post(() -> {
                this.state = VisibilityState.HIDE;
                this.setVisibility(GONE);
            });
        }
    }
}
