/*
 * Builds the library's service objects and gives every data accessor it creates one shared cached
 * thread pool. DeferredService and DeeplinkMapManager are singletons, so on each call after the
 * first the newly built accessor is discarded and the first one stays in use.
 */
package jp.co.weltalin.approach;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.weltalin.approach.accessor.DeeplinkMapCacheDataAccessor;
import jp.co.weltalin.approach.accessor.DeferredDataAccessor;
import jp.co.weltalin.approach.accessor.DlTokenDataAccessor;
import jp.co.weltalin.approach.database.ApproachDatabase;

public class Injection {

  /**
   * A cached pool creates threads as needed and reuses idle ones.
   */
  private static ExecutorService executor = Executors.newCachedThreadPool();

  public static AppLauncher provideApplauncher(Context context) {
    DeferredService deferredService = provideDeferredService(context);
    return new AppLauncher(context, deferredService, new DlTokenDataAccessor(executor));
  }
  public static ApproachInstallDeeplinkIdManager provideApproachInstallDeeplinkIdManager(Context context){
    return  new ApproachInstallDeeplinkIdManager(context);
  }
  public static ApproachSmartSensorSender provideApproachSmartSensorSender(Context context){
    return new ApproachSmartSensorSender(context);
  }

  public static DeeplinkMapManager provideDeeplinkMapManager(Context context) {
    return DeeplinkMapManager.getInstance(ApproachDatabase.getInstance(context.getApplicationContext()), new DeeplinkMapCacheDataAccessor(executor));
  }

  public static DeferredService provideDeferredService(Context context) {
    return DeferredService.getInstance(context,new DeferredDataAccessor(context,executor));
  }
}
