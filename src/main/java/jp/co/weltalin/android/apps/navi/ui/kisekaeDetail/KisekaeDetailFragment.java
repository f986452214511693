/*
 * Shows the detail screen for one kisekae package and lets the user preview its voice, set it,
 * download or update it, unset it, or share it. onCreateView sets up ad tracking and inflates the
 * layout. onResume then binds every view, fills in the package text and the sub-package list, and
 * derives a DisplayStatus from install state, icon type and update need, which chooses which
 * layout sections are shown. Button presses arrive in onClickAnimationEnd. Setting goes through
 * confirmSetup and canSetKisekae, which may open a download dialog whose result comes back to
 * onActivityResult under request code 303. The voice preview keeps one MediaPlayer in a field and
 * switches navigation TTS off while it plays.
 */
package jp.co.weltalin.android.apps.navi.ui.kisekaeDetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ad.AdLogger;
import jp.co.weltalin.android.apps.navi.ad.tracking.AdEventTracker;
import jp.co.weltalin.android.apps.navi.ad.tracking.AdTrackingUtil;
import jp.co.weltalin.android.apps.navi.connection.specific.AppInfo;
import jp.co.weltalin.android.apps.navi.domain.model.IconType;
import jp.co.weltalin.android.apps.navi.download.kisekae.KisekaeAppInfo;
import jp.co.weltalin.android.apps.navi.download.kisekae.KisekaeInfo;
import jp.co.weltalin.android.apps.navi.download.kisekae.KisekaeInstallChecker;
import jp.co.weltalin.android.apps.navi.download.kisekae.KisekaeMainPackage;
import jp.co.weltalin.android.apps.navi.download.kisekae.KisekaeStatus;
import jp.co.weltalin.android.apps.navi.download.kisekae.KisekaeSubPackage;
import jp.co.weltalin.android.apps.navi.engine.NaviEngineHelper;
import jp.co.weltalin.android.apps.navi.engine.NaviEngineSettings;
import jp.co.weltalin.android.apps.navi.settings.AppSettings;
import jp.co.weltalin.android.apps.navi.ui.BaseFragment;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.dialog.TwitterNotInstalledDialogFragment;
import jp.co.weltalin.android.apps.navi.ui.view.PressAnimationButton;
import jp.co.weltalin.android.apps.navi.utility.ErrorLogger;
import jp.co.weltalin.android.apps.navi.utility.StorageUtil;

import org.json.JSONObject;

