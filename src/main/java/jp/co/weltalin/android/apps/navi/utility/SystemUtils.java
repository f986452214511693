/*
 * Reads device state for the caller: battery charging status, whether Bluetooth is on, free bytes
 * on a storage volume, and whether the screen is tablet-sized. Each lookup stands alone and
 * returns a sentinel instead of throwing when its context or path is null.
 */
package jp.co.weltalin.android.apps.navi.utility;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.StatFs;

public class SystemUtils {

    public static int getBatteryStatus(Context context) {
        if(context == null){
            return -1;
        }
        int result = -1;

        // With a null receiver nothing is registered; the call just returns the last sticky
        // battery broadcast.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent != null) {
            // Yields one of BatteryManager's BATTERY_STATUS_* values, or -1 for a null context or
            // a missing intent.
            result = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        }
        return result;
    }

    public static int getBluetoothState(Context context){
        if(context == null){
            return -1;
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // -1 means no Bluetooth service or adapter; otherwise the result is 1 for enabled and 0
        // for disabled.
        if(manager == null || manager.getAdapter() == null){
            return -1;
        }
        BluetoothAdapter bluetoothAdapter = manager.getAdapter();

        return bluetoothAdapter.isEnabled() ? 1:0;
    }

    /**
     * ストレージの空き容量を調べて返す関数
     * @param path : 容量を調べたいドライブまでのパス
     * @return 空き容量(byte)
     */
    public static long getAvailableStorage(String path){
        if(path == null){
            return -1;
        }
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();

        // Bytes available to the app; for example, 4096-byte blocks times 250000 free blocks gives
        // 1,024,000,000 bytes.
        return blockSize * availableBlocks;
    }

    public static boolean isTablet(Context context) {
        if (context == null) {
            return false;
        }
        // 600dp is the smallest-width threshold, and smallest width does not change with
        // orientation.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
