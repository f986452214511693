/*
 * Listener callback with a single no-argument notification update method.
 */
package notifications;

import java.util.EventListener;

public interface NotificationListener extends EventListener {
    void onNotificationUpdate();
}
