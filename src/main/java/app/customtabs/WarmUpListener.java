/*
 * Callback pair through which warmUp reports whether warming up succeeded.
 */
package app.customtabs;

import java.util.EventListener;

public interface WarmUpListener extends EventListener{
    void onReady();
    void onFailure();
}
