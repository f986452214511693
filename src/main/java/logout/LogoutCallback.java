package logout;

/**
 * The result of a logout.
 */
public interface LogoutCallback {

    void onSuccess();

    void onFailure();
}
