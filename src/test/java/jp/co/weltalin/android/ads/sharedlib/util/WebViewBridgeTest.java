package jp.co.weltalin.android.ads.sharedlib.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebViewBridgeTest {

    @Test
    public void pageMessageReachesTheListenerWithItsCommandAndParams() {
        List<String> received = new ArrayList<>();
        WebViewBridge bridge = new WebViewBridge(
                (command, params) -> received.add(command + " " + params.optString("url")));

        bridge.postMessage("{\"command\":\"open\",\"params\":{\"url\":\"https://example.com/\"}}");

        assertEquals(1, received.size());
        assertEquals("open https://example.com/", received.get(0));
    }
}
