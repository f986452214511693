/*
 * Loads notices on behalf of MainActivity, without any view of its own. It shows the update dialog
 * when update entries arrive while the fragment is started. resume() starts both loader fetches.
 * onFetchData stores the list in the activity, refreshes the notice menu item and notifies an
 * optional listener. mIsVisibleFragment is true from onStart until onStop and gates the dialog.
 */
package jp.co.weltalin.android.apps.navi.notificationCheck;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import notifications.NotificationListener;

import java.util.ArrayList;

import jp.co.weltalin.android.apps.navi.AbstractMainFragment;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.ui.menu.MenuView;

import notice2.NoticeLoader;
import notice2.NoticeListener;

import app.database.NotificationEntry;

public class NotificationCheckFragment extends AbstractMainFragment implements NoticeListener {
    private NotificationListener mListener = null;
    private boolean mIsVisibleFragment = false;

    /**
     * Does nothing while the fragment is not attached to a MainActivity, so resume() can be called
     * safely at any time.
     */
    private void fetchNotificationData() {
        MainActivity activity = getMainActivity();
        if (activity != null) {
            NoticeLoader noticeLoader = new NoticeLoader(activity);
            noticeLoader.setListener(this);
            noticeLoader.fetchAll();
            noticeLoader.fetchUpdates();
        }
    }

    @Override
    public void onFetchData(ArrayList<NotificationEntry> list) {
        MainActivity activity = getMainActivity();
        if (activity != null) {
            activity.setNoticeList(list);
            activity.refreshMenuItem(MenuView.MenuItem.NOTICE);
        }
        if (this.mListener != null) {
            this.mListener.onNotificationUpdate();
        }
    }

    @Override
    public void onFetchUpdateInfomationData(ArrayList<NotificationEntry> list) {
        // The tag equals UpdateCheckDialogFragment.TAG_UPDATE_CHECK. Finding an existing fragment
        // under it prevents a second dialog when updates are reported again. An empty or null
        // list, or a stopped fragment, shows nothing.
        if (list != null && list.size() != 0 && this.mIsVisibleFragment && getFragmentManager().findFragmentByTag("update_check_dialog_fragment") == null) {
            getFragmentManager().beginTransaction().add(new UpdateCheckDialogFragment(), "update_check_dialog_fragment").commit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        this.mIsVisibleFragment = true;
    }

    @Override
    public void onStop() {
        this.mIsVisibleFragment = false;
        super.onStop();
    }

    public void resume() {
        fetchNotificationData();
    }

    public void setListener(NotificationListener listener) {
        this.mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null leaves the fragment without a view. It only loads data and hosts the
        // dialog.
        return null;
    }
}
