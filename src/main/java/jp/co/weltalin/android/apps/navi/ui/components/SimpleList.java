/*
 * Wraps a ListView inside a themed container and pushes display settings from XML attributes down
 * to list items. The constructor reads a mode and a pattern, inflates the layout, derives the mode
 * from the pattern and paints the container background, which also fixes itemMode. setAdapter with
 * an ItemListAdapter stamps the current itemMode and mode onto each item already in the adapter
 * and keeps that adapter so the inner listener setters can reach it. The ArrayAdapter overload
 * only attaches the adapter to the list.
 */
package jp.co.weltalin.android.apps.navi.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import jp.co.weltalin.android.apps.navi.R;

public class SimpleList extends LinearLayout {

    private Context context;

    private LinearLayout container;

    private ListView listView;

    private int mode;

    private int pattern;

    private int itemMode;

    private ItemListAdapter adapter;

    /**
     * Constructor
     *
     * @param context
     */
    public SimpleList(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Attributes must be read before initViews, because initViews calls updateMode, which
        // reads pattern.
        readAttributes(attrs);
        initViews();
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SimpleList, 0, 0);

        try {
            // Both values default to -1 when the attribute is absent.
            this.mode = a.getInt(0, -1);
            this.pattern = a.getInt(1, -1);
        } finally {
            a.recycle();
        }
    }

    private void initViews() {
        LayoutInflater.from(this.context).inflate(2131493231, this);

        this.container = (LinearLayout) findViewById(R.id.content_container);
        this.listView = (ListView) findViewById(R.id.content_list);

        updateMode();

        // A null divider removes the separator lines drawn between rows.
        this.listView.setDivider(null);

        applyBackground();
    }

    /**
     * Apply background.
     */
    private void applyBackground(){
        int colorId = ThemeUtils.resolveThemeAttr(R.attr.uikit_attr_04a2, this.context);
        // itemMode is assigned only here and always to 1, so every item stamped by setAdapter gets
        // item mode 1.
        this.itemMode = 1;
        this.container.setBackgroundColor(getResources().getColor(colorId));
    }

    /**
     * Derives the item mode from the current pattern.
     */
    private void updateMode() {
        // Pattern 0 gives mode 0, and patterns 1 and 2 give mode 1. Any other pattern, including
        // the -1 default, leaves mode as read from XML or as set earlier.
        switch (this.pattern) {
            case 0:
                this.mode = 0;
                break;
            case 1:
                this.mode = 1;
                break;
            case 2:
                this.mode = 1;
                break;
            default:
                break;
        }
    }

    public ListView getListView() {
        return this.listView;
    }

    public void setAdapter(ItemListAdapter adapter) {
        this.adapter = adapter;

        // Only items present at this call are stamped. Items added to the adapter later are not
        // touched here, and a later setPattern reaches these items only if setAdapter runs again.
        for (int pos = 0; pos < adapter.getCount(); pos++) {
            adapter.getItem(pos).setItemMode(this.itemMode);
            adapter.getItem(pos).setMode(this.mode);
        }

        this.listView.setAdapter(adapter);
    }

    public void setAdapter(ArrayAdapter adapter) {
        this.listView.setAdapter(adapter);
    }

    public void setListener(AdapterView.OnItemClickListener listener) {
        this.listView.setOnItemClickListener(listener);
    }

    public void setOnInnerCheckedChangeListener(ItemListAdapter.OnCheckedChangeListener listener) {
        // adapter is set only by the ItemListAdapter overload of setAdapter, so before that call
        // the listener is dropped without effect.
        if(this.adapter != null) {
            this.adapter.setOnCheckedChangeListener(listener);
        }
    }

    public void setOnInnerClickListener(ItemListAdapter.OnItemClickListener listener) {
        if(this.adapter != null) {
            this.adapter.setOnPrimaryClickListener(listener);
        }
    }

    /**
     * Set pattern.
     *
     * @param pattern
     */
    public void setPattern(int pattern) {
        this.pattern = pattern;

        updateMode();
        applyBackground();
    }
}
