/*
 * Adds the shared inputs for creating a shortcut: label, icon resource and target intent from the
 * constructor, plus optional toast text, gravity and vertical offset, set before createShortcut
 * runs.
 */
package app.shortcut;

import android.content.Context;
import android.content.Intent;

/**
 * ショートカット作成タスクの抽象クラス
 */
public abstract class ShortcutTask extends ShortcutAction {

    /**
     * 0 means no gravity; subclasses apply gravity and both offsets only when it is above 0.
     */
    protected int gravity = 0;

    protected int xOffset = 0;
    protected int yOffset = 0;

    protected int iconResId;

    /**
     * トースト表示のメッセージ
     */
    protected String message;

    /**
     * ショートカットの表示名
     */
    protected String label;

    /**
     * ショートカットのIntent
     */
    protected Intent shortcutIntent;

    public ShortcutTask(Context context, String label, int iconResId, Intent shortcutIntent) {
        super(context);
        this.label = label;
        this.iconResId = iconResId;
        this.shortcutIntent = shortcutIntent;
    }

    /**
     * 表示位置
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * トースト表示のメッセージ
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public void setYOffset(int yOffset) {
        this.yOffset = yOffset;
    }
}
