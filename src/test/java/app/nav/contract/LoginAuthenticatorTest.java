package app.nav.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.lang.reflect.Proxy;

import io.reactivex.Completable;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class LoginAuthenticatorTest {

    private static NavIntentData login(boolean ready) {
        return (NavIntentData) Proxy.newProxyInstance(
                NavIntentData.class.getClassLoader(), new Class<?>[]{NavIntentData.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "isReady": return ready;
                        case "getCompletion": return Completable.complete();
                        case "getAuthorizedHeader": return "Bearer renewed";
                        default: return null;
                    }
                });
    }

    private static Response unauthorized(String authenticate) {
        return new Response.Builder()
                .request(new Request.Builder().url("http://127.0.0.1/api").build())
                .protocol(Protocol.HTTP_1_1).code(401).message("Unauthorized")
                .header("WWW-Authenticate", authenticate).build();
    }

    @Test
    public void retriesWithTheRenewedTokenOnlyForAnInvalidTokenWhileNotReady() throws Exception {
        Response invalid = unauthorized("Bearer realm=\"api\", error=\"invalid_token\"");
        Request retry = new LoginAuthenticator(login(false)).authenticate(null, invalid);
        assertEquals("Bearer renewed", retry.header("Authorization"));

        assertNull(new LoginAuthenticator(login(true)).authenticate(null, invalid));
        assertNull(new LoginAuthenticator(login(false))
                .authenticate(null, unauthorized("Bearer error=\"insufficient_scope\"")));
    }
}
