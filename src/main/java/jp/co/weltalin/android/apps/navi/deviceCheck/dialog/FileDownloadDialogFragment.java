/*
 * Shows a full-screen progress dialog for a set of pack downloads, starts each download, and then
 * removes cached ad, top-ad and beacon files that neither the current downloads nor the beacon
 * configuration still use. Download listeners write per-download percentages and status codes (1
 * running, 2 done, 3 failed) into shared maps. A chain of one-second animations reads the summed
 * percentage to move the bar and text until every download is done or a failure switches the
 * display to a skip. Handler checks reveal a cancel button when progress stalls or takes long, and
 * each way of closing sends one timing log.
 */
package jp.co.weltalin.android.apps.navi.deviceCheck.dialog;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import jp.co.weltalin.android.apps.navi.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.connection.specific.AppInfo;
import jp.co.weltalin.android.apps.navi.utility.UiUtils;

import analytics.PageViewLogger;
import app.ads.AdCache;
import app.beacon2.BeaconConfig;
import app.beacon2.BeaconDetail;
import app.beacon2.BeaconPaths;
import app.download.DownloadListener;
import app.download.PackDownloader;
import beacon2.LogHelper;
import infoad.InfoAdCache;

/**
 * Expects the argument "dl", a Parcelable array of PackDownloader entries, and "pre", the
 * pre-download flag, plus a target fragment that receives the result when the dialog is dismissed.
 */
public class FileDownloadDialogFragment extends DialogFragment {

    /**
     * Marks a timing field that has not been recorded yet; sendLoggerDownloadClose compares
     * against it to choose which timings to send.
     */
    private static final long LOGGER_EMPTY = -1;
    private static final float MIN_PROGRESS_STEP = 0.01F;
    /**
     * Milliseconds between two stall checks of mCheckProgressRunnable.
     */
    private static final int CHECK_INTERVAL = 5000;
    /**
     * Milliseconds after each onResume before the cancel button is shown, regardless of progress.
     */
    private static final int LONG_TIME_PROGRESS = 15000;
    /**
     * Pixel bounds for the bar width, set in onCreateDialog from 42dp and 249dp.
     */
    private int mMinWidth;
    private int mMaxWidth;
    private TextView mMessage;
    private TextView mRatio;
    private View mBarBlue;
    private View mBarFlag;
    private View mCancel;
    private View mComplete;
    private PackDownloader[] mDownloads;
    /**
     * Latest percentage (0 to 100) per downloader; its size is the divisor that turns the summed
     * mPercent into an average.
     */
    private HashMap<PackDownloader, Float> mPercents = new HashMap<>();
    private HashMap<PackDownloader, Integer> mDlStatus = new HashMap<>();
    /**
     * Sum of all values in mPercents, so it ranges up to 100 times the number of downloads;
     * checkFinish sets it to -2 to request the skip display.
     */
    private float mPercent = 0;
    /**
     * Start value of the next tween; after each one-second run it takes the value of mPercent.
     */
    private float mPrePercent = 0;
    private ValueAnimator mAnimator;
    private boolean mIsPreDownload;
    /**
     * True between onPause and onResume; hide does nothing while it is set, and onResume repeats
     * the completion check.
     */
    private boolean mIsBackground;

    /** 更新チェック用Handler */
    private Handler mHandler = new Handler();
    /** 前回のチェック時のプログレス値 */
    private float mCheckPreProgress = 0f;
    private Runnable mCheckProgressRunnable = new Runnable() {
        @Override
        public void run() {
            // プログレス更新なければキャンセルボタン表示
            if (mCheckPreProgress == mPercent) {
                showCancelButton();
            }
            // プログレス値を保存
            mCheckPreProgress = mPercent;
            // 再度チェックする
            mHandler.postDelayed(mCheckProgressRunnable, CHECK_INTERVAL);
        }
    };

    /**
     * Posted once per onResume with LONG_TIME_PROGRESS, so the cancel button appears 15 seconds
     * after each resume even when progress is steady.
     */
    private Runnable mLongTimeProgressRunnable = new Runnable() {
        @Override
        public void run() {
            // 一定時間が経過しても終了しない場合、キャンセルボタンを表示する
            showCancelButton();
        }
    };

