/*
 * Binds AddressItem rows to the cell_car_address_with_badge layout and highlights one row by its
 * position. The constructor copies the given items into the adapter's own list and takes the
 * starting highlight from EvnoNixState.enabled; setSelectedPosition moves it later. getView reuses
 * or inflates a cell, picks which text and image views show from the item's selected and next
 * flags, and sets the background from the highlighted position.
 */
package jp.co.weltalin.android.apps.navi.ui.addressSelect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import tellano.EvnoNixState;

import jp.co.weltalin.android.haas.R;

/**
 * AddressItemをリスト表示するアダプタ。
 */
public class AddressListAdapter extends ArrayAdapter<AddressItem> {
    static class ViewHolder {
        TextView nameView, readingView, detailView;
        ImageView iconView, badgeView;
    }

    private final LayoutInflater inflater;

    /**
     * Position of the highlighted row, or -1 for none. getView compares each position against it,
     * so a change shows only once the rows are drawn again.
     */
    private int selectedPosition = -1;


    public AddressListAdapter(Context context, int resource, ArrayList<AddressItem> items) {
        // The base class gets a fresh empty list that addAll then fills, so later changes to the
        // caller's list do not reach the adapter.
        super(context, resource, new ArrayList<AddressItem>());

        //フラグが有効なときは先頭の項目を選択状態にする
        selectedPosition = EvnoNixState.enabled ? 0 : -1;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        addAll(items);
    }

    /**
     * A recycled cell may still have views hidden for an earlier item, so the name, reading,
     * detail and badge views are made visible again before each bind.
     */
    private void showViews(TextView nameView, TextView readingView, TextView detailView, ImageView badgeView) {
        nameView.setVisibility(View.VISIBLE);
        readingView.setVisibility(View.VISIBLE);
        detailView.setVisibility(View.VISIBLE);
        badgeView.setVisibility(View.VISIBLE);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /**
     * get a View that displays the data at the specified position in the data set.
     * @param position position of the item
     * @param convertView recycled view
     * @param parent parent view
     * @return recycled or new View
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddressItem item = getItem(position);
        View view;

        if(null == convertView) {
            view = inflater.inflate(R.layout.cell_car_address_with_badge, null);
        } else {
            view = convertView;
        }

        ViewHolder holder = new ViewHolder();
        holder.nameView = (TextView) view.findViewById(R.id.address_name);
        holder.readingView = (TextView) view.findViewById(R.id.address_reading);
        holder.detailView = (TextView) view.findViewById(R.id.address_detail);
        holder.iconView = (ImageView) view.findViewById(R.id.address_icon);
        holder.badgeView = (ImageView) view.findViewById(R.id.address_badge);

        view.setTag(position);


       // A selected item shows its label in the name view. Otherwise the name view is hidden at
       // the end of the else branch, and only the reading and detail views carry the name and
       // kana.
       if (getItem(position).isSelected()) {
            showViews(holder.nameView, holder.readingView, holder.detailView, holder.badgeView);
            holder.nameView.setText(item.getLabel());
            holder.readingView.setText(item.getName());

            if (item.getKana() == null) {
                holder.detailView.setVisibility(View.GONE);
            } else {
                holder.detailView.setText(item.getKana());
            }

            if (item.isNext()) {
                holder.badgeView.setVisibility(View.GONE);
            } else {
                holder.iconView.setVisibility(View.GONE);
            }

        } else {
            showViews(holder.nameView, holder.readingView, holder.detailView, holder.badgeView);
            holder.readingView.setText(item.getName());

            if (item.getKana() == null) {
                holder.detailView.setVisibility(View.GONE);
            } else {
                holder.detailView.setText(item.getKana());
            }

            if (item.isNext()) {
                holder.badgeView.setVisibility(View.GONE);
            } else {
                holder.iconView.setVisibility(View.GONE);
            }

            holder.nameView.setVisibility(View.GONE);
        }

        // Both branches set a colour, so a recycled cell never keeps the highlight of the row it
        // showed before.
        if ( position == selectedPosition ){
            view.findViewById(R.id.cell_address_with_badge_container).setBackgroundColor(view.getResources().getColor(R.color.candidate_item_select));
        } else {
            view.findViewById(R.id.cell_address_with_badge_container).setBackgroundColor(view.getResources().getColor(R.color.candidate_select_bg));
        }

        return view;
    }
}
