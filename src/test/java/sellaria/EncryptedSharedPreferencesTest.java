package sellaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.SecretKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.codec.CodecProvider;
import app.crypto.CryptoKeys;
import encryption.KeyPairConverter;
import encryption.KeyPairData;

/** Secured preferences: values encrypted with an RSA pair, keys obfuscated with the app's codec. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EncryptedSharedPreferencesTest {
    private Context context;
    private KeyPairData encrypter;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        encrypter = KeyPairConverter.INSTANCE.convert(generator.generateKeyPair());
    }

    @Test
    public void valuesRoundTripAndAreStoredEncrypted() {
        EncryptedSharedPreferences prefs =
                new EncryptedSharedPreferences(context, "secured", CodecProvider.INSTANCE.getCodec(), encrypter);
        List<String> changed = new ArrayList<>();
        prefs.registerOnSharedPreferenceChangeListener((p, key) -> changed.add(key));
        prefs.edit().putString("token", "abc123").putInt("count", 7).putBoolean("agreed", true).commit();

        assertEquals("abc123", prefs.getString("token", null));
        assertEquals(7, prefs.getInt("count", 0));
        assertTrue(prefs.getBoolean("agreed", false));
        assertTrue(prefs.contains("token"));
        assertTrue(changed.contains("token"));

        SharedPreferences raw = context.getSharedPreferences("secured", Context.MODE_PRIVATE);
        assertFalse(raw.contains("token"));
        assertFalse(raw.getAll().values().toString().contains("abc123"));

        prefs.edit().remove("token").commit();
        assertNull(prefs.getString("token", null));
    }

    @Test
    public void listenerMayUnregisterItselfWhileNotified() {
        EncryptedSharedPreferences prefs =
                new EncryptedSharedPreferences(context, "secured", CodecProvider.INSTANCE.getCodec(), encrypter);
        List<String> changed = new ArrayList<>();
        prefs.registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences p, String key) {
                prefs.unregisterOnSharedPreferenceChangeListener(this);
            }
        });
        prefs.registerOnSharedPreferenceChangeListener((p, key) -> changed.add(key));
        prefs.edit().putString("token", "abc123").commit();
        prefs.edit().putString("token", "def456").commit();

        assertEquals(2, changed.size());
        assertEquals("def456", prefs.getString("token", null));
    }

    @Test
    public void secretKeyIsStoredEncryptedAndWiped() {
        SecretKeyStore store = new SecretKeyStore(context, encrypter, CodecProvider.INSTANCE.getCodec(),
                new PreferenceStateStore(context, CodecProvider.INSTANCE.getCodec()));
        SecretKey secret = CryptoKeys.generateAesKey();
        store.saveSecretKey(secret);
        assertEquals(secret, store.loadSecretKey());

        SecretKeyStore.Companion.wipe(context);
        assertNull(store.loadSecretKey());
    }

    @Test
    public void unreadableSecretFlagsEveryStoredKey() throws Exception {
        PreferenceStateStore states = new PreferenceStateStore(context, CodecProvider.INSTANCE.getCodec());
        states.setFlag("token", false);
        new SecretKeyStore(context, encrypter, CodecProvider.INSTANCE.getCodec(), states)
                .saveSecretKey(CryptoKeys.generateAesKey());

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPairData otherPair = KeyPairConverter.INSTANCE.convert(generator.generateKeyPair());
        assertNull(new SecretKeyStore(context, otherPair, CodecProvider.INSTANCE.getCodec(), states).loadSecretKey());
        assertTrue(states.getFlag("token"));
    }
}
