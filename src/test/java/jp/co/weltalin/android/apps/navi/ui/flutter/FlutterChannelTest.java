package jp.co.weltalin.android.apps.navi.ui.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlutterChannelTest {
    private BinaryMessenger messenger;

    @Before
    public void setUp() {
        FlutterEngineManager.initialize(ApplicationProvider.<Application>getApplicationContext());
        messenger = FlutterEngineManager.INSTANCE.getEngine().getDartExecutor().getBinaryMessenger();
    }

    /** Collects what a method call comes back with, as the Dart side would see it. */
    private static final class Answers implements MethodChannel.Result {
        final List<Object> answers = new ArrayList<>();

        @Override
        public void success(Object result) {
            answers.add(result);
        }

        @Override
        public void error(String code, String message, Object details) {
            answers.add("error:" + code);
        }

        @Override
        public void notImplemented() {
            answers.add("notImplemented");
        }
    }

    @Test
    public void launcherChannelAnswersTheScreensCalls() {
        new LauncherChannelHandler(messenger, null);
        MethodChannel dartSide = new MethodChannel(messenger, "jp.co.weltalin.YNaviApp/launcher");
        Answers answers = new Answers();

        dartSide.invokeMethod("hoge", "arg", answers);
        dartSide.invokeMethod("openSettings", null, answers);

        assertEquals(List.of(false, "notImplemented"), answers.answers);
    }

    @Test
    public void pigeonGetConfigRepliesWithTheNativeConfig() {
        PigeonMessages.NativeAppApi.setUp(messenger, new PigeonMessages.NativeAppApi() {
            @Override
            public PigeonMessages.ConfigMessage getConfig() {
                PigeonMessages.ConfigMessage config = new PigeonMessages.ConfigMessage();
                config.setIsUnlock(true);
                return config;
            }

            @Override
            public void openWebView(PigeonMessages.OpenWebViewMessage message) {
            }

            @Override
            public void popViewController() {
                throw new IllegalStateException("no screen to pop");
            }

            @Override
            public void setBottomSheetAction(PigeonMessages.SetBottomSheetActionMessage message) {
            }

            @Override
            public void setOverlayInfo(PigeonMessages.SetOverlayInfoMessage message) {
            }
        });
        List<Object> replies = new ArrayList<>();
        new BasicMessageChannel<>(messenger, "dev.flutter.pigeon.NativeAppApi.getConfig", new StandardMessageCodec())
                .send(null, replies::add);
        new BasicMessageChannel<>(messenger, "dev.flutter.pigeon.NativeAppApi.popViewController", new StandardMessageCodec())
                .send(null, replies::add);

        assertEquals(Map.of("isUnlock", true), ((Map<?, ?>) replies.get(0)).get("result"));
        Map<?, ?> error = (Map<?, ?>) ((Map<?, ?>) replies.get(1)).get("error");
        assertTrue(error.toString(), error.toString().contains("no screen to pop"));
    }
}
