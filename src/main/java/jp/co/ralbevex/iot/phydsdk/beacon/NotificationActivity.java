/*
 * Empty activity that only runs the platform onCreate, serving as the DFU notification's target.
 */
package jp.co.ralbevex.iot.phydsdk.beacon;

import android.app.Activity;
import android.os.Bundle;

public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle bundle){
        super.onCreate(bundle);
    }
}
