/*
 * Screen for editing one saved route. It takes the route selected in MainActivity, builds a list
 * of config items from that route's fields, and writes the values back when the OK button's press
 * animation ends. onCreateView has to run first, because it creates the items and the adapter used
 * by onActivityResult, onItemClick and save. If there is no MainActivity or no selected route, it
 * returns the layout without any list. save copies each item's value into the route model, folds
 * the chosen weekdays into a bit mask and hands the route to NaviController. The delete dialog
 * removes the route through NaviController instead, and both paths return to the route selection
 * screen.
 */
package jp.co.weltalin.android.apps.navi.ui.myrouteDetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import beacon2.ActionLogger;
import beacon2.LogHelper;

import analytics.PageViewLogger;

import app.navi.history.NaviController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.model.MyRouteDataModel;
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleAppBar;
import jp.co.weltalin.android.apps.navi.ui.config.ChoiceItem;
import jp.co.weltalin.android.apps.navi.ui.config.ConfigItem;
import jp.co.weltalin.android.apps.navi.ui.config.ConfigItemAdapter;
import jp.co.weltalin.android.apps.navi.ui.config.FragmentSpec;
import jp.co.weltalin.android.apps.navi.ui.config.MultiChoiceItem;
import jp.co.weltalin.android.apps.navi.ui.config.RingtoneItem;
import jp.co.weltalin.android.apps.navi.ui.config.SwitchItem;
import jp.co.weltalin.android.apps.navi.ui.config.TextInputItem;
import jp.co.weltalin.android.apps.navi.ui.config.TextItem;
import jp.co.weltalin.android.apps.navi.ui.config.TimeItem;
import jp.co.weltalin.android.apps.navi.ui.config.ToggleItem;
import jp.co.weltalin.android.apps.navi.ui.view.PressAnimationButton;

import org.json.JSONObject;

public class MyRouteDetailFragment extends AbstractUIFragment implements AdapterView.OnItemClickListener, PressAnimationButton.OnClickAnimationEndListener {
    /**
     * Created near the end of onCreateView. It stays null when that method returns early.
     */
    ConfigItemAdapter mAdapter = null;

    /**
     * These editors are set in onCreateView from the route's current values, and save reads each
     * one back into the model.
     */
    private TextInputItem mRouteNameInput;
    private ToggleItem mAutoDisplayToggle;
    private TimeItem mStartTime;
    private MultiChoiceItem mRepeatCheckBox;
    private SwitchItem mAlarmToggle;
    private ChoiceItem<Integer> mAlarmTimeSelect;
    private RingtoneItem mAlarmType;

    /**
     * The same request code is handed to RingtoneItem and checked in onActivityResult, so the two
     * must stay equal.
     */
    private final int mRingtoneResultCode = 100;

    /**
     * The route being edited. It is taken from MainActivity in onCreateView and set back to null
     * after deletion, so a later save does nothing.
     */
    private MyRouteDataModel myroute = null;

