package jp.co.weltalin.android.apps.navi.mycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import android.view.View;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.NaviFragments;
import jp.co.weltalin.android.apps.navi.ui.flutter.FlutterEngineManager;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The my garage tab opens when the yjcarnavi://mygarage link reaches the running app: the Flutter page is
 * shown and started (initialize, onResume), and back leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class MyGarageFragmentTest {

    @Test
    public void opensFromTheLinkAndBackReturns() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        ShadowLooper.idleMainLooper();
        // The Dart side of the garage page hears what the app sends it.
        List<Object> heard = new ArrayList<>();
        BinaryMessenger messenger = FlutterEngineManager.INSTANCE.getEngine().getDartExecutor().getBinaryMessenger();
        for (String call : new String[] {"initialize", "onResume"}) {
            new BasicMessageChannel<>(messenger, "dev.flutter.pigeon.FlutterMyGarageApi." + call, new StandardMessageCodec())
                    .setMessageHandler((message, reply) -> heard.add(call + " " + message));
        }
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("yjcarnavi://mygarage")));
        ShadowLooper.idleMainLooper();
        MainActivity activity = controller.get();
        assertEquals(UIFragmentType.MY_GARAGE, activity.getCurrentFragmentType());
        assertTrue(activity.getShownFragment() instanceof MyGarageFragment);
        assertEquals(View.VISIBLE, NaviFragments.getFlutterMainFragment().requireView().getVisibility());
        assertEquals(2, heard.size());
        assertTrue(heard.get(0).toString(), heard.get(0).toString().startsWith("initialize {") && heard.get(0).toString().contains("isLogin=false"));
        assertEquals("onResume null", heard.get(1));

        activity.getCurrentUIFragment().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(UIFragmentManager.DEFAULT_START_UI_FRAGMENT_TYPE, activity.getCurrentFragmentType());
    }
}
