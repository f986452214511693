/*
 * Feeds a fixed list of config items to a list view. Each item builds its own row, and every
 * distinct item class gets its own view type.
 */
package jp.co.weltalin.android.apps.navi.ui.config;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 設定画面表示用のアダプタ
 */
public class ConfigItemAdapter extends BaseAdapter {
    private final int count;
    private final HashMap<Class<? extends ConfigItem>, Integer> typeIndex = new HashMap<Class<? extends ConfigItem>, Integer>();

    private List<ConfigItem> items = null;

    public ConfigItemAdapter(List<ConfigItem> items) {
        this.items = items;
        // The count is taken once, so items added to or removed from the list later are not
        // reflected by getCount.
        this.count = items.size();

        // 項目クラスの種類を列挙
        HashSet<Class<? extends ConfigItem>> typeSet = new HashSet<Class<? extends ConfigItem>>();
        for (ConfigItem item : this.items) {
            typeSet.add(item.getClass());
        }

        // 項目クラスのインデックスマップ作成
        int i = 0;
        // Indices follow HashSet order, which is arbitrary but fixed for this adapter. For items
        // of classes A, B, A, the map holds two entries numbered 0 and 1, matching
        // getViewTypeCount.
        for (Class<? extends ConfigItem> type : typeSet) {
            this.typeIndex.put(type, i);
            i++;
        }
    }

    @Override
    public ConfigItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The lookup is by exact runtime class, and every class present at construction has an
        // entry.
        return typeIndex.get(items.get(position).getClass());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConfigItem item = items.get(position);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // convertView is ignored, so each call inflates a fresh row.
        return item.createView(inflater, parent);
    }

    @Override
    public int getViewTypeCount() {
        return typeIndex.size();
    }

}