    /**
     * 計測用ヘルパー
     */
    private ActionLogger mBeaconer = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return for the ringtone request is handled. Any other request code or
        // result is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == mRingtoneResultCode) {
            // アラーム音設定画面からの復帰
            Uri pickedUri = (Uri) data.getExtras().get(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // A picked URI is stored in its string form. When none comes back, an empty string is
            // stored instead.
            if (pickedUri != null) {
                mAlarmType.setValue(pickedUri.toString());
            } else {
                mAlarmType.setValue("");
            }
            // Redraws the list so the ringtone row shows the value just picked.
            mAdapter.notifyDataSetChanged();
            return;
        }
    }

    @Override
    public void onBackPressed() {

        MainActivity activity = getMainActivity();
        if (activity != null) {
            // Returns to the selection screen without calling save.
            activity.backToFragment(UIFragmentType.MYROUTE_SELECT);
        }

    }

    /**
     * ボタンのクリック時
     */
    @Override
    public void onClickAnimationEnd(View v) {

        MainActivity activity = getMainActivity();

        // Only the OK button is handled here. It is the PressAnimationButton that onCreateView
        // registers with this listener.
        switch (v.getId()) {
            case R.id.detail_ok_btn_layout:
                if (activity != null) {
                    // Saves before logging and navigating, so the route is stored even when no
                    // logger exists. Nothing happens at all if there is no MainActivity.
                    save();
                    if (mBeaconer != null) {
                        mBeaconer.sendClickWithLabel("", "myroute_detail", "ok_btn", "");
                    }

                    activity.backToFragment(UIFragmentType.MYROUTE_SELECT);
                }
                break;
            default:
                break;
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        PageViewLogger.logPageView(getMainActivity(), "");
        JSONObject pageLinkMap = getMainActivity().getPageLinkMap();
        // A logger is created only when the activity supplies a page link map. That is why every
        // later use of mBeaconer checks it for null.
        if (null != pageLinkMap) {
            mBeaconer = LogHelper.newLogger(getActivity(), "", pageLinkMap);
            getMainActivity().setBeaconer(mBeaconer);
            mBeaconer.sendViewWithData("", LogHelper.createLinkHolder("", pageLinkMap), LogHelper.buildPageParams("", getMainActivity().getUserState()));
        }

        final FragmentActivity activity = getActivity();
        final MainActivity mainActivity = getMainActivity();

        final View view = inflater.inflate(R.layout.fragment_myroutedetail, container, false);
        SimpleAppBar topBar = (SimpleAppBar) view.findViewById(R.id.top_bar);

        // The app bar back arrow behaves the same as the system back action.
        topBar.setBackClickListener(view1 -> {

            onBackPressed();

        });

        // The option button does not delete anything itself; it only logs the tap and opens the
        // confirmation dialog.
        topBar.setOption1ClickListener(view12 -> {
            if (mBeaconer != null) {
                mBeaconer.sendClickWithLabel("", "myroute_detail", "delete_btn", "");
            }
            new DeleteConfirmDialog(mainActivity).show();
        });

        PressAnimationButton btn = (PressAnimationButton) view.findViewById(R.id.detail_ok_btn_layout);
        btn.setOnClickAnimationEndListener(this);

        // Both early returns leave mAdapter and the editor fields null, and no click listener is
        // set on the list.
        if (mainActivity == null) {
            return view;
        }

        this.myroute = mainActivity.getSelectedMyRoute();


        if (myroute == null) {
            return view;
        }

        List<ConfigItem> configItems = new ArrayList<>();

        // ルート名アイテムを表示
        mRouteNameInput = new TextInputItem("", myroute.getRouteTitle(), activity);

        // 自動表示アイテムを表示

        mAutoDisplayToggle = new ToggleItem("", "設定した時刻に渋滞情報の有無などをトップ画面へ表示します", -1, null, myroute.isAutoDisplay());

        // 繰り返しアイテムを表示
        LinkedHashMap<Integer, String> repeatSelectables = new LinkedHashMap<>();
        // Calendar.SUNDAY is 1 through Calendar.SATURDAY at 7. Because the map keeps insertion
        // order, the days are listed starting from Monday.
        repeatSelectables.put(Calendar.MONDAY, "");
        repeatSelectables.put(Calendar.TUESDAY, "");
        repeatSelectables.put(Calendar.WEDNESDAY, "");
        repeatSelectables.put(Calendar.THURSDAY, "");
        repeatSelectables.put(Calendar.FRIDAY, "");
        repeatSelectables.put(Calendar.SATURDAY, "");
        repeatSelectables.put(Calendar.SUNDAY, "");

        ArrayList<Integer> selectedDay = new ArrayList<>();
        for (int day : repeatSelectables.keySet()) {
            // Each day owns bit 1 << day. Monday (2) is bit value 4 and Friday (6) is bit value
            // 64, so a stored repeat of 68 preselects Monday and Friday.
            int chkData = 0b1 << day;
            if ((myroute.getRepeat() & chkData) > 0) {
                selectedDay.add(day);
            }
        }
        mRepeatCheckBox = new MultiChoiceItem("", null, -1, null, repeatSelectables, selectedDay, activity);


        mAlarmToggle = new SwitchItem("アラーム設定", "タイマー起動時のアラーム音の有無を設定します", -1, null, myroute.isAlarm());

        LinkedHashMap<Integer, String> alarmTimeSelectables = new LinkedHashMap<>();
        // The keys are the values later passed to setAlarmTime, from 5 to 30 in steps of 5. The
        // route's current value is passed in as the initial choice.
        alarmTimeSelectables.put(5, "");
        alarmTimeSelectables.put(10, "");
        alarmTimeSelectables.put(15, "");
        alarmTimeSelectables.put(20, "");
        alarmTimeSelectables.put(25, "");
        alarmTimeSelectables.put(30, "");

        mAlarmTimeSelect = new ChoiceItem<>("アラーム音再生時間", null, -1, null, alarmTimeSelectables, myroute.getAlarmTime(), activity);

        // 開始時間アイテムを表示

        mStartTime = new TimeItem("", "開始時間から１時間表示します", myroute.getStartTime(), activity);

        // Receives this fragment together with mRingtoneResultCode, which is the same code
        // onActivityResult checks.
        mAlarmType = new RingtoneItem("", null, myroute.getAlermType(), activity, this, mRingtoneResultCode);

        // 設定画面用の項目を表示

        // ルート名
        mRouteNameInput = new TextInputItem("", myroute.getRouteTitle(), activity);

        // ルート概要
        RouteSummaryItem routeSummaryItem = new RouteSummaryItem("", myroute, activity);

        // The order of these adds is the display order: a blank text row, the name, the summary,
        // another blank row, then auto display, start time and repeat days.
        configItems.add(new TextItem("", ""));
        configItems.add(mRouteNameInput);
        configItems.add(routeSummaryItem);
        configItems.add(new TextItem("", ""));
        configItems.add(mAutoDisplayToggle);
        configItems.add(mStartTime);
        configItems.add(mRepeatCheckBox);

        mStartTime.markAsSubItem();
        mRepeatCheckBox.markAsSubItem();

        // Item click positions map directly to indexes in configItems.
        mAdapter = new ConfigItemAdapter(configItems);

        ListView listview = (ListView) view.findViewById(R.id.listView_mRoute);
        listview.setAdapter(mAdapter);
        listview.setOnItemClickListener(this);

        return view;

    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Each item handles its own tap through execute and may return a FragmentSpec. Only a
        // non-null spec with a non-null fragment type causes navigation here. RouteSummaryItem
        // returns null and navigates by itself.
        ConfigItem configItem = mAdapter.getItem(position);

        FragmentSpec fragmentSpec = configItem.execute(mAdapter);

        if (fragmentSpec != null) {
            jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType fragmentType = fragmentSpec.getFragmentType();
            if (fragmentType != null) {
                // 次のFragmentに
                MainActivity mainActivity = getMainActivity();
                if (mainActivity != null) {
                    mainActivity.showFragment(fragmentType);
                }
            }
        }

    }

    /**
     * Returns without doing anything if there is no MainActivity or no route, for example after
     * the delete dialog has cleared myroute.
     */
    void save() {

        if (getMainActivity() == null) {
            return;
        }

        if (myroute == null) {
            return;
        }

        // Each editor's current value overwrites the matching field on the shared route model.
        myroute.setRouteTitle(mRouteNameInput.getValue());
        myroute.setIsAutoDisplay(mAutoDisplayToggle.getValue());
        myroute.setStartTime(mStartTime.getValue());
        myroute.setIsAlarm(mAlarmToggle.getValue());
        myroute.setAlarmTime(mAlarmTimeSelect.getValue());
        myroute.setAlermType(mAlarmType.getValue());

        // 選択された曜日の書き込み
        int repeat = 0;
        // The mask is rebuilt from zero rather than merged with the old one. For example, a
        // selection of MONDAY and FRIDAY gives 0 | 4 | 64 = 68, the same form that onCreateView
        // decodes.
        for (Integer day : (ArrayList<Integer>) mRepeatCheckBox.getSelected()) {
            repeat = repeat | 0b1 << day;
        }

        // The finished model is then passed to NaviController.addMyRoute to be stored.
        myroute.setRepeat(repeat);

        // ルートを書き込む：保存
        NaviController.instance.addMyRoute(this.myroute);

    }

    /**
     * Dialog builder whose negative button deletes the route and leaves the screen, while the
     * positive button only closes it. The title and buttons are set only when the host activity is
     * a MainActivity.
     */
    private class DeleteConfirmDialog extends AlertDialog.Builder {

        public DeleteConfirmDialog(Context context) {

            super(context);

            if (getActivity() instanceof MainActivity) {

                final MainActivity mainActivity = (MainActivity) getActivity();

                setTitle(mainActivity.getResources().getString(R.string.navi_myroute_detail_delete_msg));

                setNegativeButton("", (dialog, which) -> {
                    if (mainActivity != null) {
                        // ルートを削除します
                        NaviController.instance.removeMyRoute(myroute);

                        // Cleared so that any later save finds no route and returns without
                        // writing.
                        myroute = null;

                        mainActivity.backToFragment(UIFragmentType.MYROUTE_SELECT);
                    }
                });

                // Empty handler: the dialog closes and the route is left unchanged.
                setPositiveButton("", (dialog, which) -> {
                });

            }

        }

    }
}
