/*
 * Hosts a browser-based deferred deep link fetch. On creation it takes the listener held by the
 * shared DeferredService and starts DeferredInvisibleActivity for a result, passing on the
 * fallback URL, expire and package name it received. When the result arrives, browserOpened and
 * the listener decide whether the flow finished or was canceled. onStop is the only place
 * browserOpened becomes true, so the flag records that this activity went out of view, for example
 * behind a browser.
 */
package jp.co.weltalin.approach;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 遷移遅延を実現するためにApplicationContextから起動されるActivity。<br>
 内部のActivityとしてDeepLink取得->起動という処理を隠蔽する。
 */
public class DeferredActivity extends Activity {
  /**
   * Request code that onActivityResult matches for the completed case.
   */
  private static final int REQUEST_DEFERRED = 200;
  private boolean browserOpened;

  private DeferredService mDeferrdService;

  private void startDeferredIfNeeded(){

    // A null listener, as when the activity is recreated without a new fetchWithBrowser call,
    // makes the activity finish without starting the fetch.
    ApproachBrowserDeferredListener listener = mDeferrdService.getListener();
    if (listener == null) {
      Log.w("DeferredActivity " + hashCode(), " " + "Unexpected Error: DeferredActivity may be recreated.");
      finish();
    } else {
      String fallbackUrlStr = getIntent().getStringExtra("fallbackUrl");
      int expire = getIntent().getIntExtra("expire",0);
      String packageName = getIntent().getStringExtra("packageName");
      Intent intent = new Intent(getApplicationContext(),DeferredInvisibleActivity.class);
      intent.putExtra("fallbackUrl",fallbackUrlStr);
      intent.putExtra("expire",expire);
      intent.putExtra("packageName",packageName);
      Log.d("DeferredActivity " + hashCode(),"Deferred DeepLink started.");
      startActivityForResult(intent,REQUEST_DEFERRED);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    ApproachBrowserDeferredListener listener = mDeferrdService.getListener();

    Log.d("DeferredActivity " + hashCode(),"onActivityResult()");
    // There are three outcomes. If the activity left the screen and the listener is already
    // cleared, the flow counts as completed. If it never left the screen and a listener is still
    // set, the flow counts as canceled, so onCancel runs and the listener is cleared. If it left
    // the screen with a listener still set, the case is only logged. The activity finishes in
    // every case.
    if((requestCode == REQUEST_DEFERRED) && browserOpened == true && listener == null){
      Log.d("DeferredActivity " + hashCode(),"Deferred DeepLink completed.");
    }
    else if(browserOpened == false && listener != null){
      Log.d("DeferredActivity " + hashCode(),"Deferred DeepLink canceled.");
      listener.onCancel();
      mDeferrdService.clearListener();
    }
    else if(browserOpened == true && listener != null){
      Log.w("DeferredActivity" , "Unexpected Error: listener should be null");
    }
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d("DeferredActivity " + hashCode(), "onCreate()");

    mDeferrdService = Injection.provideDeferredService(getApplicationContext());

    startDeferredIfNeeded();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Log.d("DeferredActivity " + hashCode(),"onDestroy()");
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    Log.d("DeferredActivity " + hashCode(),"onNewIntent()");
  }

  @Override
  protected void onPause() {
    super.onPause();
    Log.d("DeferredActivity " + hashCode(),"onPause()");
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    Log.d("DeferredActivity " + hashCode(),"onRestart()");
  }

  @Override
  protected void onResume() {
    super.onResume();
    Log.d("DeferredActivity " + hashCode(),"onResume()");
  }

  @Override
  protected void onStart() {
    super.onStart();
    Log.d("DeferredActivity " + hashCode(),"onStart()");
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Becomes true when another screen covers this one before the result arrives.
    browserOpened = true;
    Log.d("DeferredActivity " + hashCode(),"onStop()");
  }
}
