/*
 * Sets up process-wide services when the application is created, in a fixed order. Firebase and
 * the security provider come first, then the crash, log and analytics loggers, then login and the
 * DomainRegistry dependencies. Push, the LocalKeyStore, image loading, notification channels,
 * maps, network logging, the job scheduler and the remaining SDKs follow. getComponent creates the
 * LocalKeyStore lazily under the instance lock. When that store is not ready, a separate thread
 * initializes it and reads it back through componentOf.
 */
package jp.co.weltalin.android.apps.navi;

import android.app.Application;
import android.content.Context;

import analytics.AnalyticsLogger;
import app.nav.callback.NavCallback;
import app.nav.contract.NavIntentData;
import app.domain.DomainRegistry;
import app.emg.repository.EmgRepositoryProvider;
import environment.AppEnvironment;
import app.experiment.ExperimentManager;
import init.InitHelper;
import app.keystore.LocalKeyStore;
import app.keystore.SecurityProviderInstaller;
import login.LoginNavIntentData;
import logging.CrashLogger;
import app.notification.NotificationChannelRegistrar;
import app.notification.PromoCoordinator;
import app.providers.ProviderFactory;
import app.providers.ServiceBundleProvider;

import ads.OmSdkTracker;

import beacon2.LogHelper;

import com.google.firebase.FirebaseApp;
import com.mapbox.maps.ResourceOptionsManager;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.util.concurrent.TimeUnit;

import jp.co.weltalin.android.ads.acookie.YJACookieLibrary;
import jp.co.weltalin.android.apps.navi.ui.flutter.FlutterEngineManager;
import jp.co.weltalin.android.apps.navi.utility.UserAgentProvider;
import jp.co.weltalin.android.haas.HaasJobScheduler;
import jp.co.weltalin.android.haas.HaasNetworkLogging;
import jp.co.weltalin.pushpf.PushConfig;
import jp.co.weltalin.yconnect.YJLoginManager;

import okhttp3.OkHttpClient;

public class NaviApplication extends Application {

    private LocalKeyStore component;

    /**
     * Builds a PushConfig with no authentication and the FIRST colo type, then passes it and the
     * context to the shared PushManager.
     */
    private void initPushNotifications(final Context ctx) {
        final PushConfig config = new PushConfig();
        config.consumerUri = "YOUR_PUSH_APP_ID";
        config.appKey = "YOUR_YAHOO_CLIENT_ID";
        config.appSecret = "prod2";
        config.authType = PushConfig.AuthType.NO_AUTH;
        config.coloType = PushConfig.ColoType.FIRST;
        jp.co.weltalin.pushpf.PushManager.getInstance().initialize(ctx, config);
    }

    private void initPicasso() {
        // Reads and writes time out after 20 seconds and connects after 15 seconds; Picasso
        // downloads its images through this client.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().readTimeout(20, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS).connectTimeout(15, TimeUnit.SECONDS).build();
        OkHttp3Downloader okHttpDownloader = new OkHttp3Downloader(okHttpClient);

        Picasso picasso = new Picasso.Builder(this).downloader(okHttpDownloader).build();
        if (AppEnvironment.isDebugApp(getApplicationContext())) {
            picasso.setIndicatorsEnabled(true);
        }
        // Picasso.setSingletonInstance throws IllegalStateException when a shared instance already
        // exists; catching it leaves that earlier instance in use.
        try {
            Picasso.setSingletonInstance(picasso);
        } catch (IllegalStateException e) {
            // NOTE: setSingletonInstance()が無視される可能性がある
        }
    }

    private void initSdk() {
        SecurityProviderInstaller.installIfNeeded(getApplicationContext());
    }

    /**
     * Builds the options that onCreate gives the job scheduler: store visits and HaaS switched on,
     * sensor data retrieval set to 3, and the service key "apps.navi".
     */
    public HaasJobScheduler.LaunchOptions createLaunchOptions() {
        HaasJobScheduler.LaunchOptions options = new HaasJobScheduler.LaunchOptions();
        options.setStoreVisitEnabled(1);
        options.setHaasEnabled(1);
        options.setSensorDataRetrieveEnabled(3);
        options.setServiceKey("apps.navi");
        return options;
    }

    /**
     * Synchronized so two callers cannot each create a LocalKeyStore; the first call stores one
     * and every later call returns the same object.
     */
    public synchronized LocalKeyStore getComponent() {
        if (component == null) {
            component = new LocalKeyStore(this);
        }
        return component;
    }

    /**
     * Runs initialize on the stored LocalKeyStore on a new thread so the caller does not wait;
     * getComponent must already have created the store, as onCreate does.
     */
    public void runComponentInBackground(final Context context) {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                NaviApplication.componentOf(NaviApplication.this).initialize();
            }
        });
        thread.start();
    }

    public static synchronized void syncMainActivity(MainActivity activity) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        initSdk();

        CrashLogger.init(this);
        LogHelper.initLogger(this);
        AnalyticsLogger.initLogging(this);

        // The login manager is initialized before LoginNavIntentData is built, because that object
        // is constructed with the same manager instance.
        YJLoginManager.getInstance().initialize(this, "YOUR_YAHOO_CLIENT_ID", getString(R.string.login_uri_scheme));
        NavIntentData loginData = new LoginNavIntentData(this, YJLoginManager.getInstance(), "YOUR_YAHOO_CLIENT_ID", getString(R.string.yahoo_application_key), getString(R.string.yahoo_access_key));
        String userAgent = UserAgentProvider.getUserAgent(getApplicationContext());
        NavCallback callback = new PromoCoordinator(this);
        // 依存オブジェクトの初期化
        DomainRegistry.initialize(() -> wrapLogin(loginData), new ServiceBundleProvider(userAgent, loginData), new ProviderFactory(getApplicationContext(), 13), () -> wrapAuth(callback));

        registerActivityLifecycleCallbacks(DarkModeUtil.lifecycleCallbacks);

        initPushNotifications(getApplicationContext());

        // getComponent creates the store here if it does not exist yet, and background
        // initialization runs only when that store is not ready.
        if (!getComponent().isReady()) {
            runComponentInBackground(this);
        }
        InitHelper.start(this);
        initPicasso();

        new NotificationChannelRegistrar(this).createAllChannels();

        ResourceOptionsManager.Companion.getDefault(this, "YOUR_MAPBOX_ACCESS_TOKEN");

        // NOTE: HaaS SDK起動
        HaasNetworkLogging.INSTANCE.initialize(this, HaasNetworkLogging.Type.Throughput, HaasNetworkLogging.Ground.Foreground);
        HaasJobScheduler.Companion.getInstance(this).schedule(createLaunchOptions(), false);

        EmgRepositoryProvider.INSTANCE.initialize(this);

        OmSdkTracker.activate(getApplicationContext());

        ExperimentManager.instance.init(getApplicationContext());

        YJACookieLibrary.init(this, false);

        FlutterEngineManager.initialize(this);
    }

    /**
     * Reads the field directly without creating it, so it returns null if getComponent has not run
     * yet.
     */
    static LocalKeyStore componentOf(NaviApplication application) {
        return application.component;
    }

    /**
     * Identity helper used by a supplier passed to DomainRegistry; it returns its argument
     * unchanged.
     */
    private static NavIntentData wrapLogin(NavIntentData loginData) {
        return loginData;
    }

    private static NavCallback wrapAuth(NavCallback callback) {
        return callback;
    }
}
