package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.weltalin.yconnect.core.oauth2.AuthorizationException;
import jp.co.weltalin.yconnect.sso.api.authorization.AuthorizationResult;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a plain Application, without NaviApplication's start
public class LoginFragmentParseTest {

    @Test
    public void redirectWithTheRequestsStateGivesCodeAndIdToken() throws Exception {
        AuthorizationResult result = LoginFragment.parseAuthorizationResult(
                Uri.parse("yj-test:/?code=c1&id_token=t1&state=s1"), "yj-test", "s1");
        assertEquals("c1", result.getCode());
        assertEquals("t1", result.getIdToken());
    }

    @Test
    public void redirectWithAnotherStateIsRefused() {
        try {
            LoginFragment.parseAuthorizationResult(
                    Uri.parse("yj-test:/?code=c1&id_token=t1&state=forged"), "yj-test", "s1");
            fail("expected AuthorizationException");
        } catch (AuthorizationException e) {
            assertEquals("invalid_state", e.getError());
        }
    }

    @Test
    public void redirectWithAnErrorReportsIt() {
        try {
            LoginFragment.parseAuthorizationResult(
                    Uri.parse("yj-test:/?error=login_required&state=s1"), "yj-test", "s1");
            fail("expected AuthorizationException");
        } catch (AuthorizationException e) {
            assertEquals("login_required", e.getError());
        }
    }
}
