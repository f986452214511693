/*
 * A list adapter that binds each row from a map holding a "display" label and an "image" drawable
 * id string, in place of SimpleAdapter's own binding. The from and to mappings given to the
 * constructor are passed on, but getView does not use them.
 */
package jp.co.weltalin.android.apps.navi.ui.config;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.weltalin.android.apps.navi.R;

/**
 * 設定画面で使用する独自adapter
 */
public class ImageLabelAdapter extends SimpleAdapter {
    private final List<? extends Map<String, ?>> data;
    private final int layoutId;
    private final LayoutInflater inflater;
    private final Context context;

    public ImageLabelAdapter(Context context, List<? extends Map<String, ?>> data,
                              int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = data;
        layoutId = resource;
        this.context = context;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View row = view;
        ViewHolder holder = null;

        // A new row caches its title and image views in a holder stored in its tag, and a recycled
        // row reuses them.
        if (row == null) {
            row = inflater.inflate(layoutId, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) row.findViewById(R.id.title);
            holder.image = (ImageView) row.findViewById(R.id.image);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // データの取り出し
        String title = ((HashMap<String, String>) data.get(position)).get("display").toString();
        // Each entry must be a HashMap with both keys. "image" must be a decimal integer string,
        // so "42" gives id 42; otherwise parseInt throws.
        int image = Integer.parseInt(
                ((HashMap<String, String>) data.get(position)).get("image").toString()
        );

        holder.title.setText(title);

        Resources r = context.getResources();

        // The bitmap is decoded from resources on every bind, including for recycled rows.
        holder.image.setImageBitmap(BitmapFactory.decodeResource(r, image));

        // A non-clickable row leaves taps to the ListView, which handles the single-choice check
        // and item clicks.
        row.setClickable(false);
        row.setBackgroundColor(Color.WHITE);
        holder.title.setTextColor(Color.BLACK);

        return row;
    }

    /**
     * Holds a row's title and image views, stored in the row's tag by getView.
     */
    public class ViewHolder {
        TextView title;
        ImageView image;
    }
}
