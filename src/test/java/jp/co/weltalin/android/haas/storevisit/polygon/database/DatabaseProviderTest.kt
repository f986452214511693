package jp.co.weltalin.android.haas.storevisit.polygon.database

import android.app.Application
import android.content.ContentValues
import jp.co.weltalin.android.haas.storevisit.polygon.data.database.DatabaseProvider
import jp.co.weltalin.android.haas.storevisit.polygon.data.database.PoiShapeInfo
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The polygon index provider serves only apps signed with the SDK's own key. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DatabaseProviderTest {
    @Test
    fun refusesAnAppNotSignedWithTheSdkKey() {
        val context = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(DatabaseProvider::class.java, "${context.packageName}.provider.DatabaseProvider")
        val resolver = context.contentResolver

        val values = ContentValues().apply {
            put(PoiShapeInfo.LAT, "35.68")
            put(PoiShapeInfo.LNG, "139.76")
        }
        assertNull(resolver.insert(PoiShapeInfo.contentUri(context.packageName), values))
        assertNull(resolver.query(PoiShapeInfo.buildLengthSumUri(context.packageName), null, null, null, null))
    }
}
