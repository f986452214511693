/*
 * Backs a list widget with ConfigItem rows and asks each item to build its own view. Items added
 * through addItem, insertItem or setItemAt also have their class recorded in viewTypes.
 * getItemViewType and getViewTypeCount are answered from that map.
 */
package jp.co.weltalin.android.apps.navi.evnonix;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ui.config.ConfigItem;

public class EvnoNixItemAdapter extends BaseAdapter {
    private List<ConfigItem> items = null;
    /**
     * Keyed by item class; every class registered so far maps to 1, because registerViewType
     * stores 1 for a new class and writes back the existing value otherwise.
     */
    private final HashMap<Class<? extends ConfigItem>, Integer> viewTypes = new HashMap<>();

    public final class EvnoNixItemViewHolder {
    }

    public EvnoNixItemAdapter(MainActivity mainActivity) {
        this.items = new ArrayList();
        HashSet<Class<? extends Object>> hashSet = new HashSet<>();
        for (ConfigItem item : this.items) {
            hashSet.add(item.getClass());
        }
    }

    private void registerViewType(ConfigItem configItem) {
        Integer num = this.viewTypes.get(configItem.getClass());
        if (num == null) {
            this.viewTypes.put(configItem.getClass(), Integer.valueOf(1));
            return;
        }
        this.viewTypes.put(configItem.getClass(), num);
    }

    public void insertItem(int position, ConfigItem item) {
        this.items.add(position, item);
        registerViewType(item);
    }

    public void addItem(ConfigItem item) {
        this.items.add(item);
        registerViewType(item);
    }

    public ConfigItem getItemAt(int position) {
        return this.items.get(position);
    }

    @Override
    public ConfigItem getItem(int position) {
        return this.items.get(position);
    }

    /**
     * Returns the backing list itself, not a copy; adding through it skips registerViewType and
     * leaves a new class without an entry.
     */
    public List<ConfigItem> getItems() {
        return this.items;
    }

    public void setItemAt(int position, ConfigItem item) {
        this.items.set(position, item);
        registerViewType(item);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Throws NullPointerException when the item's class was never registered, as unboxing the
        // missing entry fails.
        return this.viewTypes.get(this.items.get(position).getClass()).intValue();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is built on every call and convertView is not reused; the tag holds an empty
        // holder.
        EvnoNixItemViewHolder viewHolder = new EvnoNixItemViewHolder();
        View myView = this.items.get(position).createView(LayoutInflater.from(parent.getContext()), parent);
        TextView titleView = (TextView) myView.findViewById(R.id.frameTitle);
        myView.setTag(viewHolder);
        return myView;
    }

    @Override
    public int getViewTypeCount() {
        // One entry per distinct item class registered so far, and never fewer than one.
        return Math.max(1, this.viewTypes.size());
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it shifts when items are inserted before it.
        return position;
    }
}
