/*
 * Firmware update service built on the DFU library's DfuBaseService, whose notification opens
 * NotificationActivity.
 */
package jp.co.ralbevex.iot.phydsdk.beacon;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return NotificationActivity.class;
    }
}
