package app.emg.auth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Proxy;

import app.domain.DomainRegistry;
import app.nav.contract.NavIntentData;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class AuthErrorCheckerTest {

    private static boolean ready;

    @BeforeClass
    public static void registry() {
        NavIntentData login = (NavIntentData) Proxy.newProxyInstance(
                NavIntentData.class.getClassLoader(), new Class<?>[]{NavIntentData.class},
                (proxy, method, args) -> "isReady".equals(method.getName()) ? ready : null);
        DomainRegistry.initialize(() -> login, () -> null, () -> null, () -> null);
    }

    private static Response response(int code, String authenticate) {
        Response.Builder builder = new Response.Builder()
                .request(new Request.Builder().url("http://127.0.0.1/favorite").build())
                .protocol(Protocol.HTTP_1_1).code(code).message("m");
        if (authenticate != null) {
            builder.header("WWW-Authenticate", authenticate);
        }
        return builder.build();
    }

    @Test
    public void loginIsRequiredForError104OrAnyErrorOnceTheLoginServiceIsReady() {
        ready = false;
        assertFalse(AuthErrorChecker.INSTANCE.isLoginRequired(response(200, "Bearer error=\"104\"")));
        assertFalse(AuthErrorChecker.INSTANCE.isLoginRequired(response(401, null)));
        assertFalse(AuthErrorChecker.INSTANCE.isLoginRequired(response(401, "Bearer realm=\"api\"")));
        assertTrue(AuthErrorChecker.INSTANCE.isLoginRequired(
                response(401, "Bearer realm=\"api\", error=\"104\", error_description=\"expired, login\"")));
        assertFalse(AuthErrorChecker.INSTANCE.isLoginRequired(response(401, "Bearer error=\"invalid_token\"")));

        ready = true;
        assertTrue(AuthErrorChecker.INSTANCE.isLoginRequired(response(401, "Bearer error=\"invalid_token\"")));
    }
}
