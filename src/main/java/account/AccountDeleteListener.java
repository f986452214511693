package account;

/** Told when the stored account record is deleted. */
public interface AccountDeleteListener {

    void onDeleted();
}
