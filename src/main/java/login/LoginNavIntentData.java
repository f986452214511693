package login;

import android.app.Activity;
import android.content.Context;

import app.nav.contract.NavIntentData;
import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;
import jp.co.weltalin.android.apps.navi.domain.auth.LoginEvent;
import jp.co.weltalin.yconnect.YJLoginManager;
import navi.model.AccessToken;

/**
 * The app's login state over the YConnect login manager.
 */
public class LoginNavIntentData implements NavIntentData {
    public static final int REQUEST_LOGIN = 4601;

    private final Context context;
    private final YJLoginManager manager;
    private final String clientId;
    private final String applicationKey;
    private final String accessKey;
    private final PublishSubject<LoginEvent> loginEvents = PublishSubject.create();
    private volatile boolean refreshing;

    public LoginNavIntentData(Context context, YJLoginManager manager, String clientId,
                              String applicationKey, String accessKey) {
        this.context = context.getApplicationContext();
        this.manager = manager;
        this.clientId = clientId;
        this.applicationKey = applicationKey;
        this.accessKey = accessKey;
    }

    @Override
    public String getSource() {
        return clientId;
    }

    /** Signed in while the login manager holds an access token, as MainActivity.isLoggedIn reads it. */
    @Override
    public boolean isLoggedIn() {
        return manager.getCurrentAccessToken(context) != null;
    }

    /** Ready while no token refresh is running. */
    @Override
    public boolean isReady() {
        return !refreshing;
    }

    @Override
    public String getToken() {
        String token = manager.getCurrentAccessToken(context);
        return token != null ? token : "";
    }

    @Override
    public String getAuthorizedHeader() {
        return "Bearer " + getToken();
    }

    @Override
    public Single<String> getTokenStream() {
        return getCompletion().toSingle(this::getToken);
    }

    @Override
    public AccessToken getRepository() {
        return new AccessToken(getToken());
    }

    @Override
    public void performLogin(Activity activity) {
        manager.startSelectAccountLogin(activity, REQUEST_LOGIN);
    }

    @Override
    public Observable<LoginEvent> getLoginEvents() {
        return loginEvents;
    }

    /** Refreshes the access token; completes when the refresh has run. */
    @Override
    public Completable getCompletion() {
        return Completable.fromAction(() -> {
            refreshing = true;
            try {
                manager.refreshCurrentAccessToken(context);
            } finally {
                refreshing = false;
            }
            loginEvents.onNext(LoginEvent.FINISH_FETCH_TOKEN);
        });
    }
}
