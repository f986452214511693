package userinfo;

import model.LabeledRecord;

/** Gets the stored sign-in record (null when there is none). */
public interface UserInfoCallback {

    void onUserInfo(LabeledRecord record);
}
