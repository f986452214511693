/*
 * Builds a full-screen single-choice picker dialog in code from its fragment arguments: a title
 * bar, a list of image-and-label rows, and OK and Cancel buttons. OK reports the checked row's
 * position and key to the target fragment through onActivityResult. Cancel, an OK with nothing
 * checked, and any pause simply dismiss the dialog. The argument lists select_name, resource_id
 * and select_key are matched by index, so they must have the same length and order. The Checkable
 * methods hold no state.
 */
package jp.co.weltalin.android.apps.navi.ui.config;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.weltalin.android.apps.navi.R;

public class ConfigurationCustomDialogFragment extends DialogFragment implements Checkable {
    private static final String TAG = ConfigurationCustomDialogFragment.class.getSimpleName();
    /**
     * These layout params are shared and reused for each addView in onCreateDialog.
     */
    private final int MP = LinearLayout.LayoutParams.MATCH_PARENT;
    private final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
    private final LinearLayout.LayoutParams LP_MP_WC = new LinearLayout.LayoutParams(MP, WC);
    private final LinearLayout.LayoutParams LP_WC_WC = new LinearLayout.LayoutParams(WC, WC);
    private final LinearLayout.LayoutParams LIST_LP = new LinearLayout.LayoutParams(MP, 0, 1f);
    private final LinearLayout.LayoutParams BTN_LP = new LinearLayout.LayoutParams(0, WC, 1f);

    private ListView listView;
    private ArrayList<HashMap<String, String>> listData;
    ArrayList<String> listKey;

    private View.OnClickListener clickOK() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means no row is checked, so the dialog closes without calling sendResult.
                int position = listView.getCheckedItemPosition();
                if(position == -1){
                    dismiss();
                    return;
                }
                // listKey is indexed by list position, so the key of the checked row travels as
                // the result data.
                sendResult(position, listKey.get(position));
                dismiss();
            }
        };
    }

    private void sendResult(int requestCode, String message) {
        Intent i = new Intent();
        if (message != null) {
            i.putExtra("data", message);
        }
        // The target fragment must be set before the dialog shows. It receives its own request
        // code, the checked position as the result code, and the key under "data"; a null key
        // sends an intent with no extra.
        getTargetFragment().onActivityResult(getTargetRequestCode(), requestCode, i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Activity and Window
        Dialog dialog = new Dialog(getActivity());
        Context context = dialog.getContext();

        // 引数
        String title = getArguments().getString("title"); // 項目として表示するタイトル
        // This is the row checked at first; an absent argument reads as 0.
        int position = getArguments().getInt("position"); // 選択されている項目
        ArrayList<String> selectName = getArguments().getStringArrayList("select_name"); // ユーザーの選択肢
        ArrayList<String> resourceId = getArguments().getStringArrayList("resource_id"); // ユーザーの選択肢に対応するリソースID
        listKey = getArguments().getStringArrayList("select_key"); // ユーザーの選択肢キー

        // ＜リストデータ＞
        listData = new ArrayList<HashMap<String, String>>();

        for (int i = 0; i < selectName.size(); i++) {
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("display", selectName.get(i));
            // The resource_id entries are strings, which ImageLabelAdapter parses as integer
            // drawable ids.
            item.put("image", resourceId.get(i));
            listData.add(item);
        }

        // Activity
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // FLAG_FULLSCREEN hides the status bar while the dialog is shown.
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        LinearLayout core = new LinearLayout(context);
        core.setOrientation(LinearLayout.VERTICAL);
        // setContentView comes after the requestFeature call above, because window features must
        // be requested before content is added.
        dialog.setContentView(core);

        // タイトルバー
        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setBackgroundColor(Color.BLACK);

        // The padding dimensions are read as pixel sizes.
        int paddingL = getResources().getDimensionPixelSize(R.dimen.custom_title_padding_l);
        int paddingT = getResources().getDimensionPixelSize(R.dimen.custom_title_padding_t);
        int paddingR = getResources().getDimensionPixelSize(R.dimen.custom_title_padding_r);
        int paddingB = getResources().getDimensionPixelSize(R.dimen.custom_title_padding_b);
        titleBar.setPadding(paddingL, paddingT, paddingR, paddingB);
        core.addView(titleBar, LP_MP_WC);

        TextView titleLabel = new TextView(context);
        titleLabel.setText(title);
        titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        titleLabel.setTextColor(Color.WHITE);
        titleLabel.setHeight(getResources().getDimensionPixelSize(R.dimen.dialog_title_height));
        titleBar.addView(titleLabel, LP_WC_WC);

        // コンテンツ
        ImageLabelAdapter adapter = new ImageLabelAdapter(context,
                listData, R.layout.activity_custom, null, null);
        listView = new ListView(context);
        // LIST_LP has height 0 and weight 1, so the list takes all the height left between the
        // title bar and the button bar.
        core.addView(listView, LIST_LP);
        listView.setAdapter(adapter);
        // Single-choice mode lets the ListView track the checked row, which clickOK reads back.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setItemChecked(position, true);
        // setItemChecked marks the preselected row, and setSelection scrolls it into view.
        listView.setSelection(position);

        // 確定ボタン
        LinearLayout buttonBar = new LinearLayout(context);
        buttonBar.setBackgroundColor(Color.DKGRAY);

        paddingL = getResources().getDimensionPixelSize(R.dimen.custom_button_padding_l);
        paddingT = getResources().getDimensionPixelSize(R.dimen.custom_button_padding_t);
        paddingR = getResources().getDimensionPixelSize(R.dimen.custom_button_padding_r);
        paddingB = getResources().getDimensionPixelSize(R.dimen.custom_button_padding_b);
        buttonBar.setPadding(paddingL, paddingT, paddingR, paddingB);

        final Button buttonOK = new Button(context);
        buttonOK.setText("決定");
        buttonOK.setOnClickListener(clickOK());

        final Button buttonCancel = new Button(context);
        buttonCancel.setText("キャンセル");
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // BTN_LP has width 0 and weight 1, so the two buttons split the bar evenly.
        buttonBar.addView(buttonOK, BTN_LP);
        buttonBar.addView(buttonCancel, BTN_LP);
        core.addView(buttonBar, LP_MP_WC);

        // コア作り終わり

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing on pause means the dialog is not left showing when the fragment comes back.
        dismiss();
    }

    @Override
    public boolean isChecked() {
        // Always reports unchecked; setChecked and toggle do nothing.
        return false;
    }

    @Override
    public void setChecked(boolean checked) {
    }

    @Override
    public void toggle() {
    }
}
