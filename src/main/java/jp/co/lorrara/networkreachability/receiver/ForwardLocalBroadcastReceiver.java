/*
 * Re-sends each received broadcast through LocalBroadcastManager so receivers registered with it
 * in this process also get it.
 */
package jp.co.lorrara.networkreachability.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Forwards a received broadcast to the local broadcast manager.
 */
public class ForwardLocalBroadcastReceiver extends BroadcastReceiver {

  public static final String TAG = ForwardLocalBroadcastReceiver.class.getSimpleName();

  @Override
  public void onReceive(Context ctx, Intent intent) {
    if (null == ctx || null == intent) {
      Log.e(TAG, "ctx/intent null");
      return;
    }
    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(ctx);
    if (broadcastManager == null) {
      Log.e(TAG, "Unable to get LBM instance");
      return;
    }
    // The copy has its component cleared, so the local manager matches it by its filter fields,
    // not by the explicit target that delivered it here.
    Intent newIntent = new Intent(intent);
    newIntent.setComponent(null);

    broadcastManager.sendBroadcast(newIntent);
  }
}
