package jp.co.weltalin.android.apps.navi;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.pluginapi.config.ConfigurationStrategy;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts a program under Robolectric as Android would: its Application, then its activity. The settings
 * `start.application` and `start.activity` (class names; pom.xml's profile start gives the app's
 * Application, named by the manifest) pick them; without an activity, the one that answers MAIN/LAUNCHER.
 * They start another program of this tree too, such as the HaaS SDK's debug program. Prints the screen's view tree with its texts and saves a
 * screenshot to target/screenshot.png. Run with: mvn test -Pstart
 */
@RunWith(StartApp.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Robolectric's runner with the application of `start.application` (without it, Robolectric's own pick:
     * robolectric.properties' TestNaviApplication).
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass, defaultInjector().bind(ConfigurationStrategy.class, startStrategy()).build());
        }

        private static ConfigurationStrategy startStrategy() throws InitializationError {
            ConfigurationStrategy base = defaultInjector().build().getInstance(ConfigurationStrategy.class);
            String name = System.getProperty("start.application");
            if (name == null || name.isEmpty()) {
                return base;
            }
            Class<? extends Application> started;
            try {
                started = Class.forName(name, false, Runner.class.getClassLoader()).asSubclass(Application.class);
            } catch (ClassNotFoundException e) {
                throw new InitializationError(e);
            }
            return (testClass, method) -> {
                Map<Class<?>, Object> map = new HashMap<>(base.getConfig(testClass, method).map());
                map.put(Config.class, new Config.Builder((Config) map.get(Config.class)).setApplication(started).build());
                return new ConfigurationStrategy.Configuration() {
                    @Override public <T> T get(Class<T> type) { return type.cast(map.get(type)); }
                    @Override public Collection<Class<?>> keySet() { return map.keySet(); }
                    @Override public Map<Class<?>, Object> map() { return map; }
                };
            };
        }
    }

    @Test
    public void start() throws Exception {
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        String name = System.getProperty("start.activity");
        if (name == null || name.isEmpty()) {
            assertNotNull("no launcher activity in the manifest", found.isEmpty() ? null : found.get(0));
            name = found.get(0).activityInfo.name;
        }
        Class<? extends Activity> launcher;
        try {
            launcher = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(name + " (the launcher) is not in the build yet", e);
        }
        System.out.println("Launcher: " + name);
        Activity activity = Robolectric.buildActivity(launcher, main.setClassName(RuntimeEnvironment.getApplication(), name))
                .setup().get();
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        print(root, "");
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        String id = view.getId() == View.NO_ID ? "" : " #" + idName(view);
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String hidden = view.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + hidden);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return Integer.toString(view.getId());
        }
    }
}
