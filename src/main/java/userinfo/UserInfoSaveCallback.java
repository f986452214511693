package userinfo;

/** Told when the sign-in record is stored. */
public interface UserInfoSaveCallback {

    void onSaved();
}
