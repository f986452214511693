/*
 * Schedules a one-shot WorkManager job that runs LocalPushWorker at a given hour a number of days
 * ahead, passes the notification texts as input data and logs the registration.
 */
package app.notification;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import beacon2.LogHelper;
import jp.co.weltalin.android.apps.navi.notification.LocalPushWorker;

/**
 * ローカルプッシュ通知の実施をスケジューリングするクラス。
 */
public class LocalPushScheduler {
    /**
     * ローカルプッシュを登録する。
     * @param context コンテキスト
     * @param id LocalPushId
     * @param dayAfter 何日後にプッシュを送るか（たとえば、1を指定すると明日となる）。
     * @param hour プッシュを送る時間帯。
     * @param title プッシュ通知のタイトル。
     * @param desc プッシュ通知の詳細。
     * @param notice プッシュ通知に付与するnotice値。
     */
    public static void scheduleLocalPush(Context context, String id, int dayAfter,
                                         int hour, String title, String desc, String notice) {

        Calendar now = Calendar.getInstance();
        // ランダムで30分間の時間幅を追加する
        Calendar when = (Calendar) now.clone();
        // Example: a call at 14:10 with dayAfter 1 and hour 9, plus a random minute of 17, targets
        // tomorrow at 9:17:00, about 19 h 7 min ahead. Milliseconds keep their current value.
        when.add(Calendar.DAY_OF_MONTH, dayAfter);
        when.set(Calendar.HOUR_OF_DAY, hour);
        // Math.random() is below 1, so the minute falls between 0 and 29.
        when.set(Calendar.MINUTE, (int) (30 * Math.random())); // 30分以内でランダム
        when.set(Calendar.SECOND, 0);
        // 送付までに必要な時間を決定する
        long interval = when.getTimeInMillis() - now.getTimeInMillis();
        // プッシュ通知に必要な情報をセットする
        Data info = new Data.Builder()
                .putString("id", id)
                .putString("title", title)
                .putString("desc", desc)
                .putString("notice", notice)
                .build();
        // 発動する処理をセットする
        OneTimeWorkRequest pushLocal = new OneTimeWorkRequest.Builder(LocalPushWorker.class)
                .setInitialDelay(interval, TimeUnit.MILLISECONDS)
                .setInputData(info)
                .build();
        // The work is unique per id, so scheduling the same id again replaces the pending request
        // and each id has at most one pending push.
        WorkManager.getInstance(context).enqueueUniqueWork(
                "LocalPushWorker_" + id, ExistingWorkPolicy.REPLACE, pushLocal);
        LogHelper.logTopEventParams(context, "localpu",
                "set", id);
    }
}
