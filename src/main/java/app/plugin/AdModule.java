/*
 * Contract for a module that can be initialized and checked for availability, both with a Context.
 */
package app.plugin;

import android.content.Context;

public interface AdModule {
    void init(Context context);
    boolean isAvailable(Context context);
}