public class KisekaeDetailFragment
        extends BaseFragment
        implements View.OnClickListener, PressAnimationButton.OnClickAnimationEndListener {

    /**
     * Minimum free space on the data partition, in MiB, needed before a required download may
     * proceed; canSetKisekae compares the free byte count, converted to MiB, against it.
     */
    private static long minFreeSpaceMb = 150;

    /**
     * Inflated in onCreateView; onResume looks up every child view from it, so all view fields
     * below stay null until the first onResume.
     */
    private View rootView;
    private ImageView playingIcon;
    /**
     * Only one of these two containers is visible at a time; updateOrientationLayout switches
     * between them based on the current orientation.
     */
    private FrameLayout landscapeContainer;
    private FrameLayout portraitContainer;
    private TextView titleText;
    private TextView appNameText;
    private TextView versionText;
    private TextView statusText;
    private TextView descriptionText;
    /**
     * Each play button has a playing icon that replaces it while a preview runs;
     * startVoicePlayback and stopVoicePlayback change both pairs together.
     */
    private PressAnimationButton voiceButton;
    private ImageView playingIconAlt;
    private PressAnimationButton voiceButtonAlt;

    private PressAnimationButton twitterButton;
    private PressAnimationButton unsetButton;
    private PressAnimationButton updateButton;

    private PressAnimationButton setButton;

    private LinearLayout bottomLayout;

    private LinearLayout updateLayout;

    private LinearLayout setLayout;
    private LinearLayout unsetLayout;
    private LinearLayout twitterLayout;

    /**
     * Non-null only while a preview is playing; stopVoicePlayback releases it and sets it back to
     * null.
     */
    private MediaPlayer voicePlayer;
    /**
     * Stays null unless MainActivity supplied ad parameters in onCreateView, so every logging call
     * checks it first.
     */
    private AdEventTracker adTracker = null;
    private PressAnimationButton setVoiceButton = null;
    private ListView listView = null;
    private KisekaeInfo kisekaeInfo;
    private KisekaeMainPackage kisekaeMainPackage;
    /**
     * OS-supported sub-packages collected by populateList; showSetState applies the first of them
     * when the current icon type is not the kisekae icon.
     */
    private ArrayList<KisekaeSubPackage> subPackages;

    /**
     * Reads the orientation from the current configuration; any orientation other than portrait
     * counts as landscape here.
     */
    private void updateOrientationLayout() {
        if (getMainActivity() == null) {
            return;
        }
        int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Hide landscape layout
            portraitContainer.setVisibility(View.VISIBLE);
            landscapeContainer.setVisibility(View.GONE);
        } else {
            // Hide portrait layout
            portraitContainer.setVisibility(View.GONE);
            landscapeContainer.setVisibility(View.VISIBLE);
        }
    }

    private void goBackToMain() {
        if (getMainActivity() != null) {
            getMainActivity().goBack();
        }
    }

    /**
     * Undoes startVoicePlayback: it restores TTS, releases the player and brings the play buttons
     * back. It is called from onStop, from the player's own listeners and before most button
     * actions.
     */
    private void stopVoicePlayback() {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            YNNaviWrapper naviWrapper =
                    YNNaviWrapper
                            .getInstance(mainActivity, NaviEngineSettings.getInstance());
            if (naviWrapper != null) {
                // TTS is restored from the saved setting on every call, even when no preview is
                // playing.
                naviWrapper.setTtsEnabled(AppSettings.INSTANCE.isTtsEnabled());
            }
        }
        if (voicePlayer != null) {
            // The player is stopped, reset and then released; nulling the field afterwards means a
            // second call skips this block instead of touching a released player.
            voicePlayer.stop();
            voicePlayer.reset();
            voicePlayer.release();
            voicePlayer = null;
            voiceButton.setVisibility(View.VISIBLE);
            playingIcon.setVisibility(View.GONE);
            voiceButtonAlt.setVisibility(View.VISIBLE);
            playingIconAlt.setVisibility(View.GONE);
        }
    }

    /**
     * Runs its checks in order and stops at the first failure: app version, login, available
     * kisekae info, free space (only when a download is needed), then pending update. Each failing
     * check except missing info shows a status or a login screen and returns false. A pending
     * update starts the download and also returns false. True means the kisekae can be set right
     * away.
     */
    public boolean canSetKisekae(MainActivity mainActivity) {


        if (!mainActivity.isAppVersionSupported()) {
            mainActivity.showKisekaeStatus(KisekaeStatus.NEED_UPDATE);
            return false;
        }

        if (!mainActivity.isLoggedIn()) {
            mainActivity.showLogin();
            return false;
        }

        KisekaeAppInfo kisekaeApi = AppInfo.API.getAppInfoKisekae();
        if (kisekaeApi == null || kisekaeApi.getMainPackage() == null) {
            return false;
        }

        boolean needsDownload = mainActivity.needsDownload(mainActivity.getOsVersion(), kisekaeApi.getMainPackage());
        if (needsDownload) {
            long freeSpaceByte =
                    StorageUtil.getAvailableBytes(Environment.getDataDirectory().getPath());
            // A negative byte count is treated as unknown, and the space check is skipped.
            if (freeSpaceByte >= 0) {
                // Example: 157,286,400 bytes / 1024 / 1024 = 150 MiB, which is not below 150, so
                // the check passes; 104,857,600 bytes gives 100 MiB and shows
                // SHORTAGE_OF_FREE_SPACE.
                long hitoMainfreeSpaceMb = freeSpaceByte / 1024 / 1024;
                if (0 <= hitoMainfreeSpaceMb
                        && hitoMainfreeSpaceMb < minFreeSpaceMb) {
                    mainActivity.showKisekaeStatus(KisekaeStatus.SHORTAGE_OF_FREE_SPACE);
                    return false;
                }
            }
        }
        // Setting waits for the update: the download dialog opens and the caller gets false;
        // completion is handled in onActivityResult.
        if (mainActivity.needsKisekaeUpdate()) {
            startDownload();
            return false;
        }
        return true;
    }

    /**
     * Until the user has chosen not to see it again, shows a notice dialog and returns false; once
     * skipped, returns canSetKisekae directly.
     */
    private boolean confirmSetup() {

        // ダイアログを出して理解発言
        MainActivity mainActivity = getMainActivity();
        KisekaeAppInfo kisekaeApi = AppInfo.API.getAppInfoKisekae();
        if (mainActivity == null || kisekaeApi == null) {
            return false;
        }

        if (!AppSettings.INSTANCE
                .isKisekaeSetConfirmSkipped()) {
            AlertDialog.Builder rideNotice = new AlertDialog.Builder(mainActivity);
            rideNotice.setTitle(R.string.kisekae_set_dialog_title);
            rideNotice.setMessage(R.string.kisekae_set_dialog_body);
            rideNotice
                    .setNegativeButton(R.string.notagain, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Choosing not-again stores the skip flag so later calls bypass the
                            // dialog, then runs the same check at once and switches to the set
                            // state if it passes.
                            MainActivity mainActivity = getMainActivity();
                            if (mainActivity != null) {
                                AppSettings.INSTANCE
                                        .setKisekaeSetConfirmSkipped(true);
                                if (canSetKisekae(mainActivity)) {
                                    applyDisplayStatus(DisplayStatus.KISEKAE_SET);
                                }
                            }
                        }
                    });
            // OK only dismisses the dialog; nothing is set, and because the skip flag is unchanged
            // the dialog appears again on the next attempt.
            rideNotice.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            rideNotice.show();
            // False here means the dialog is showing; any set that follows happens inside the
            // dialog callback, not in the caller.
            return false;
        }
        return canSetKisekae(mainActivity);
    }

    /**
     * Swaps both play buttons for their playing icons, turns TTS off and plays the raw voice
     * resource through a new MediaPlayer held in voicePlayer.
     */
    private void startVoicePlayback() {
        voiceButton.setVisibility(View.GONE);
        playingIcon.setVisibility(View.VISIBLE);
        voiceButtonAlt.setVisibility(View.GONE);
        playingIconAlt.setVisibility(View.VISIBLE);

        if (getMainActivity() != null) {
            //TTSを無効にする
            YNNaviWrapper naviWrapper = jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper
                    .getInstance(getMainActivity(), NaviEngineSettings.getInstance());
            if (naviWrapper != null) {
                // TTS is switched off so navigation speech does not overlap the preview;
                // stopVoicePlayback turns it back on from the saved setting.
                naviWrapper.setTtsEnabled(false);
            }

            voicePlayer =
                    MediaPlayer.create(getMainActivity().getApplicationContext(), R.raw.idcad);
            voicePlayer.start();
            // Error and completion both lead to stopVoicePlayback. Returning false from onError
            // makes MediaPlayer call the completion listener too, so teardown can run twice; the
            // second run skips the player because the field is already null.
            voicePlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    stopVoicePlayback();
                    return false;
                }
            });

            voicePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopVoicePlayback();
                }
            });

        }
    }

    /**
     * Used for the three non-set states. It first resets the shared sections, then the switch sets
     * the update button text, the description and whether unset is shown. applyDisplayStatus never
     * passes KISEKAE_SET here, and that case only gets the shared reset.
     */
    private void showStatusLayout(DisplayStatus status) {
        setVoiceButton.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        setButton.setVisibility(View.GONE);
        unsetLayout.setVisibility(View.GONE);
        twitterLayout.setVisibility(View.GONE);
        // statusText is hidden above and shown again here, so it ends up visible in every case.
        statusText.setVisibility(View.VISIBLE);
        setLayout.setVisibility(View.VISIBLE);
        updateButton.setVisibility(View.VISIBLE);
        updateLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        switch (status) {
            case KISEKAE_NOT_SET:
                updateButton.setText(R.string.download);
                unsetButton.setVisibility(View.GONE);
                descriptionText.setText(R.string.kisekae_not_yet_update);
                break;
            case KISEKAE_SET:
                break;
            case KISEKAE_NOT_SET_NEED_UPDATE:
                updateButton.setText(R.string.kisekae_update_and_set);
                unsetButton.setVisibility(View.GONE);
                descriptionText.setText(R.string.kisekae_new_version);
                break;
            case KISEKAE_SET_NEED_UPDATE:
                updateButton.setText(R.string.menu_update);
                unsetButton.setVisibility(View.VISIBLE);
                descriptionText.setText(R.string.kisekae_update_needed);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the set layout and then applies the kisekae through MainActivity; the view changes
     * happen even when there is no activity.
     */
    private void showSetState() {
        setVoiceButton.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        updateButton.setVisibility(View.GONE);
        updateLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        setButton.setVisibility(View.VISIBLE);
        setLayout.setVisibility(View.VISIBLE);
        twitterLayout.setVisibility(View.VISIBLE);
        unsetLayout.setVisibility(View.VISIBLE);
        unsetButton.setVisibility(View.VISIBLE);

        if (getMainActivity() == null) {
            return;
        }
        // With the standard icon, the first supported sub-package from populateList is applied.
        // With the kisekae icon already active, the sub-package is looked up by the saved
        // setting's package id instead.
        if (AppSettings.INSTANCE.getIconType() != IconType.KISEKAE_ICON) {
            if (subPackages != null && subPackages.size() > 0 && subPackages.get(0) != null) {
                KisekaeSubPackage currCharacterPackage = subPackages.get(0);
                getMainActivity()
                        .applyKisekae(kisekaeInfo, kisekaeMainPackage, currCharacterPackage);
            }
        } else {
            KisekaeSetting myKisekaeInfo =
                    AppSettings.INSTANCE.getKisekaeSetting();
            KisekaeAppInfo kisekaeApi = AppInfo.API.getAppInfoKisekae();
            if (kisekaeApi != null && myKisekaeInfo != null) {
                KisekaeSubPackage currCharcterPackage =
                        kisekaeApi
                                .getSubPackage(myKisekaeInfo.getPackageId());

                getMainActivity().applyKisekae(kisekaeInfo, kisekaeMainPackage, currCharcterPackage);
            }
        }
    }

    /**
     * Asks for confirmation before removing the kisekae; doing nothing when there is no activity
     * avoids building a dialog without a context.
     */
    private void showUnsetDialog() {
        final MainActivity mainActivity = getMainActivity();

        if (mainActivity == null) {
            return;
        }
        AlertDialog.Builder newNoticeBuilder = new AlertDialog.Builder(mainActivity);
        newNoticeBuilder.setTitle(getString(R.string.confirm_unset_kisekae_title));
        newNoticeBuilder.setMessage(getString(R.string.confirm_unset_kisekae_body));
        newNoticeBuilder
                .setNegativeButton(getString(R.string.yes_uc), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // 通常描画へ遷移
                        mainActivity.unsetKisekae();
                        mainActivity.changeFragment(UIFragmentManager.UIFragmentType.NORMAL_DRIVE);
                    }
                });
        newNoticeBuilder.setPositiveButton(getText(R.string.no_uc), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        newNoticeBuilder.show();
    }

    /**
     * Builds the share dialog with an empty argument bundle; the share button adds it through the
     * fragment manager.
     */
    private TwitterNotInstalledDialogFragment createTwitterFragment() {
        TwitterNotInstalledDialogFragment shareTwitterDialogFragment = new TwitterNotInstalledDialogFragment();
        Bundle args = new Bundle();
        shareTwitterDialogFragment.setArguments(args);
        return shareTwitterDialogFragment;
    }

    /**
     * Collects every missing, OS-supported package into a map and hands it to the download dialog.
     * It returns false when the activity, the kisekae info, the package under the imas key, the
     * main package or the sub-package list is missing. Otherwise it returns true, even when
     * nothing needs downloading.
     */
    private boolean startDownload() {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity == null) {
            return false;
        }

        KisekaeAppInfo kisekaeApi = AppInfo.API.getAppInfoKisekae();
        if (kisekaeApi == null) {
            return false;
        }
        if (kisekaeApi.findPackageByKey("imas") == null) {
            return false;
        }

        // ダウンロードする差分ファイルを洗い出す
        HashMap<String, KisekaeDownloadItem> doDownloadList = new HashMap<String, KisekaeDownloadItem>();

        if (kisekaeApi.getMainPackage() == null) {
            return false;
        }
        KisekaeMainPackage currentKisekaeMainPkg = kisekaeApi.getMainPackage();
        if (currentKisekaeMainPkg == null) {
            return false;
        }
        KisekaeDownloadItem mainDownloadItem =
                new KisekaeDownloadItem(currentKisekaeMainPkg);

        // The main package is queued only when its file is not found and its OS range includes the
        // current OS version.
        if (!KisekaeFileUtil.exists(mainActivity.getApplicationContext(),
                kisekaeMainPackage.directory, kisekaeMainPackage.fileName)) {
            boolean isTargetOs = currentKisekaeMainPkg.isSupported(mainActivity.getOsVersion());
            if (isTargetOs) {
                // Keys are directory plus "/" plus fileName, so packages sharing a path become a
                // single entry; for example, directory a with file b.zip becomes key a/b.zip.
                doDownloadList.put(
                        currentKisekaeMainPkg.directory + "/" + currentKisekaeMainPkg.fileName,
                        mainDownloadItem);
            }
        }
        ArrayList<KisekaeSubPackage> subPkgList = kisekaeApi.getSubPackages();
        if (subPkgList == null) {
            return false;
        }
        // Each sub-package is queued only when it is not yet downloaded and supports the current
        // OS version.
        for (KisekaeSubPackage installSubPkg : subPkgList) {
            KisekaeDownloadItem kisekaeDownloadItem = new KisekaeDownloadItem(installSubPkg);
            boolean isInstalled = kisekaeDownloadItem.isDownloaded(mainActivity);
            if (!isInstalled) {
                if (installSubPkg.isSupported(mainActivity.getOsVersion())) {
                    doDownloadList
                            .put(installSubPkg.directory + "/" + installSubPkg.fileName,
                                    kisekaeDownloadItem);
                }
            }
        }

        try {
            //ダウンロード
            KisekaeDownloadDialogFragment downloadDialog = new KisekaeDownloadDialogFragment();
            Bundle args = new Bundle();

            // The map values become the parcelable array passed to the dialog; an empty array is
            // still passed when nothing is missing.
            args.putParcelableArray("", doDownloadList.values().toArray(
                    new KisekaeDownloadItem[0]));
            args.putBoolean("", false);
            downloadDialog.setArguments(args);
            // Request code 303 routes the dialog's result back to onActivityResult on this
            // fragment.
            downloadDialog.setTargetFragment(this, 303);
            FragmentManager fm = getFragmentManager();
            // commitAllowingStateLoss lets the dialog be added even after state has been saved; an
            // IllegalStateException from the transaction is logged instead of propagated.
            fm.beginTransaction()
                    .add(downloadDialog, "kisekae_download_dialog_fragment")
                    .commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            ErrorLogger.log(e);
        }
        return true;
    }

    /**
     * OPENING_SCREEN reaches the default branch and leaves the inflated layout as it is.
     */
    private void applyDisplayStatus(DisplayStatus nowDisplayStatus) {
        switch (nowDisplayStatus) {
            case KISEKAE_SET:
                showSetState();
                break;

            case KISEKAE_NOT_SET:
                showStatusLayout(DisplayStatus.KISEKAE_NOT_SET);
                break;

            case KISEKAE_SET_NEED_UPDATE:
                showStatusLayout(DisplayStatus.KISEKAE_SET_NEED_UPDATE);
                break;

            case KISEKAE_NOT_SET_NEED_UPDATE:
                showStatusLayout(DisplayStatus.KISEKAE_NOT_SET_NEED_UPDATE);
                break;

            default:
                break;
        }
    }

    /**
     * Maps state to a screen: OPENING_SCREEN when the activity or kisekae info is missing or
     * nothing is installed. Otherwise the kisekae icon gives KISEKAE_SET, or
     * KISEKAE_SET_NEED_UPDATE when an update is pending. The standard icon gives KISEKAE_NOT_SET,
     * or KISEKAE_NOT_SET_NEED_UPDATE.
     */
    private DisplayStatus getDisplayStatus() {
        MainActivity mainActivity = getMainActivity();

        KisekaeAppInfo kisekaeApi = AppInfo.API.getAppInfoKisekae();
        if (mainActivity == null || kisekaeApi == null) {
            return DisplayStatus.OPENING_SCREEN;
        }

        KisekaeMainPackage currentKisekaeMainPkg = kisekaeApi.getMainPackage();
        // The opening screen is chosen only when both checks fail; if either the sub-packages or
        // the main package are installed, the icon type decides.
        if (!KisekaeInstallChecker.areSubPackagesInstalled(mainActivity,
                kisekaeApi.getSubPackages())
                && !KisekaeInstallChecker.isMainPackageInstalled(mainActivity, currentKisekaeMainPkg)) {
            // サブパッケージもメインパッケージも未インストールの場合は起動画面
            return DisplayStatus.OPENING_SCREEN;
        }

        IconType nowIconType = AppSettings.INSTANCE.getIconType();
        boolean needUpdate = mainActivity.needsKisekaeUpdate();
        if (nowIconType == IconType.KISEKAE_ICON) {
            //きせかえアイコン
            if (!needUpdate) {
                return DisplayStatus.KISEKAE_SET;
            } else {
                return DisplayStatus.KISEKAE_SET_NEED_UPDATE;
            }
        } else { //標準アイコン
            if (!needUpdate) {
                return DisplayStatus.KISEKAE_NOT_SET;
            } else {
                return DisplayStatus.KISEKAE_NOT_SET_NEED_UPDATE;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Handles only the download dialog's result under request code 303; a missing activity,
        // kisekae info, intent or STATUS extra leaves the screen unchanged.
        if (requestCode == 303) {
            MainActivity activity = getMainActivity();
            KisekaeAppInfo kisekaeApi = AppInfo.API.getAppInfoKisekae();
            if (activity == null || kisekaeApi == null || intent == null) {
                return;
            }

            String status = intent.getStringExtra("STATUS");
            if (status == null) {
                return;
            } else if (status.equals("FAIL")) {
                activity.showKisekaeStatus(KisekaeStatus.DOWNLOAD_FAILED);
            } else {
                // Any non-null status other than FAIL counts as finished. The set state is shown
                // only if both the sub-packages and the main package now check as installed;
                // otherwise the screen stays as it is.
                KisekaeMainPackage mainPkg = kisekaeApi.getMainPackage();
                if (KisekaeInstallChecker.areSubPackagesInstalled(activity,
                        kisekaeApi.getSubPackages())) {
                    // ダウンロード完了
                    if (KisekaeInstallChecker.isMainPackageInstalled(activity, mainPkg)) { //インストール済み
                        // 着せかえ状態画面描画
                        applyDisplayStatus(DisplayStatus.KISEKAE_SET);
                    }
                }
            }
        }
    }

    /**
     * Screen states derived by getDisplayStatus; applyDisplayStatus maps each one except
     * OPENING_SCREEN to a layout.
     */
    public enum DisplayStatus {
        OPENING_SCREEN,
        KISEKAE_SET,
        KISEKAE_NOT_SET,
        KISEKAE_SET_NEED_UPDATE,
        KISEKAE_NOT_SET_NEED_UPDATE
    }

    @Override
    public void onClick(View v) {
        // Only the two playing icons use the plain click listener; tapping either one stops the
        // preview.
        switch (v.getId()) {

            case R.id.playing_box_icon:
            case R.id.playing_icon_azusa:
                stopVoicePlayback();
                break;

            default:
                break;
        }

    }

    @Override
    public void onClickAnimationEnd(View v) {
        MainActivity activity = getMainActivity();
        switch (v.getId()) {
            //バージョンアップボタン
            case R.id.updateState:

                stopVoicePlayback();
                // The status is read before setup so the logged label reflects the state the user
                // acted from: 2 for set with an update pending, 3 for not set with an update
                // pending, and no log otherwise.
                DisplayStatus nowStatus = getDisplayStatus();
                switch (nowStatus) {
                    case KISEKAE_SET_NEED_UPDATE:
                        if (adTracker != null) {
                            adTracker.logClick(
                                    "",
                                    "kisekaevoice", // category
                                    "set_btn", // action
                                    "2"); // label
                        }
                        break;
                    case KISEKAE_NOT_SET_NEED_UPDATE:
                        if (adTracker != null) {
                            adTracker.logClick(
                                    "",
                                    "kisekaevoice", // category
                                    "set_btn", // action
                                    "3"); // label
                        }
                        break;
                    default:
                        break;
                }
                // The set state is shown here only when setup passed at once; the dialog and
                // download paths finish the switch themselves.
                if (confirmSetup()) {
                    applyDisplayStatus(DisplayStatus.KISEKAE_SET);
                }
                break;

            //はずすボタン
            case R.id.unset:
                stopVoicePlayback();

                if (adTracker != null) {
                    adTracker.logClick(
                            "",
                            "kisekaevoice", //category
                            "unset_btn", //action
                            "");//label
                }

                showUnsetDialog();
                break;

            //つぶやくボタン
            case R.id.share_button:
                stopVoicePlayback();

                if (adTracker != null) {
                    adTracker.logClick(
                            "",
                            "kisekaevoice", //category
                            "twitter_btn", //action
                            "");//label
                }

                // Without an activity, the click is still logged but no dialog is added.
                if (activity == null) {
                    return;
                }
                final TwitterNotInstalledDialogFragment shareTwitterFragment =
                        createTwitterFragment();
                FragmentManager fmTwitter = getFragmentManager();
                fmTwitter.beginTransaction()
                        .add(shareTwitterFragment, "share_drive_twitter_no_install")
                        .commitAllowingStateLoss();
                break;
            //声を聞くボタン
            case R.id.play_voice_box:
            case R.id.play_voice_azusa:
                if (adTracker != null) {
                    adTracker.logClick(
                            "",
                            "kisekaevoice", //category
                            "voice_btn", //action
                            "");//label
                }
                // Playback starts without stopping a preview first; the playing icons replace both
                // play buttons.
                startVoicePlayback();
                break;

            //設定ボタン
            case R.id.set_button_ad:
                stopVoicePlayback();

                if (adTracker != null) {
                    adTracker.logClick(
                            "",
                            "kisekaevoice", //category
                            "set_btn", //action
                            "1");//label
                }

                if (confirmSetup()) {
                    applyDisplayStatus(DisplayStatus.KISEKAE_SET);
                }

                break;

            //設定ボタン2
            case R.id.set_button:
                if (adTracker != null) {
                    adTracker.logClick(
                            "",
                            "kisekaevoice", //category
                            "set_btn", //action
                            "4");//label
                }

                // This button opens the same unset confirmation as the unset button, logged under
                // set_btn with label 4.
                showUnsetDialog();
                break;

            default:
                break;

        }
    }

    /**
     * Ad tracking is set up only when a MainActivity is attached, and views are bound later in
     * onResume rather than here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (getMainActivity() != null) {
            NaviEngineHelper.prepare();

            JSONObject kisekaeJson = null;
            AdLogger
                    .sendScreenView(getMainActivity(), "");
            kisekaeJson = getMainActivity().getAdParameters();
            if (kisekaeJson != null) {
                // The tracker is created only when ad parameters exist; it is also handed to
                // MainActivity before the page view is logged.
                adTracker =
                        AdTrackingUtil.createTracker(
                                getMainActivity(),
                                "",
                                kisekaeJson);
                getMainActivity().setAdEventTracker(adTracker);
                adTracker.logPageView(
                        "",
                        AdTrackingUtil.buildPageParams(
                                "",
                                kisekaeJson),
                        AdTrackingUtil.buildLoginParams(
                                "",
                                getMainActivity().isLoggedIn()));
            }

        }
        rootView = inflater.inflate(R.layout.fragment_kisekae_detail, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Rebinds all views on each resume, fills in package text and the list, and then derives and
     * applies the display status. It must run before any method that touches the view fields.
     */
    @Override
    public void onResume() {
        super.onResume();
        Activity baseActivity = getMainActivity();
        appNameText = (TextView) rootView.findViewById(R.id.pkg_name);
        versionText = (TextView) rootView.findViewById(R.id.pkg_version);
        statusText = (TextView) rootView.findViewById(R.id.state_content);
        setVoiceButton = (PressAnimationButton) rootView.findViewById(R.id.set_button_ad);
        // Press buttons report through onClickAnimationEnd rather than through a plain click
        // listener.
        setVoiceButton.setOnClickAnimationEndListener(this);
        setVoiceButton.setStopClickAnimationEndEvent(true);

        setLayout = (LinearLayout) rootView.findViewById(R.id.set_state);

        setButton = (PressAnimationButton) rootView.findViewById(R.id.set_button);
        setButton.setOnClickAnimationEndListener(this);
        setButton.setStopClickAnimationEndEvent(true);

        unsetLayout = (LinearLayout) rootView.findViewById(R.id.or_btn);
        titleText = (TextView) rootView.findViewById(R.id.kisekae_package_content);

        twitterLayout = (LinearLayout) rootView.findViewById(R.id.share_twitter_layout);
        updateButton = (PressAnimationButton) rootView.findViewById(R.id.updateState);
        updateButton.setOnClickAnimationEndListener(this);
        updateButton.setStopClickAnimationEndEvent(true);

        updateLayout = (LinearLayout) rootView.findViewById(R.id.state);
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.bottom);

        descriptionText = (TextView) rootView.findViewById(R.id.updateContent);
        unsetButton = (PressAnimationButton) rootView.findViewById(R.id.unset);
        unsetButton.setOnClickAnimationEndListener(this);
        unsetButton.setStopClickAnimationEndEvent(true);
        twitterButton = (PressAnimationButton) rootView.findViewById(R.id.share_button);
        twitterButton.setOnClickAnimationEndListener(this);
        twitterButton.setStopClickAnimationEndEvent(true);

        // Package name, version and title are filled in only when the matching info exists;
        // otherwise the inflated text stays, and kisekaeInfo and kisekaeMainPackage keep their
        // previous values.
        KisekaeAppInfo kisekaeApi = AppInfo.API.getAppInfoKisekae();
        if (kisekaeApi != null && kisekaeApi.getKisekaeInfo() != null) {
            kisekaeInfo = kisekaeApi.getKisekaeInfo();
            appNameText.setText(kisekaeInfo.name);
            versionText.setText(kisekaeInfo.version);
            if (kisekaeApi.getMainPackage() != null) {
                kisekaeMainPackage = kisekaeApi.getMainPackage();
                titleText.setText(kisekaeMainPackage.title);
            }
        }
        listView = (ListView) rootView.findViewById(R.id.extra_kisekae_list);
        // The list is filled only with an activity and application context; populateList sets the
        // adapter on listView, so listView must be looked up first.
        if (baseActivity != null && baseActivity.getApplicationContext() != null) {
            KisekaeDetailAdapter detailAdapter =
                    new KisekaeDetailAdapter(baseActivity.getApplicationContext(),
                            R.layout.listlayout);
            populateList(detailAdapter);
        }
        voiceButton = (PressAnimationButton) rootView.findViewById(R.id.play_voice_box);
        voiceButton.setOnClickAnimationEndListener(this);
        voiceButton.setStopClickAnimationEndEvent(true);

        playingIcon = (ImageView) rootView.findViewById(R.id.playing_box_icon);
        playingIcon.setOnClickListener(this);

        portraitContainer = (FrameLayout) rootView.findViewById(R.id.header_container);

        voiceButtonAlt = (PressAnimationButton) rootView.findViewById(R.id.play_voice_azusa);
        voiceButtonAlt.setOnClickAnimationEndListener(this);
        voiceButtonAlt.setStopClickAnimationEndEvent(true);

        playingIconAlt = (ImageView) rootView.findViewById(R.id.playing_icon_azusa);
        playingIconAlt.setOnClickListener(this);

        landscapeContainer = (FrameLayout) rootView.findViewById(R.id.sidemenu);

        // Only landscape calls updateOrientationLayout; in portrait the containers keep the
        // visibility they were inflated with.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            updateOrientationLayout();
        }

        // The status is applied last because it changes visibility on views bound above.
        DisplayStatus nowDisplayStatus = getDisplayStatus();
        applyDisplayStatus(nowDisplayStatus);
    }

    @Override
    public void onStop() {
        // Stopping the preview here keeps audio from playing after the screen is gone and turns
        // TTS back on.
        stopVoicePlayback();
        super.onStop();
    }

    @Override
    public void onBackKey() {
        goBackToMain();
    }

    /**
     * Keeps only the sub-packages that support the current OS version, stores them in subPackages
     * and binds them to listView through the adapter, along with the kisekae info and main
     * package.
     */
    private void populateList(KisekaeDetailAdapter adapter) {
        // The list is replaced before any check, so when data is missing subPackages ends up empty
        // rather than stale, and showSetState's first branch then applies nothing.
        subPackages = new ArrayList<KisekaeSubPackage>();

        KisekaeAppInfo kisekaeApi = AppInfo.API.getAppInfoKisekae();
        if (getMainActivity() == null
                || kisekaeApi == null
                || kisekaeApi.getKisekaeInfo() == null
                || kisekaeApi.getSubPackages() == null
                || kisekaeApi.getMainPackage() == null) {
            return;
        }

        KisekaeInfo kisekaeInfo = kisekaeApi.getKisekaeInfo();
        ArrayList<KisekaeSubPackage> installedSubPackages =
                kisekaeApi.getSubPackages();
        KisekaeMainPackage currMainPackage =
                kisekaeApi.getMainPackage();
        for (KisekaeSubPackage subPackage : installedSubPackages) {
            if (subPackage.isSupported(getMainActivity().getOsVersion())) {
                subPackages.add(subPackage);
            }
        }
        adapter.setData(subPackages,
                getMainActivity(), kisekaeInfo, currMainPackage);
        listView.setAdapter(adapter);
    }
}
