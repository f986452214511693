/*
 * Base that holds the context a shortcut creator needs and leaves createShortcut to subclasses.
 */
package app.shortcut;

import android.content.Context;

public abstract class ShortcutAction {
    protected Context context;

    public ShortcutAction(Context context) {
        this.context = context;
    }

    public abstract void createShortcut();
}
