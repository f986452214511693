package listener;

/**
 * The host of the logout dialog gets its button clicks and its cancel through this.
 */
public interface LogoutListener {

    void onLogoutClicked();

    void onNoClicked();

    void onAnotherAccountClicked();

    void onCancelled();
}
