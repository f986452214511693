package jp.co.weltalin.android.haas.location

import android.app.Application
import android.location.Location
import android.util.Base64
import crypto.FakeAndroidKeyStore
import jp.co.weltalin.android.haas.core.util.ApiBuilder
import jp.co.weltalin.android.haas.location.data.repository.LocalLocationDataSource
import jp.co.weltalin.android.haas.stub.HaasServerStub
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.security.KeyStore
import java.security.PrivateKey
import javax.crypto.Cipher

/** A saved location row holds the row encrypted with the key that the key server gives, and its version. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocationRowsTest {
    private val server = HaasServerStub()

    @After
    fun tearDown() {
        System.clearProperty(ApiBuilder.SERVER_URL_SETTING)
        server.close()
    }

    @Test
    fun aSavedRowHoldsItsEncryptedDataAndKeyVersion() = runBlocking {
        FakeAndroidKeyStore.install()
        val keys = keyStore()
        server.putKey("hs", 7, java.util.Base64.getEncoder().encodeToString(keys.getCertificate("hs").encoded))
        System.setProperty(ApiBuilder.SERVER_URL_SETTING, server.baseUrl())
        val location = Location("fused").apply {
            latitude = 35.681; longitude = 139.767; accuracy = 10f; time = 1_700_000_001_999
        }

        val rows = LocalLocationDataSource(RuntimeEnvironment.getApplication()).run {
            addData(listOf(location))
            getData()
        }

        assertEquals("7", rows.single().keyVersion)
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.DECRYPT_MODE, keys.getKey("hs", PASSWORD) as PrivateKey)
        val plain = String(cipher.doFinal(Base64.decode(rows.single().data, Base64.URL_SAFE)))
        assertEquals("ts=1700000001,lat=35.681,lon=139.767,acc=10.0", plain)
    }

    /** The key server's key pair, made by the JDK's keytool. */
    private fun keyStore(): KeyStore {
        val file = File.createTempFile("hs-key", ".p12").apply { delete(); deleteOnExit() }
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        val made = ProcessBuilder(keytool, "-genkeypair", "-alias", "hs", "-keyalg", "RSA", "-keysize", "2048",
            "-dname", "CN=hs", "-validity", "2", "-storetype", "PKCS12", "-keystore", file.path,
            "-storepass", String(PASSWORD)).redirectErrorStream(true).start().waitFor()
        assertEquals(0, made)
        return KeyStore.getInstance("PKCS12").apply { file.inputStream().use { load(it, PASSWORD) } }
    }

    companion object {
        private val PASSWORD = "secret".toCharArray()
    }
}
