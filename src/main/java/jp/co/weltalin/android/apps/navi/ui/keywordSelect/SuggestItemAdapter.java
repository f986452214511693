/*
 * Adapts SuggestItem objects to rows that show a type icon, name, optional address, optional
 * distance and an action button. The highlight follows selectedPosition the same way as in
 * SuggestAdapter. Taps on the action button are forwarded with the row position to the listener
 * set through setListener. Because rows are recycled, each branch below sets both visibility and
 * content, so values from an earlier row never show through.
 */
package jp.co.weltalin.android.apps.navi.ui.keywordSelect;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import tellano.EvnoNixState;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.utility.GeoUtils;

/**
 * サジェスト検索用ArrayAdapter.
 *
 */
public class SuggestItemAdapter extends ArrayAdapter<SuggestItem> implements SelectionHandler {
    /** 表示するサジェスト候補群. */
    private final ArrayList<SuggestItem> items;

    /** レイアウトをXMLから読み込むのに使う.  */
    private final LayoutInflater inflater;

    /** 表示オブジェクトのクリックを捕獲. */
    private OnItemClickListener listener = null;

    /** 選択状態のポジション. */
    private int selectedPosition = -1;

    /**
     * サジェスト候補アダプタのコンストラクタ.
     *
     * @param context コンテキスト
     * @param resource リソース
     * @param objects SuggestItem(ArrayList)オブジェクト
     */
    public SuggestItemAdapter(Context context, int resource, ArrayList<SuggestItem> objects) {
        super(context, resource, objects);
        // When EvnoNixState.connected, the first row starts highlighted. Otherwise -1 matches no
        // position, so no row is highlighted.
        selectedPosition = EvnoNixState.connected ? 0 : -1;
        // The same list object is passed to ArrayAdapter, so get(position) reads the list whose
        // size the adapter reports.
        this.items = objects;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void setSelectedPosition(int position) {
        // Stores the index without notifying the adapter; the caller must refresh the list before
        // the highlight moves.
        this.selectedPosition = position;
    }


    /**
     * クリック処理ハンドラ設定.
     *
     * @param listener クライアントで実装するハンドラ
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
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
        final View v = (convertView == null) ? inflater.inflate(R.layout.keyword_select_suggest_search_row, null) : convertView;

        // positionで指定された位置のItemを取得します。
        final SuggestItem item = this.items.get(position);

        // 選択行のハイライト
        if (position == selectedPosition) {
            // Both colours are set explicitly because a recycled row keeps its last background.
            v.setBackgroundColor(v.getResources().getColor(R.color.selectdestination_bg_highlighted));
        } else {
            v.setBackgroundColor(v.getResources().getColor(R.color.selectdestination_list_bg));
        }

        // A null item skips all binding, so a recycled view shows its previous row's content.
        if (item != null) {

                // 各Viewの参照を得ます。
                ImageView candidateImageButton = (ImageView) v.findViewById(R.id.candidateImageButton);
                TextView titleTextView = (TextView) v.findViewById(R.id.historyText);
                TextView addressTextView = (TextView) v.findViewById(R.id.addressTextView);
                ImageView actionImageButton = (ImageView) v.findViewById(R.id.deleteHistoryButton);
                TextView distanceTextView = (TextView) v.findViewById(R.id.distanceText);


                if (candidateImageButton != null) {
                    final SuggestType type = item.type;
                    if (type != null) {
                        // A null type leaves the icon from the recycled view. Poi shares the
                        // transit icon that the default branch uses for items that have both an
                        // address and a note.
                        switch (type) {
                        case Station:
                            candidateImageButton.setImageResource(R.drawable.selectdestination_icon_list_station);
                            break;
                        case Address:
                            candidateImageButton.setImageResource(R.drawable.selectdestination_icon_list_address);
                            break;
                        case Poi:
                            candidateImageButton.setImageResource(R.drawable.selectdestination_icon_list_gotunettransit);
                            break;
                        default:
                        // Covers None, Genre, Qac, Landmark and Nodata: an item with both a
                        // non-empty address and a non-empty note gets the transit icon, and
                        // anything else gets the keyword icon.
                        if (!TextUtils.isEmpty(item.address) && !TextUtils.isEmpty(item.note)) {
                            candidateImageButton.setImageResource(R.drawable.selectdestination_icon_list_gotunettransit);
                        } else {
                            candidateImageButton.setImageResource(R.drawable.selectdestination_icon_list_keyword);
                        }
                        break;
                        }
                    }
                }

                // 2点間の距離を表示
                if (distanceTextView != null) {
                    if (item.fromLocation != null && item.toLocation != null) {
                        float distanceFloat = GeoUtils.roundedDistance(item.fromLocation, item.toLocation);

                        // The code treats the distance as metres and hides it at 300000 or more.
                        // For example, 123456 gives "123 km", 2500 gives "2.5 km" and 850 gives
                        // "850 m".
                        if (!(distanceFloat >= 300000)) {
                            if (distanceFloat >= 100000) {
                                // From 100000 up to 300000 the distance is shown in whole
                                // kilometres.
                                distanceTextView.setText("" + String.format("%.0f", distanceFloat / 1000) + " km");
                                distanceTextView.setVisibility(View.VISIBLE);
                            } else if (distanceFloat >= 1000) {
                                // From 1000 up to 100000 the distance is shown in kilometres with
                                // one decimal.
                                distanceTextView.setText("" + String.format("%.1f", distanceFloat / 1000) + " km");
                                distanceTextView.setVisibility(View.VISIBLE);
                            } else {
                                // Below 1000 the distance is shown in whole metres.
                                distanceTextView.setText("" + String.format("%.0f", distanceFloat) + " m");
                                distanceTextView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Both location branches end in GONE, so a recycled view never keeps a
                            // stale distance.
                            distanceTextView.setVisibility(View.GONE);
                        }
                    } else {
                        // 距離が表示できない場合は非表示にする
                        distanceTextView.setVisibility(View.GONE);
                    }
                }

                // 各Viewにデータを割り当てます。
                if (titleTextView != null) {
                    titleTextView.setText(item.name);
                }

                if (addressTextView != null) {
                    // 住所種別の場合は住所を表示しない
                    final String address = (item.type == SuggestType.Address) ? "" : item.address;

                    // 住所の値が空の場合は住所の領域を見せない
                    if (TextUtils.isEmpty(address)) {
                        // Empty or null addresses collapse the line entirely instead of leaving a
                        // blank gap.
                        addressTextView.setVisibility(View.GONE);
                    } else {
                        addressTextView.setVisibility(View.VISIBLE);
                        addressTextView.setText(address);
                    }
                }

                if (actionImageButton != null) {
                    // 各Viewにイベントを割り当てます
                    actionImageButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                // position is captured per getView call, and the listener is
                                // rebound each time, so a recycled row reports its current index.
                                listener.onItemClick(v, position);
                            }
                        }
                    });
                }

            }

        // 行のビューを返します。
        return v;
    }

    // = = = = クリックイベントを受け取るインターフェース = = = =
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
