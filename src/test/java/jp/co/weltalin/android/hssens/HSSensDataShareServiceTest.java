package jp.co.weltalin.android.hssens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Process;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

/** The DUID share service, bound as another app of the vendor would bind it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HSSensDataShareServiceTest {
    private static final String OTHER_APP = "com.example.other";
    private Application app;
    private ShadowPackageManager packages;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        packages = shadowOf(app.getPackageManager());
        packages.getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0a0b0c")};
        PackageInfo other = new PackageInfo();
        other.packageName = OTHER_APP;
        other.signatures = new Signature[] {new Signature("0d0e0f")};
        packages.installPackage(other);
    }

    private IHSSensDataShareService bind() {
        HSSensDataShareService service = Robolectric.buildService(HSSensDataShareService.class).create().get();
        return IHSSensDataShareService.Stub.asInterface(
                service.onBind(new Intent(app, HSSensDataShareService.class)));
    }

    @Test
    public void sameVendorKeepsTheOldestDuid() throws Exception {
        packages.setPackagesForUid(Process.myUid(), app.getPackageName());
        IHSSensDataShareService share = bind();

        assertTrue(share.setDuid("duid-2000", 2000L));
        assertTrue(share.setDuid("duid-1500", 1500L));
        assertFalse(share.setDuid("duid-2500", 2500L));
        assertFalse(share.setDuid("", 1000L));

        Map<String, String> duid = share.getDuid();
        assertEquals("duid-1500", duid.get("yssens_duid"));
        assertEquals("1500", duid.get("yssens_duid_timestamp"));
    }

    @Test
    public void otherVendorGetsNothingAndCannotWrite() throws Exception {
        packages.setPackagesForUid(Process.myUid(), OTHER_APP);
        IHSSensDataShareService share = bind();

        assertFalse(share.setDuid("duid-1", 1L));
        assertEquals("", share.getDuid().get("yssens_duid"));
        assertEquals("0", share.getDuid().get("yssens_duid_timestamp"));
    }
}
