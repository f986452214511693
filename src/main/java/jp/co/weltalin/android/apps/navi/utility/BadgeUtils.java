/*
 * Pushes an unread-count badge to the home-screen launcher. updateBadge and resetBadge first call
 * getTerminalType, which inspects the default home activity, and then take one of two paths.
 * TerminalType.Samsung sends a single broadcast naming this app's launcher activity.
 * TerminalType.Sony writes a row through a content provider when its authority resolves, and
 * otherwise sends a broadcast instead. Any other launcher gets nothing, and the only shared state
 * is the lazily created insertHandler, which insertBadgeRecord needs to exist before it runs.
 */
package jp.co.weltalin.android.apps.navi.utility;

import android.content.AsyncQueryHandler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class BadgeUtils {

    public enum TerminalType {Sony, Samsung, Other} // Sony:Xperiaランチャからバッジする / Samsung:サムソンのランチャーからバッジする
    /**
     * Content URI that insertBadgeRecord inserts into; hasBadgeProvider checks the same authority
     * before this path is chosen.
     */
    private static final Uri BADGE_URI = Uri.parse("content://com.sonymobile.home.resourceprovider/badge");
    /**
     * Created on the first provider insert and reused afterwards; it is built on the application
     * context's resolver rather than on the caller's context.
     */
    private static AsyncQueryHandler insertHandler = null;

    /**
     * バッジをリセット
     */
    public static void resetBadge(Context aContext) {
        // Reset sends a count of 0 through the same per-launcher paths as updateBadge;
        // TerminalType.Other does nothing.
        switch(getTerminalType(aContext)) {
            case Sony:
                sendBadgeForLauncher(aContext, 0);
                break;
            case Samsung:
                sendSamsungBadge(aContext, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Sonyバッジフラグ更新ブロードキャストを投げる
     */
    private static void sendSonyBadgeBroadcast(Context aContext, ComponentName aActivityName, int aBadgeCount) {

        // 通知フラグ更新をお願いする
        final String ACTION = "com.sonyericsson.home.action.UPDATE_BADGE";
        final String PACKAGE_NAME_KEY = "com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME";
        final String ACTIVITY_NAME_KEY = "com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME";
        final String MESSAGE_KEY = "com.sonyericsson.home.intent.extra.badge.MESSAGE";
        final String SHOW_MESSAGE_KEY = "com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE";
        // The count travels as a string, and the show flag is true only for counts above zero, so
        // 0 or any negative value sends the flag as false.
        Intent intent = new Intent(ACTION);
        intent.putExtra(PACKAGE_NAME_KEY, aActivityName.getPackageName());
        intent.putExtra(ACTIVITY_NAME_KEY, aActivityName.getClassName());
        intent.putExtra(MESSAGE_KEY, String.valueOf(aBadgeCount));
        intent.putExtra(SHOW_MESSAGE_KEY, (0 < aBadgeCount));
        // ブロードキャスト
        aContext.sendBroadcast(intent);
    }


    /**
     * Sonyのリソースプロバイダ経由でバッジ数を登録する
     */
    private static void insertBadgeViaProvider(Context aContext, ComponentName aActivityName, int aBadgeCount) {

        // 負値は対応しない
        if (aBadgeCount < 0) {
            // Negative counts are dropped here, whereas the broadcast path would still send them
            // with the show flag off.
            return;
        }

        // ハンドラ初回生成
        if (null == insertHandler) {
            // Anonymous subclass with no overrides: the insert completes in the background and its
            // result is not looked at.
            insertHandler = new AsyncQueryHandler(aContext.getApplicationContext().getContentResolver()) {
            };
        }

        // 通知フラグ更新をお願いする
        insertBadgeRecord(aBadgeCount, aActivityName.getPackageName(), aActivityName.getClassName());
    }


    /**
     * バッジ表示をお願いするランチャーアプリからActivityNameを取得する
     *
     * @return String バッジ表示をお願いするActivityName(null返却の場合あり)
     */
    private static String findLauncherActivityName(Context aContext) {
        final String packageName = aContext.getPackageName();
        PackageManager pm = aContext.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Lists every app-drawer activity across all installed packages; the loop below then
        // filters for this package.
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);
        // 自分自身のパッケージのActivityNameを探して返す
        for (ResolveInfo resolveInfo : resolveInfoList) {
            // The package match ignores case, and if the app has several launcher activities the
            // first one in the returned list wins.
            if (resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(packageName)) {
                return resolveInfo.activityInfo.name;
            }
        }
        // Null when this package has no launcher activity; both send paths then skip the badge.
        return null;
    }

    /**
     * Builds one row from badge_count, package_name and activity_name. Token 0 and a null cookie
     * are passed because no completion callback reads them. insertHandler must already be set,
     * which insertBadgeViaProvider ensures before calling.
     */
    private static void insertBadgeRecord(int aBadgeCount, String aPackageName, String aActivityName) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("badge_count", aBadgeCount);
        contentValues.put("package_name", aPackageName);
        contentValues.put("activity_name", aActivityName);
        insertHandler.startInsert(0, null, BADGE_URI, contentValues);
    }

    /**
     * @return TerminalType 自分の端末のランチャーの種類
     */
    public static TerminalType getTerminalType(Context context) {
        if (null != context) {
            PackageManager pm = context.getPackageManager();
            Intent pmIntent = new Intent(Intent.ACTION_MAIN);
            pmIntent.addCategory(Intent.CATEGORY_HOME);
            ResolveInfo ri = pm.resolveActivity(pmIntent, 0);
            if (null != ri) {
                ActivityInfo receiver = ri.activityInfo;
                if (null != receiver) {
                    // Both the package name and a word in the launcher's visible label, read with
                    // loadLabel, must match; a package match alone is not enough.
                    if (receiver.packageName.equals("com.sonyericsson.home")
                        && receiver.loadLabel(pm).toString().indexOf("Xperia") != -1) {
                        // Sonyの人
                        return TerminalType.Sony;
                    } else if (receiver.packageName.equals("com.sec.android.app.launcher")
                        && receiver.loadLabel(pm).toString().indexOf("Touch") != -1) {
                        // サムソンの人
                        return TerminalType.Samsung;
                    }
                }
            }
        }
        // Reached for a null context, an unresolved home activity, or any launcher that fails both
        // checks.
        return TerminalType.Other;
    }

    /**
     * バッジの通知件数を更新する
     */
    public static void updateBadge(Context aContext, int aBadgeCount) {
        switch(getTerminalType(aContext)) {
            case Sony:
                sendBadgeForLauncher(aContext, aBadgeCount);
                break;
            case Samsung:
                sendSamsungBadge(aContext, aBadgeCount);
                break;
            default:
                break;
        }
    }

    /**
     * サムソンのランチャーにのみ効くやり方
     */
    private static void sendSamsungBadge(Context aContext, int aBadgeCount) {
        // ActivityNameを取得してみる
        String activityName = findLauncherActivityName(aContext);
        // nullの場合は帰る
        if (null == activityName) {
            // Without a launcher activity the broadcast cannot name a class, so nothing is sent.
            return;
        }

        // Samsung
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        // バッジ数
        intent.putExtra("badge_count", aBadgeCount);
        // パッケージ名
        intent.putExtra("badge_count_package_name", aContext.getPackageName());
        // アクティビティ名
        intent.putExtra("badge_count_class_name", activityName);
        // ブロードキャストを送信
        aContext.sendBroadcast(intent);
    }

    /**
     * Sony端末のランチャーへバッジ数を通知する
     */
    private static void sendBadgeForLauncher(Context aContext, int aBadgeCount) {
        String activityName = findLauncherActivityName(aContext);
        // ActivityNameがnullの場合は帰る
        if (null == activityName) {
            // The activity name is only a gate here; the component that is sent comes from the
            // package's launch intent on the next line.
            return;
        }
        // ComponentNameを取得する
        ComponentName componentName = aContext.getPackageManager().getLaunchIntentForPackage(aContext.getPackageName()).getComponent();

        // リソースプロバイダがある場合はプロバイダ経由、なければブロードキャスト
        if(hasBadgeProvider(aContext)) {
            insertBadgeViaProvider(aContext, componentName, aBadgeCount);
        } else {
            sendSonyBadgeBroadcast(aContext, componentName, aBadgeCount);
        }
    }

    private static boolean hasBadgeProvider(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String providerName = "com.sonymobile.home.resourceprovider";
        // resolveContentProvider returns null when no installed app declares this authority, which
        // selects the broadcast branch.
        ProviderInfo providerInfo = packageManager.resolveContentProvider(providerName, 0);
        return (null != providerInfo);
    }
}
