/*
 * Starts the browser-based deferred fetch through DeferredService with the extras passed by
 * DeferredActivity, then finishes at once without setting a result, which delivers
 * DeferredActivity's onActivityResult.
 */
package jp.co.weltalin.approach;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 DeferredActivityから起動され、ブラウザ経由の遅延DeepLink取得を開始して終了するActivity。
 */
public class DeferredInvisibleActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d("DeferredInvActivity", "onCreate");

    String fallbackUrlStr = getIntent().getStringExtra("fallbackUrl");
    // As in DeferredActivity, expire is 0 when the extra is absent.
    int expire = getIntent().getIntExtra("expire", 0);
    String packageName = getIntent().getStringExtra("packageName");

    DeferredService deferredService = Injection.provideDeferredService(getApplicationContext());
    deferredService.fetchWithBrowser(fallbackUrlStr, expire, packageName);

    finish();
  }

  @Override
  protected void onDestroy() {
    Log.d("DeferredInvActivity", "onDestroy");
    super.onDestroy();
  }
}
