/*
 * Shows a long toast when the broadcast arrives. The text comes from the "toastMessage" extra, or
 * the shortcut_added string resource when that extra is absent.
 */
package jp.co.weltalin.android.apps.navi.shortcut;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import jp.co.weltalin.android.apps.navi.R;

/**
 * ホーム画面からショートカットを作成時にイベントを受信するクラス
 */
public class ShortcutSuccessReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String toastMessage = null;

        // Toastに載せるメッセージの生成
        toastMessage = intent.getStringExtra("toastMessage");
        if (toastMessage == null) {
            toastMessage = context.getString(R.string.shortcut_added);
        }

        Toast toast = Toast.makeText(context.getApplicationContext(), toastMessage, Toast.LENGTH_LONG);

        int gravity = intent.getIntExtra("toastGravity", 0);
        int offsetX = intent.getIntExtra("toastXOffset", 0);
        int offsetY = intent.getIntExtra("toastYOffset", 0);

        // A missing "toastGravity" extra reads as 0, so setGravity is skipped and the toast keeps
        // its default position. The X and Y offsets are used only when gravity is above 0.
        if (gravity > 0) {
            toast.setGravity(gravity, offsetX, offsetY);
        }

        toast.show();
    }
}
