/*
 * Process-wide singleton that forwards deferred deep link registration and fetching to one
 * DeferredDataAccessor, bound together with the application context on the first getInstance call.
 * It also carries the ApproachBrowserDeferredListener between the four-argument fetchWithBrowser,
 * which stores it, and DeferredActivity, which reads and clears it. The fetch and browser
 * registration methods run inside the static lock, so they do not overlap.
 */
package jp.co.weltalin.approach;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import jp.co.weltalin.approach.accessor.DeferredDataAccessor;

/**
 Deferredの登録、取得処理を提供するクラス。<br>
 主な処理はSynchronizedにより同期化されている。
 */
public class DeferredService {

  private static DeferredService INSTANCE = new DeferredService();
  private Context mContext;
  private DeferredDataAccessor mDeferredDataAccessor;
  private static Object sLock = new Object();
  private ApproachBrowserDeferredListener mListener;

  private DeferredService() {
    super();
    mContext = null;
    mDeferredDataAccessor = null;
    mListener = null;
  }

  /**
   シングルトンでインスタンス生成を行う。
   */
  public static DeferredService getInstance(Context context, DeferredDataAccessor deferredDataAccessor) {
    // Only the first call binds the context and accessor; later calls return the same instance and
    // drop the accessor they pass.
    synchronized (sLock) {
      if (INSTANCE.mContext == null) {
        INSTANCE.mContext = context.getApplicationContext();
        INSTANCE.mDeferredDataAccessor = deferredDataAccessor;
      }
    }

    return INSTANCE;
  }

  public void clearListener() {
    mListener = null;
  }

  /**
   アクセサー経由で遅延DeepLinkを取得する。<br>
   listenerがnullの場合は、onSuccessで常にtrueを返す空のListenerを使用する。
   */
  public void fetch(final String fallbackUrlStr, final Integer expire, ApproachDeferredListener listener) {
    synchronized (sLock) {
      ApproachDeferredListener listener2;

      // The empty listener's onSuccess returns true, as the class comment above describes.
      if(listener == null){
          listener2 = new ApproachDeferredListener() {
              @Override
              public void onError(Exception error) {
              }

              @Override
              public void onNoMatch() {
              }

              @Override
              public boolean onSuccess(Uri deeplinkUri) {
                  return true;
              }
          };
      }
      else{
          listener2 = listener;
      }

      // Passes this app's own package name, taken from the stored context, together with expire
      // and the fallback URL.
      mDeferredDataAccessor.fetchDeferredDeepLink(mContext.getPackageName(), expire, fallbackUrlStr, listener2);
    }
  }

  public void fetchWithBrowser(String fallbackUrlStr, Integer expire, String packageName) {
    synchronized (sLock) {
      // Two package names are passed: this app's own and the one given by the caller.
      mDeferredDataAccessor.fetchDeferredDeepLinkWithBrowser(fallbackUrlStr, mContext.getPackageName(), expire, packageName);
    }
  }

  public ApproachBrowserDeferredListener getListener() {
    return mListener;
  }

  /**
   アクセサー経由で遅延DeepLinkを登録する。
   */
  public void register(String mustLaunchUrlStr, String identifier) {
    mDeferredDataAccessor.registerDeferredDeepLink(mustLaunchUrlStr, identifier);
  }

  public void registerWithBrowser(String mustLaunchUrlStr, String packageName, String fallbackUrlStr) {
    synchronized (sLock) {
      mDeferredDataAccessor.registerDeferredDeepLinkWithBrowser(mustLaunchUrlStr, packageName, fallbackUrlStr);
    }
  }

  /**
   listenerを保持した上でDeferredActivityを起動する。
   */
  public void fetchWithBrowser(String fallbackUrlStr, Integer expire, String packageName, ApproachBrowserDeferredListener listener) {
    synchronized (sLock) {
      Intent intent = new Intent(mContext, DeferredActivity.class);
      // Stored before the activity starts so that DeferredActivity finds it in onCreate;
      // FLAG_ACTIVITY_NEW_TASK is needed because mContext is the application context.
      mListener = listener;
      intent.putExtra("fallbackUrl", fallbackUrlStr);
      intent.putExtra("expire", expire);
      intent.putExtra("packageName", packageName);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      mContext.startActivity(intent);
    }
  }

}
