package app.login;

import java.util.EventListener;

import jp.co.weltalin.yconnect.sso.api.authorization.AuthorizationResult;

//Interface for callbacks after login is complete.
public interface LoginCallback extends EventListener {
    //Call if successful
    void onSuccess(AuthorizationResult authResult);
    //Call if login failed
    void onFailure(String error);
}
