/*
 * Creates a pinned shortcut through ShortcutManager on API 26 and later. createShortcut first
 * looks for the route id among the pinned shortcuts and, if it is there, only shows an "already
 * pinned" toast. Otherwise it builds a ShortcutInfo from the label, icon and intent and asks the
 * system to pin it. It passes a PendingIntent to ShortcutSuccessReceiver that carries the toast
 * text, gravity and offsets, so the confirmation comes from that receiver after pinning, not from
 * this class.
 */
package app.shortcut;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.text.TextUtils;
import android.widget.Toast;

import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.shortcut.ShortcutSuccessReceiver;

/**
 * API26以上向けの実装(ピン留め)
 */
public class PinnedShortcut extends ShortcutTask {
    private final String shortcutId;
    private final ShortcutManager shortcutManager;

    public PinnedShortcut(Context context, String routeId, String label, int iconResId, Intent shortcutIntent) {
        super(context, label, iconResId, shortcutIntent);
        this.shortcutId = routeId;
        // ShortcutFactory builds this class only on API 26 and later, where ShortcutManager is
        // available.
        this.shortcutManager = context.getSystemService(ShortcutManager.class);
    }

    private boolean isPinned(String shortcutId) {
        // The match is by id only, so a shortcut pinned earlier for the same route is found even
        // if its label or icon has changed since.
        for (ShortcutInfo info : shortcutManager.getPinnedShortcuts()) {
            if (TextUtils.equals(info.getId(), shortcutId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void createShortcut() {

        if (isPinned(shortcutId)) {
            Toast toast = Toast.makeText(context.getApplicationContext(), context.getString(R.string.shortcut_message_toast_already_pinned), Toast.LENGTH_LONG);

            if (gravity > 0) {
                toast.setGravity(gravity, xOffset, yOffset);
            }
            toast.show();

            return;
        }

        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, shortcutId);

        builder.setShortLabel(label);
        builder.setLongLabel(label);
        builder.setIcon(Icon.createWithResource(context, iconResId));
        builder.setIntent(shortcutIntent);

        ShortcutInfo shortcutInfo = builder.build();

        /*
         * requestPinShortcut()によるショートカット登録後の後処理に受信するブロードキャスト受信クラス
         */
        Intent shortcutSuccessReceiverIntent = new Intent(context, ShortcutSuccessReceiver.class);
        // The type is part of Intent.filterEquals, so the class name helps set this PendingIntent
        // apart from others with the same request code.
        shortcutSuccessReceiverIntent.setType(PinnedShortcut.class.toString());

        if (message == null) {
            shortcutSuccessReceiverIntent.putExtra("toastMessage", context.getString(R.string.shortcut_message_success));
        } else {
            shortcutSuccessReceiverIntent.putExtra("toastMessage", message);
        }

        shortcutSuccessReceiverIntent.putExtra("toastGravity", gravity);
        shortcutSuccessReceiverIntent.putExtra("toastXOffset", xOffset);
        shortcutSuccessReceiverIntent.putExtra("toastYOffset", yOffset);

        // FLAG_UPDATE_CURRENT makes an existing PendingIntent with request code 10014 take the new
        // extras, so each request carries its own toast settings; FLAG_IMMUTABLE stops the
        // receiver side from changing them.
        PendingIntent shortcutSuccessPendingIntent = PendingIntent.getBroadcast(context, 10014, shortcutSuccessReceiverIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        shortcutManager.requestPinShortcut(shortcutInfo, shortcutSuccessPendingIntent.getIntentSender());
    }
}
