package crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import javax.crypto.SecretKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The secret behind secured preferences, kept under a key pair (or a key) of the key store. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecretLoaderTest {
    private Context context;

    @Before
    public void setUp() {
        FakeAndroidKeyStore.install();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void asymmetricLoaderReturnsTheSecretItStored() throws Exception {
        AsymmetricSecretLoader loader = new AsymmetricSecretLoader();
        SecretKey first = loader.provideKey(context);
        // The pair is made and the secret stored on a background thread.
        android.content.SharedPreferences secrets = context.getSharedPreferences(
                "92f758baf7763fc017f305c763b590483a3d9dea19fd5702e668911d903447d4", Context.MODE_PRIVATE);
        for (int i = 0; i < 1500 && secrets.getAll().isEmpty(); i++) {
            Thread.sleep(20);
        }
        SecretKey again = new AsymmetricSecretLoader().provideKey(context);
        assertEquals("AES", again.getAlgorithm());
        assertArrayEquals(first.getEncoded(), again.getEncoded());
    }

    @Test
    public void symmetricLoaderKeepsOneSecret() {
        SecretKey first = new SymmetricSecretLoader().provideKey(context);
        SecretKey again = new SymmetricSecretLoader().provideKey(context);
        assertArrayEquals(first.getEncoded(), again.getEncoded());
    }
}
