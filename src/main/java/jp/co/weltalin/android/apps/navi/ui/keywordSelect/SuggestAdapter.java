/*
 * Adapts a list of KeywordHistoryItem to rows that show each item's keyword and a delete button.
 * One row, chosen by selectedPosition, gets the highlight background. Taps on a row's delete
 * button are forwarded with that row's position to the listener set through
 * setOnItemClickListener.
 */
package jp.co.weltalin.android.apps.navi.ui.keywordSelect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tellano.EvnoNixState;
import app.database.KeywordHistoryItem;
import jp.co.weltalin.android.apps.navi.R;

public class SuggestAdapter extends ArrayAdapter<KeywordHistoryItem> implements SelectionHandler {

    /** 表したい項目群。keywordHistoryを持っている. */
    private final List<KeywordHistoryItem> items;

    /** レイアウトをXMLから読み込むのに使う.  */
    private final LayoutInflater inflater;

    /** 表示オブジェクトのクリックを捕獲. */
    private OnItemClickListener itemClickListener = null;

    /** 選択状態のポジション. */
    private int selectedPosition = -1;

    /**
     * keywordHistoryアダプタのコンストラクタ.
     *
     * @param context コンテキスト
     * @param resource リソース
     * @param objects KeywordHistoryItemオブジェクト
     */
    public SuggestAdapter(Context context, int resource, List<KeywordHistoryItem> objects) {
        super(context, resource, objects);
        // When EvnoNixState.connected, the first row starts highlighted. Otherwise -1 matches no
        // position, so no row is highlighted.
        selectedPosition = EvnoNixState.connected ? 0 : -1;
        // The same list object is handed to ArrayAdapter, so get(position) here reads the list
        // whose size the adapter reports.
        this.items = objects;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void setSelectedPosition(int position) {
        // Only stores the index and does not call notifyDataSetChanged; the highlight moves when
        // the list next calls getView, so the caller must trigger a redraw.
        this.selectedPosition = position;
    }

    /**
     * クリック処理ハンドラ設定.
     *
     * @param listener クライアントで実装するハンドラ
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * 注目中のアイテムを表示するViewを返却します。
     *
     * @param position 表示する位置
     * @param convertView 再利用するView
     * @param parent 親のViewGroup
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // ビューが得られていなければ作成します。
        final View v = (convertView == null) ? inflater.inflate(R.layout.keyword_select_suggest_row, null) : convertView;

        // 選択行のハイライト
        if (position == selectedPosition) {
            // Both branches are needed because recycled rows keep the background of the row they
            // last showed.
            v.setBackgroundColor(v.getResources().getColor(R.color.selectdestination_bg_highlighted));
        } else {
            v.setBackgroundColor(v.getResources().getColor(R.color.selectdestination_list_bg));
        }

        // positionで指定された位置のItemを取得します。
        KeywordHistoryItem item = this.items.get(position);

        // A null item skips all binding, so a recycled view keeps the text and delete listener of
        // its earlier row.
        if (item != null) {
            // 各Viewの参照を得ます。
            TextView laneTextView = (TextView) v.findViewById(R.id.historyText);
            ImageView deleteHistoryImageButton = (ImageView) v.findViewById(R.id.deleteHistoryButton);

            // 各Viewにデータを割り当てます。
            if (laneTextView != null) {
                laneTextView.setText(item.getKeyword());
            }

            // 各Viewにイベントを割り当てます
            deleteHistoryImageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The listener is replaced on every getView, so a recycled row reports its
                        // current position. The view passed is the delete button, not the row.
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });

        }

        // 行のビューを返します。
        return v;
    }

    // = = = = クリックイベントを受け取るインターフェース = = = =
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