    public static final String TAG = "file_download_dialog_fragment";

    /**
     * Wall-clock time set at the end of onCreateDialog; the other timing fields hold milliseconds
     * elapsed since it, or LOGGER_EMPTY.
     */
    private long mLoggerTimeStart = LOGGER_EMPTY;
    private long mLoggerTimeToDownloadStop = LOGGER_EMPTY;
    private long mLoggerTimeToSkipButtonShow = LOGGER_EMPTY;
    private long mLoggerTimeToSkipButtonTap = LOGGER_EMPTY;
    private long mLoggerTimeToBackKeyTap = LOGGER_EMPTY;

    /**
     * Last average percentage shown by the bar, reported in the close log; forced to 100 once
     * every download is done.
     */
    private int mLoggerProgressPercentage = 0;

    // アニメーションを行う
    private void animation() {
        // -2 from checkFinish is the only value below -1 that the code sets; it means all
        // downloads ended and at least one failed, so the text switches and the dialog hides after
        // a second instead of animating.
        if (mPercent < -1) {
            mMessage.setText("SKIPPING...");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hide();
                }
            }, 1000);
        } else {
            // Each call tweens from the previous sum to the current sum over one second, and
            // onAnimationEnd calls animation() again, so mPercent is sampled about once a second
            // until completion or the skip value.
            mAnimator = ValueAnimator.ofFloat(mPrePercent, mPercent);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();

                    // ステータス2: ダウンロード完了
                    boolean complete = true;
                    // Every status must be 2; any running (1) or failed (3) entry keeps the text
                    // at LOADING...
                    for (Integer status : mDlStatus.values()) {
                        if (status != 2) {
                            complete = false;
                            break;
                        }
                    }

                    // Divides the sum by the number of downloads to get the average; for two
                    // downloads at 40 and 80 the animated value 120 shows 60%.
                    mLoggerProgressPercentage = (int) (value / mPercents.size());

                    mRatio.setText((int) (value / mPercents.size()) + "%");
                    if (complete) {
                        mLoggerProgressPercentage = 100;
                        mRatio.setText("100%");
                        mMessage.setText("COMPLETE!");
                    } else {
                        mMessage.setText("LOADING...");
                    }
                    // The width is the average fraction of mMaxWidth, applied only once it exceeds
                    // mMinWidth; with 249dp and 42dp the layout width is kept until about 17%
                    // (42/249).
                    if ((value / mPercents.size() / 100) * mMaxWidth > mMinWidth) {
                        ViewGroup.LayoutParams barBlueParams = mBarBlue.getLayoutParams();
                        barBlueParams.width = (int) ((value / mPercents.size() / 100) * mMaxWidth);
                        mBarBlue.setLayoutParams(barBlueParams);
                        ViewGroup.LayoutParams barFlagParams = mBarFlag.getLayoutParams();
                        barFlagParams.width = (int) ((value / mPercents.size() / 100) * mMaxWidth);
                        mBarFlag.setLayoutParams(barFlagParams);
                    }
                }
            });
            mAnimator.addListener(new Animator.AnimatorListener() {
                public void onAnimationCancel(Animator animation) {}
                // Checked again at the end of the run because listeners may have finished
                // downloads meanwhile; an empty status map also counts as complete.
                public void onAnimationEnd(Animator animation) {
                    boolean complete = true;
                    for (Integer status : mDlStatus.values()) {
                        if (status != 2) {
                            complete = false;
                            break;
                        }
                    }
                    if (complete) {
                        complete();
                    } else {
                        // The next tween starts from the value this one reached and runs to
                        // whatever total the listeners have written since.
                        mPrePercent = mPercent;
                        animation();
                    }
                }
                public void onAnimationRepeat(Animator animation) {}
                public void onAnimationStart(Animator animation) {}
            });
            mAnimator.setDuration(1000);
            mAnimator.start();
        }
    }

    // 全てのダウンロードが終了しているかチェックする
    private void checkFinish() {
        boolean failedCheck = false;
        for (Integer status : mDlStatus.values()) {
            // A running download postpones the decision, so only the last listener to finish
            // reaches the failure check.
            if (status == 1) {
                // まだダウンロード中のものがある場合、処理を行わない
                return;
            }
            if (status == 3) {
                // 失敗を検知
                failedCheck = true;
            }
        }
        // ダウンロードが全て終了している場合
        if (failedCheck) {
            // ダウンロード失敗の場合、スキップ表示にする
            mPercent = -2;
        }
    }

    /**
     * ダウンロード完了
     */
    private void complete() {
        // Sets the final state explicitly because the tween may have stopped short of full width,
        // then hides after two seconds through mHandler.
        mRatio.setText("100%");
        mMessage.setText("COMPLETE!");

        ViewGroup.LayoutParams barBlueParams = mBarBlue.getLayoutParams();
        barBlueParams.width = mMaxWidth;
        mBarBlue.setLayoutParams(barBlueParams);
        ViewGroup.LayoutParams barFlagParams = mBarFlag.getLayoutParams();
        barFlagParams.width = mMaxWidth;
        mBarFlag.setLayoutParams(barFlagParams);

        mComplete.setVisibility(View.VISIBLE);
        // If the fragment is paused when this runs, hide returns early and onResume closes the
        // dialog instead.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        }, 2000);
    }

    // デバッグ用アニメーション
    private void debugAnimator() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mPercent = value;
            }
        });
        animator.setDuration(10000);
        animator.start();
    }

    // ダウンロードしたデータの削除
    private void deleteRecursive(File file) {
        // Deletes depth-first, removing a directory's children before the directory itself,
        // because File.delete does not remove a non-empty directory.
        if (!file.exists()) {
            return;
        }

        if (file.isFile()) {
            file.delete();
        }

        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteRecursive(child);
            }
            file.delete();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateDialog, so the dialog exists and its window can be stretched to fill
        // the screen.
        Dialog dialog = getDialog();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(layoutParams);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Casts the host to MainActivity, so this dialog only works inside that activity.
        final MainActivity activity = (MainActivity) getActivity();

        PageViewLogger.logPageView(activity, "2080481666");

        Bundle args = getArguments();
        Parcelable[] downloaderArray = args.getParcelableArray("dl");
        mDownloads = new PackDownloader[downloaderArray.length];
        // A non-PackDownloader entry leaves a null slot and requests dismissal; every later loop
        // skips null slots.
        for (int i = 0; i < downloaderArray.length; i++) {
            if (downloaderArray[i] instanceof PackDownloader) {
                mDownloads[i] = (PackDownloader) downloaderArray[i];
            } else {
                dismiss();
            }
        }
        mIsPreDownload = args.getBoolean("pre");

        Dialog dialog = new Dialog(activity);
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    // The back key closes the dialog directly, recording its time so the close log
                    // takes the back-key form.
                    case KeyEvent.KEYCODE_BACK:
                        mLoggerTimeToBackKeyTap = System.currentTimeMillis() - mLoggerTimeStart;
                        sendLoggerDownloadClose();
                        dismiss();
                        return true;
                }
                return false;
            }
        });
        // requestFeature has to come before setContentView, which the window requires.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setDimAmount(0.1F);
        dialog.setContentView(R.layout.download_file_dialogfragment);
        dialog.setCanceledOnTouchOutside(false);

        // Converts the bar bounds from dp to pixels for the width formula in animation.
        mMaxWidth = UiUtils.dpToPx(249, activity);
        mMinWidth = UiUtils.dpToPx(42, activity);
        mBarBlue = dialog.findViewById(R.id.download_file_dialog_bar_blue);
        mBarFlag = dialog.findViewById(R.id.download_file_dialog_bar_flag);
        mRatio = (TextView) dialog.findViewById(R.id.download_file_dialog_ratio);
        mMessage = (TextView) dialog.findViewById(R.id.message);
        mCancel = dialog.findViewById(R.id.download_file_dialog_cancel);
        mComplete = dialog.findViewById(R.id.download_file_dialog_complete);

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Downloads are cancelled only when not pre-downloading; in both cases the tap
                // time is logged and the dialog closes.
                if (!mIsPreDownload) {
                    for (PackDownloader download : mDownloads) {
                        if (download != null) {
                            download.cancelAll();
                            // After cancelAll, a beacon download that still reports not cancelled
                            // gets a skip event with its content id.
                            if ("beacon".equals(download.region) && !download.isCancelled() && activity != null) {
                                if (mIsPreDownload) {
                                    LogHelper.logTopEventParams(activity.getApplicationContext(), "BeaconSet", "dwbkskp", download.contentId);
                                } else {
                                    LogHelper.logTopEventParams(activity.getApplicationContext(), "BeaconSet", "dwfrskp", download.contentId);
                                }
                            }
                        }
                    }
                }
                mLoggerTimeToSkipButtonTap = System.currentTimeMillis() - mLoggerTimeStart;
                sendLoggerDownloadClose();
                dismiss();
            }
        });

        // アニメーション実行
        animation();

        // ダウンロード処理中
        for (final PackDownloader download : mDownloads) {
            // Null slots are skipped, so mPercents and mDlStatus hold only real downloaders and
            // the average divides by their count.
            if (download == null) {
                continue;
            }
            mPercents.put(download, 0f);
            // The running status is registered before start, so checkFinish sees this download as
            // unfinished until a listener changes it.
            mDlStatus.put(download, 1);
            download.start(activity, new DownloadListener() {
                @Override
                public void onProgress(float percent) {
                    // Replaces this downloader's share and recomputes the total from all entries,
                    // so repeated reports never add up twice.
                    mPercents.put(download, percent);
                    float target = 0;
                    for (float value : mPercents.values()) {
                        target+=value;
                    }
                    mPercent = target;
                }

                @Override
                public void onComplete() {
                    // Forces 100 so each finished download contributes its full share, even if its
                    // last onProgress was lower.
                    mPercents.put(download, 100f);
                    mDlStatus.put(download, 2);
                    // The status must be written before checkFinish so this download counts as
                    // finished.
                    checkFinish();

                    if (download != null && "beacon".equals(download.region) && activity != null) {
                        download.cancel();
                        if (mIsPreDownload) {
                            LogHelper.logTopEventParams(activity.getApplicationContext(), "BeaconSet", "dwbkscc", download.contentId);
                        } else {
                            LogHelper.logTopEventParams(activity.getApplicationContext(), "BeaconSet", "dwfrscc", download.contentId);
                        }
                    }
                }

                @Override
                public void onFailure() {
                    // On a failure the cancel button appears at once rather than waiting for the
                    // stall check.
                    showCancelButton();
                    mDlStatus.put(download, 3);
                    checkFinish();

                    if (download != null && "beacon".equals(download.region) && activity != null) {
                        if (mIsPreDownload) {
                            LogHelper.logTopEventParams(activity.getApplicationContext(), "BeaconSet", "dwbkerr", download.contentId);
                        } else {
                            LogHelper.logTopEventParams(activity.getApplicationContext(), "BeaconSet", "dwfrerr", download.contentId);
                        }
                    }
                }
            });
        }

        // 広告ファイル削除
        removeOldAds();
        // 広告(トップ)ファイル削除
        removeOldInfoAds();
        // ビーコンファイル削除
        removeOldBeacons();

        // 事前ダウンロードの場合はダイアログを閉じる
        if (mIsPreDownload) {
            // A pre-download closes the dialog right after starting the downloads and cleaning old
            // files, so nothing stays on screen.
            dismissAllowingStateLoss();
        }

        // 開始時刻を記録
        mLoggerTimeStart = System.currentTimeMillis();

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reports RESULT_OK to the target fragment on every dismissal, whether completed, skipped,
        // cancelled or closed by the back key.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
        super.onDismiss(dialog);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops both timers while paused; onResume posts them again.
        mIsBackground = true;
        mHandler.removeCallbacks(mCheckProgressRunnable);
        mHandler.removeCallbacks(mLongTimeProgressRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsBackground = false;
        // Both checks restart from the resume time, so the stall check compares after five seconds
        // and the long-time check counts 15 seconds from now.
        mHandler.postDelayed(mCheckProgressRunnable, CHECK_INTERVAL);
        mHandler.postDelayed(mLongTimeProgressRunnable, LONG_TIME_PROGRESS);

        if (mDlStatus != null) {
            // Only running entries block closing, so finished downloads close the dialog here even
            // with failures, including one whose hide was skipped while paused; an empty map
            // closes it at once.
            boolean complete = true;
            for (Integer status : mDlStatus.values()) {
                if (status == 1) {
                    complete = false;
                    break;
                }
            }
            if (complete) {
                hide();
            }
        }
    }

    // ファイルデータ(広告)のお掃除
    private void removeOldAds() {

        // Maps each service directory under the ad cache to its entries by file name; whatever is
        // left after the protection step is deleted.
        final HashMap<String, HashMap<String, File>> list = new HashMap<>();
        final ArrayList<String> allowList = new ArrayList<>();

        final File directory = new File(AdCache.getAdCachePath(getActivity()));

        if (!directory.exists()) {
            return;
        }

        File[] fsDirectory = directory.listFiles();
        for(File fDir: fsDirectory) {
            if(fDir.isDirectory()) {
                String directoryName = fDir.getName();
                list.put(directoryName, new HashMap<String, File>());
                for(File file: fDir.listFiles()) {
                    list.get(directoryName).put(file.getName(), file);
                }
            }
        }

        // A download protects files only if its serviceId directory already holds a contentId
        // entry; that entry leaves the deletion map and the directory joins the keep list. For
        // example, with s1 holding c1 and c2 and a download for s1/c1, c2 is deleted and s1 kept.
        for (PackDownloader download : mDownloads) {
            if (download != null && "adv".equals(download.region)) {
                if (list.containsKey(download.serviceId) && list.get(download.serviceId).containsKey(download.contentId)) {
                    list.get(download.serviceId).remove(download.contentId);
                    allowList.add(download.serviceId);
                }
            }
        }

        // Clears leftover entries before the top-level pass, so unprotected service directories
        // are emptied first.
        for (HashMap<String, File> fileList: list.values()) {
            for (File file: fileList.values()) {
                deleteRecursive(file);
            }
        }

        // Deletes each top-level entry not on the keep list with File.delete, which removes stray
        // plain files and only succeeds on directories the previous pass emptied.
        for(File file: fsDirectory) {
            if(!allowList.contains(file.getName())) {
                file.delete();
            }
        }

    }

    // ファイルデータ(ビーコン)のお掃除
    private void removeOldBeacons() {

        final HashMap<String, HashMap<String, File>> list = new HashMap<>();
        final ArrayList<String> allowList = new ArrayList<>();

        // Same scan as removeOldAds, on the beacon directory and for downloads of region "beacon".
        final File directory = new File(BeaconPaths.getBeaconDirectory(getActivity()));

        if (!directory.exists()) {
            return;
        }

        File[] fsDirectory = directory.listFiles();
        for(File fDir: fsDirectory) {
            if(fDir.isDirectory()) {
                String directoryName = fDir.getName();
                list.put(directoryName, new HashMap<String, File>());
                for(File file: fDir.listFiles()) {
                    list.get(directoryName).put(file.getName(), file);
                }
            }
        }

        for (PackDownloader download : mDownloads) {
            if (download != null && "beacon".equals(download.region)) {
                if (list.containsKey(download.serviceId) && list.get(download.serviceId).containsKey(download.contentId)) {
                    list.get(download.serviceId).remove(download.contentId);
                    allowList.add(download.serviceId);
                }
            }
        }

        // Without a beacon configuration the method returns before deleting anything, including
        // entries the download check left unprotected.
        BeaconConfig config = AppInfo.API.getBeacon();
        if (config == null) {
            return;
        }

        // Each configured beacon keeps its product directory and, when present, its content entry;
        // other entries in that directory are still deleted.
        for(BeaconDetail beaconDetail: config.details) {
            if (list.containsKey(beaconDetail.productId)) {
                if (list.get(beaconDetail.productId).containsKey(beaconDetail.contentId)) {
                    list.get(beaconDetail.productId).remove(beaconDetail.contentId);
                }
                allowList.add(beaconDetail.productId);
            }
        }

        for (HashMap<String, File> fileList: list.values()) {
            for (File file: fileList.values()) {
                deleteRecursive(file);
            }
        }

        for(File file: fsDirectory) {
            if(!allowList.contains(file.getName())) {
                file.delete();
            }
        }
    }

    // ファイルデータ(広告(トップ))のお掃除
    private void removeOldInfoAds() {

        // Same cleanup as removeOldAds, applied to the top-ad cache and to downloads of region
        // "info_ad".
        final Map<String, Map<String, File>> list = new HashMap<>();
        final List<String> allowList = new ArrayList<>();

        final File directory = new File(InfoAdCache.getInfoAdCachePath(getActivity()));

        if (!directory.exists()) {
            return;
        }

        File[] fsDirectory = directory.listFiles();
        for(File fDir: fsDirectory) {
            if(fDir.isDirectory()) {
                String directoryName = fDir.getName();
                final Map<String, File> files = new HashMap<>();
                for(File file: fDir.listFiles()) {
                    files.put(file.getName(), file);
                }
                list.put(directoryName, files);
            }
        }

        for (PackDownloader download : mDownloads) {
            if (download != null && "info_ad".equals(download.region)) {
                if (list.containsKey(download.serviceId) && list.get(download.serviceId).containsKey(download.contentId)) {
                    list.get(download.serviceId).remove(download.contentId);
                    allowList.add(download.serviceId);
                }
            }
        }

        for (Map<String, File> fileList: list.values()) {
            for (File file: fileList.values()) {
                deleteRecursive(file);
            }
        }

        for(File file: fsDirectory) {
            if(!allowList.contains(file.getName())) {
                file.delete();
            }
        }

    }

    // ダウンロード終了時ログ
    private void sendLoggerDownloadClose() {
        // Measures the time to close, then sends exactly one of four parameter sets in priority
        // order: back key, skip tap, skip shown, then none; each set adds only timings that were
        // recorded.
        mLoggerTimeToDownloadStop = System.currentTimeMillis() - mLoggerTimeStart;

        final MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            if (mLoggerTimeToBackKeyTap != LOGGER_EMPTY) {
                // バックキーで終了
                LogHelper.logTopEventParams(activity.getApplicationContext(),
                        "InitDl",
                        "tm2dlstp", mLoggerTimeToDownloadStop + "",
                        "dlprog", mLoggerProgressPercentage + "",
                        "tm2bktp", mLoggerTimeToBackKeyTap + "");
            } else if (mLoggerTimeToSkipButtonTap != LOGGER_EMPTY) {
                // スキップボタンタップで終了
                LogHelper.logTopEventParams(activity.getApplicationContext(),
                        "InitDl",
                        "tm2dlstp", mLoggerTimeToDownloadStop + "",
                        "dlprog", mLoggerProgressPercentage + "",
                        "tm2skpsh", mLoggerTimeToSkipButtonShow + "",
                        "tm2skptp", mLoggerTimeToSkipButtonTap + "");
            } else if (mLoggerTimeToSkipButtonShow != LOGGER_EMPTY) {
                // スキップボタン表示時に終了
                LogHelper.logTopEventParams(activity.getApplicationContext(),
                        "InitDl",
                        "tm2dlstp", mLoggerTimeToDownloadStop + "",
                        "dlprog", mLoggerProgressPercentage + "",
                        "tm2skpsh", mLoggerTimeToSkipButtonShow + "");
            } else {
                // 何もせずに終了
                LogHelper.logTopEventParams(activity.getApplicationContext(),
                        "InitDl",
                        "tm2dlstp", mLoggerTimeToDownloadStop + "",
                        "dlprog", mLoggerProgressPercentage + "");
            }
        }
    }

    private void hide() {
        // Closing is deferred while paused, because onResume calls hide again once no download is
        // running.
        if (mIsBackground) {
            return;
        }
        // Logs before dismissing, since onDismiss sends no log of its own.
        sendLoggerDownloadClose();
        dismissAllowingStateLoss();
    }

    private void showCancelButton() {
        mCancel.setVisibility(View.VISIBLE);
        // Keeps only the first time the button was shown; later calls from the stall, long-time or
        // failure paths only make it visible.
        if (mLoggerTimeToSkipButtonShow == LOGGER_EMPTY) {
            mLoggerTimeToSkipButtonShow = System.currentTimeMillis() - mLoggerTimeStart;
        }
    }
}
