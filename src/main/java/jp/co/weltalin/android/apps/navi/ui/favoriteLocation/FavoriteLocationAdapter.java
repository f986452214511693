/*
 * Shows a list of JSON place entries as rows with their "name" value. Each row switches between
 * browse mode, where a tap selects the row and the info arrow shows, and edit mode, where a tap
 * edits and the rename icon and delete area show. Clicks go to an optional OnItemActionListener
 * along with the row position. One row can be highlighted through selectedIndex. setEditMode and
 * setSelectedIndex only store values, so rows reflect them the next time getView builds them.
 */
package jp.co.weltalin.android.apps.navi.ui.favoriteLocation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;

import tellano.EvnoNixState;
import jp.co.weltalin.android.apps.navi.R;

/**
 * マイルートリストをListViewに表示させる処理を提供する
 */
public class FavoriteLocationAdapter extends ArrayAdapter<JSONObject> {

    /**
     * インフレータ
     */
    private LayoutInflater inflater = null;

    /**
     * リスナークラス
     */
    private OnItemActionListener listener = null;

    /**
     * 編集モードか否か
     */
    private boolean editMode = false;

    /**
     * 選択状態のインデックス
     */
    private int selectedIndex = -1;

    /**
     * インスタンス生成を行う
     * @param context Context
     * @param textViewResourceId resource id
     * @param objects objects
     */
    public FavoriteLocationAdapter(Context context, int textViewResourceId, List<JSONObject> objects) {
        super(context, textViewResourceId, objects);

        // カーキット判定
        selectedIndex = (!EvnoNixState.evnoNixEnabled) ? -1 : 0;

        // The inflater is taken from the constructor's context and reused for every row.
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 選択状態インデックスを変更する
     * @param index インデックス
     */
    public void setSelectedIndex(int index) {
        // The index is not range-checked; -1 or any position beyond the list simply highlights
        // nothing.
        selectedIndex = index;
    }

    /**
     * 編集モードを指定する
     * @param mode 編集モード
     */
    public void setEditMode(boolean mode) {
        editMode = mode;
    }

    /**
     * リスナーを設定する
     * @param listener リスナー
     */
    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * 行のビューを生成する
     * @param position インデックス
     * @return 行のビュー
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is never reused, so visibility and
        // listeners set below never carry over from a recycled row.
        JSONObject item = getItem(position);
        // 行ビューを生成
        View view = inflater.inflate(R.layout.favorite_list_row, null);

        // アイテムのテキストを取得
        TextView itemText = (TextView)view.findViewById(R.id.marker_name);
        itemText.setText(item.optString("name"));

        // 行全体のフレーム
        View areaFrame = view.findViewById(R.id.item_area_frame);

        // In edit mode the info arrow is hidden, and the rename icon and delete area are shown.
        if (editMode) {
            view.findViewById(R.id.go_info).setVisibility(View.GONE);
            view.findViewById(R.id.rename_icon_frame).setVisibility(View.VISIBLE);

            View deleteArea = view.findViewById(R.id.garbage_container);
            deleteArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 削除ボタンが押下されたことを知らせる
                    if (listener != null) {
                        // The position captured for this row is reported, so the listener resolves
                        // the item against the adapter's current list.
                        listener.onDeleteClick(v, position);
                    }
                }
            });
            deleteArea.setVisibility(View.VISIBLE);

            // 編集リスナー設定
            areaFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // In edit mode a tap anywhere on the row frame reports an edit, not a
                        // selection.
                        listener.onEditClick(v, position);
                    }
                }
            });
        }
        else {
            // Browse mode hides the edit-only controls, so the delete area cannot be tapped.
            view.findViewById(R.id.rename_icon_frame).setVisibility(View.GONE);
            view.findViewById(R.id.go_info).setVisibility(View.VISIBLE);
            view.findViewById(R.id.garbage_container).setVisibility(View.GONE);

            // 場所選択リスナー設定
            areaFrame.setOnClickListener(null);
            areaFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // In browse mode a row tap reports a selection for this position.
                        listener.onSelectClick(v, position);
                    }
                }
            });
        }

        // Only the row whose position equals selectedIndex gets the selected colour; all other
        // rows are set transparent.
        if (position == selectedIndex) {
            view.findViewById(R.id.item_area_frame)
                    .setBackgroundColor(view.getResources().getColor(R.color.selected_cell_color));
        } else {
            view.findViewById(R.id.item_area_frame)
                    .setBackgroundColor(view.getResources().getColor(R.color.dummy_transparent));
        }

        return view;
    }

    /**
     * @see ArrayAdapter#isEnabled(int)
     */
    @Override
    public boolean isEnabled(int pos) {
        // Every row reports itself as enabled, in both modes.
        return true;
    }

    /**
     * リスナーインターフェース定義
     */
    public interface OnItemActionListener {
        /**
         * 選択されたことを知らせる
         * @param view ビュー
         * @param index 選択された位置
         */
        public void onSelectClick(View view, int index);
        /**
         * 編集が押下されたことを知らせる
         * @param view ビュー
         * @param index 選択された位置
         */
        public void onEditClick(View view, int index);
        /**
         * 削除が押下されたことを知らせる
         * @param view ビュー
         * @param index 選択された位置
         */
        public void onDeleteClick(View view, int index);
    }
}
