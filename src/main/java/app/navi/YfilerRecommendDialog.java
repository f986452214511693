/*
 * Launches a file-picking intent and prefers a specific file-manager app. If that app is
 * installed, the intent is pinned to its package. If the user has opted out of the recommendation,
 * the intent is launched as is. Otherwise a dialog offers either the Play store listing or another
 * app. The "recommended" flag in the "yfiler" preferences links the pieces: setRecommended writes
 * it and isRecommended reads it. Failed launches are logged and not reported to the caller.
 */
package app.navi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import jp.co.weltalin.android.apps.navi.utility.AppLogger;

class YfilerRecommendDialog {

    /**
     * getApplicationInfo throws when the package is absent. Any exception is logged and read as
     * "not installed"; a null context is also read as not installed.
     */
    private static boolean isYfilerInstalled(Context context) {
        if (context == null) {
            return false;
        }
        final PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getApplicationInfo("jp.co.weltalin.android.yfiler", 0);
            return true;
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return false;
    }

    private static boolean isRecommended(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("yfiler", Context.MODE_PRIVATE);
        // Defaults to false, so the dialog appears until the flag has been written true.
        return preferences.getBoolean("recommended", false);
    }

    private static void showRecommendDialog(final Activity activity, final Intent intent,
                                            final int requestCode,
                                            final int textColor,
                                            final boolean forResult) {
        final String packageName = activity.getPackageName();
        // Takes the part after the last dot of the package name, so "x.y.z" gives "z". With no
        // dot, lastIndexOf returns -1 and the whole name is used.
        final String refer = packageName.substring(packageName.lastIndexOf(".") + 1);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);

        // Title and message extras on the intent override the built-in texts.
        if (intent.getStringExtra("key_title") != null) {
            builder.setTitle(intent.getStringExtra("key_title"));
        } else {
            builder.setTitle("Yahoo!ファイルマネージャー");
        }
        if (intent.getStringExtra("key_message") != null) {
            builder.setMessage(intent.getStringExtra("key_message"));
        } else {
            builder.setMessage("探したいファイルがすぐに見つかる「Yahoo!ファイルマネージャー」をおすすめします。ぜひ、使ってみてください。");
        }

        // With the once flag, the opt-out is written immediately and no checkbox is shown.
        // Otherwise the flag follows the checkbox on every change, so unchecking before pressing a
        // button writes false again.
        if (intent.getBooleanExtra("key_display_once", false)) {
            setRecommended(activity.getApplicationContext(), true);
        } else {
            final float density = activity.getResources().getDisplayMetrics().density;
            final LinearLayout layout = new LinearLayout(activity);
            final CheckBox checkBox = new CheckBox(activity);
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are given in dp and scaled by density. At density 2.0 that is 20 px left and
            // 10 px right and bottom.
            layoutParams.setMargins((int) (10 * density), 0, (int) (5 * density), (int) (5 * density));
            layout.addView(checkBox, layoutParams);
            checkBox.setText("今後このダイアログを表示しない");
            checkBox.setTextColor(textColor);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    setRecommended(activity.getApplicationContext(), isChecked);
                }
            });
            builder.setView(layout);
        }
        builder.setPositiveButton("ダウンロード\n(Google Play)", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The store link carries the referrer derived above.
                String url = String.format("market://details?id=jp.co.weltalin.android.yfiler&referrer=%s", refer);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // When forResult is set, the store intent is started under the caller's
                // requestCode. A result for that code may therefore come from the store rather
                // than a file pick.
                if (forResult) {
                    startActivityForResultSafely(activity, intent, requestCode);
                } else {
                    startActivitySafely(activity, intent);
                }
            }
        });
        builder.setNegativeButton("使用しない\n(他のアプリを起動)", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (forResult) {
                    startActivityForResultSafely(activity, intent, requestCode);
                } else {
                    startActivitySafely(activity, intent);
                }
            }
        });
        builder.show();
    }

    private static void setRecommended(Context context, boolean recommended) {
        SharedPreferences prefs = context.getSharedPreferences("yfiler", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("recommended", recommended);
        editor.apply();
    }

    /**
     * Mutates the caller's intent by pinning its package when the app is installed. The dialog
     * path always launches for a result, with white checkbox text.
     */
    static void launchYfiler(final Activity activity, final Intent intent,
                             final int requestCode) {
        if (isYfilerInstalled(activity.getApplicationContext())) {
            intent.setPackage("jp.co.weltalin.android.yfiler");
            startActivityForResultSafely(activity, intent, requestCode);
        } else {
            if (isRecommended(activity.getApplicationContext())) {
                startActivityForResultSafely(activity, intent, requestCode);
            } else {
                YfilerRecommendDialog.showRecommendDialog(activity, intent, requestCode, Color.WHITE, true);
            }
        }
    }

    /**
     * ActivityNotFoundException and SecurityException are caught and logged, so the caller gets no
     * result and no exception.
     */
    private static void startActivityForResultSafely(final Activity activity,
                                                     final Intent intent,
                                                     final int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException | SecurityException e) {
            AppLogger.logException(e);
        }
    }

    private static void startActivitySafely(final Activity activity,
                                            final Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            AppLogger.logException(e);
        }
    }

}
