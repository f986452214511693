package db;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.weltalin.android.apps.navi.evnonix.EvnoNixConnectFragment;

/**
 * Passes Bluetooth adapter state changes (ACTION_STATE_CHANGED) to the EvnoNix connect screen.
 */
public class BluetoothStateReceiver extends BroadcastReceiver {
    private final EvnoNixConnectFragment fragment;

    public BluetoothStateReceiver(EvnoNixConnectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            fragment.onBluetoothStateChanged(
                    intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.ERROR));
        }
    }
}
