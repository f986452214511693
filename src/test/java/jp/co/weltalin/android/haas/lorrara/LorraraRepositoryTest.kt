package jp.co.weltalin.android.haas.lorrara

import android.app.Application
import jp.co.weltalin.android.haas.core.util.ApiBuilder
import jp.co.weltalin.android.haas.lorrara.data.repository.LorraraDsbRepository
import jp.co.weltalin.android.haas.lorrara.data.repository.LorraraRepository
import jp.co.weltalin.android.haas.lorrara.model.LorraraNetworkingLoggingDsbData
import jp.co.weltalin.android.haas.stub.HaasServerStub
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The network-logging database keeps measurements until sent and drops those of another key version. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LorraraRepositoryTest {
    @Test
    fun keepsMeasurementsOfTheCurrentKeyVersionOnly() = runBlocking(Dispatchers.IO) {
        val repository = LorraraRepository(RuntimeEnvironment.getApplication(), HaasSdkState(ServiceType.Unknown, null))
        repository.saveData(hashMapOf("sigtype" to "intensity", "agp_enc" to "e1", "agp_data" to "d1", "__lkeyv" to "1"))
        repository.saveData(hashMapOf("sigtype" to "speed", "agp_enc" to "e2", "agp_data" to "d2", "__lkeyv" to "2"))
        assertEquals(listOf("e1", "e2"), repository.getData().map { it.encoded })

        repository.deleteOldKey("2")
        val left = repository.getData()
        assertEquals(listOf("speed"), left.map { it.sigType })

        repository.deleteData(left[0])
        assertTrue(repository.getData().isEmpty())
    }

    @Test
    fun keepsRecentMeasurementsBeyondAHundredAndTen() = runBlocking(Dispatchers.IO) {
        val repository = LorraraRepository(RuntimeEnvironment.getApplication(), HaasSdkState(ServiceType.Unknown, null))
        val dsbRepository = LorraraDsbRepository(RuntimeEnvironment.getApplication())
        repeat(111) {
            repository.saveData(hashMapOf("sigtype" to "intensity", "agp_enc" to "e$it", "agp_data" to "d$it", "__lkeyv" to "1"))
            dsbRepository.saveData(LorraraNetworkingLoggingDsbData(
                listOf(LorraraNetworkingLoggingDsbData.Record("network", LorraraNetworkingLoggingDsbData.Data("navi", "e$it", "key", "1.0", "3")))
            ))
        }

        assertTrue(repository.getData().any { it.encoded == "e0" })
        assertTrue(dsbRepository.getData(200).any { it.encoded == "e0" })
    }

    @Test
    fun aDsbRecordIsKeptAndSentToTheStream() = runBlocking(Dispatchers.IO) {
        HaasServerStub().use { server ->
            System.setProperty(ApiBuilder.SERVER_URL_SETTING, server.baseUrl())
            try {
                val repository = LorraraDsbRepository(RuntimeEnvironment.getApplication())
                val record = LorraraNetworkingLoggingDsbData(
                    listOf(LorraraNetworkingLoggingDsbData.Record("network", LorraraNetworkingLoggingDsbData.Data("navi", "enc", "key", "1.0", "3")))
                )
                repository.saveData(record)
                assertEquals(listOf("network/navi/enc/3"), repository.getData(10).map { "${it.dataset}/${it.serviceKey}/${it.encoded}/${it.keyVersion}" })

                assertTrue(repository.sendData(record))
                assertTrue(server.requests().any { it.path == "/api/v1/stream" && it.body.contains("\"agp_enc\":\"enc\"") })
            } finally {
                System.clearProperty(ApiBuilder.SERVER_URL_SETTING)
            }
        }
    }
}
