/*
 * Callback with three outcomes, accept, reject and dismiss, for implementers to handle.
 */
package app.nav.callback;

public interface NavCallback {
    void onAccept();
    void onReject();
    void onDismiss();
}
