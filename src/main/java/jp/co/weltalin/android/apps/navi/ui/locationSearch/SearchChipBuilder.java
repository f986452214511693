/*
 * Turns one SearchedData result into an ordered list of SimpleChip labels for display. buildChips
 * is the only public method. It calls the private helpers in a fixed order, and each helper
 * appends zero or more chips to the same list. It then passes the finished list to the result
 * through setChips and returns it. Every chip is created with pattern 4 and a colour number that
 * depends on the attribute, and its text comes from the given Context's string resources.
 */
package jp.co.weltalin.android.apps.navi.ui.locationSearch;

import android.content.Context;

import java.util.ArrayList;

import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleChip;

public class SearchChipBuilder {

    /**
     * Appends chips in a fixed order: the business-hours state first, then the parking,
     * self-service, oil price, car wash, convenience store and cafe chips. The chip created before
     * the switch is added only when the open type matches one of the three listed cases. Any other
     * open type discards it and adds no hours chip.
     */
    private void addAttributeChips(ArrayList<SimpleChip> chips, Context context, SearchedData searchData) {
        SimpleChip simpleChip = new SimpleChip(context, null);
        simpleChip.setPattern(4);

        switch (searchData.getOpenType()) {
        case BUSINESS_OPEN_24_HOURS:
            simpleChip.setText(context.getResources().getString(R.string.business_hours_twenty_four));
            simpleChip.setColor(3);
            chips.add(simpleChip);
            break;
        case BUSINESS_OPEN:
            simpleChip.setText(context.getResources().getString(R.string.business_hours_open));
            simpleChip.setColor(3);
            chips.add(simpleChip);
            break;
        case BUSINESS_CLOSE:
            simpleChip.setText(context.getResources().getString(R.string.business_hours_close));
            simpleChip.setColor(5);
            chips.add(simpleChip);
            break;
        default:
        }

        // Each flag below gets its own new chip object, because the one above may already be in
        // the list.
        if (searchData.isParking()) {
            simpleChip = new SimpleChip(context, null);
            simpleChip.setPattern(4);
            simpleChip.setText(context.getResources().getString(R.string.search_chip_parking));
            simpleChip.setColor(2);
            chips.add(simpleChip);
        }

        if (searchData.isSelfGasStation()) {
            simpleChip = new SimpleChip(context, null);
            simpleChip.setPattern(4);
            simpleChip.setText(context.getResources().getString(R.string.search_chip_self_gas_station));
            simpleChip.setColor(2);
            chips.add(simpleChip);
        }

        // Only a positive price makes a chip. The number is concatenated in front of the yen
        // suffix text, so a price of 165 becomes 165 followed by that suffix.
        if (searchData.getOilPrice() > 0) {
            simpleChip = new SimpleChip(context, null);
            simpleChip.setPattern(4);
            simpleChip.setIconRes(R.drawable.ic_common_gaspump_24);
            simpleChip.setText(searchData.getOilPrice() + context.getResources().getString(R.string.search_chip_oil_price_yen));
            simpleChip.setColor(0);
            chips.add(simpleChip);
        }

        if (searchData.isCarWash()) {
            simpleChip = new SimpleChip(context, null);
            simpleChip.setPattern(4);
            simpleChip.setText(context.getResources().getString(R.string.search_chip_car_wash));
            simpleChip.setColor(7);
            chips.add(simpleChip);
        }

        if (searchData.isConvenienceStore()) {
            simpleChip = new SimpleChip(context, null);
            simpleChip.setPattern(4);
            simpleChip.setText(context.getResources().getString(R.string.search_chip_convenience_store));
            simpleChip.setColor(1);
            chips.add(simpleChip);
        }

        if (searchData.isCafe()) {
            simpleChip = new SimpleChip(context, null);
            simpleChip.setPattern(4);
            simpleChip.setText(context.getResources().getString(R.string.search_chip_cafe));
            simpleChip.setColor(4);
            chips.add(simpleChip);
        }
    }

    private void addExtraChip(ArrayList<SimpleChip> chips, Context context) {
        SimpleChip simpleChip = new SimpleChip(context, null);
        simpleChip.setPattern(4);
        simpleChip.setText(context.getResources().getString(R.string.search_chip_drive_through));
        simpleChip.setColor(2);
        chips.add(simpleChip);
    }

    /**
     * Adds at most one chip. A status other than congestion, empty or full leaves the list
     * unchanged.
     */
    private void addParkingChip(ArrayList<SimpleChip> chips, Context context, SearchedData searchData) {
        SimpleChip simpleChip = new SimpleChip(context, null);
        simpleChip.setPattern(4);
        simpleChip.setIconRes(R.drawable.ic_search_parking_24);

        switch (searchData.getParkingStatus()) {
        case CONGESTION:
            simpleChip.setText(context.getResources().getString(R.string.search_chip_parking_status_congestion));
            simpleChip.setColor(3);
            chips.add(simpleChip);
            break;
        case EMPTY:
            simpleChip.setText(context.getResources().getString(R.string.search_chip_parking_status_empty));
            simpleChip.setColor(1);
            chips.add(simpleChip);
            break;
        case FULL:
            simpleChip.setText(context.getResources().getString(R.string.search_chip_parking_status_full));
            simpleChip.setColor(0);
            chips.add(simpleChip);
            break;
        default:
        }
    }

    /**
     * The text is the search_chip_distance format string filled with the value of getRating().
     * buildChips calls this method only when that value is above zero.
     */
    private void addDistanceChip(ArrayList<SimpleChip> chips, Context context, SearchedData searchData) {
        SimpleChip simpleChip;
        simpleChip = new SimpleChip(context, null);
        simpleChip.setPattern(4);
        simpleChip.setIconRes(R.drawable.ic_search_dir_24);
        simpleChip.setText(String.format(context.getResources().getString(R.string.search_chip_distance), searchData.getRating()));
        simpleChip.setColor(4);
        chips.add(simpleChip);
    }

    private void addTermChip(ArrayList<SimpleChip> chips, Context context) {
        SimpleChip simpleChip = new SimpleChip(context, null);
        simpleChip.setPattern(4);
        simpleChip.setText(context.getResources().getString(R.string.search_chip_term));
        simpleChip.setColor(6);
        chips.add(simpleChip);
    }

    // Builds the chips for a search result and stores them on the result as well.
    public ArrayList<SimpleChip> buildChips(Context context, SearchedData searchData) {
        // A new list is made on each call, and it can stay empty. For example, a parking result
        // with no rating, an unlisted status and neither flag set adds no chips, and the empty
        // list is still stored and returned.
        ArrayList<SimpleChip> chips = new ArrayList<>();
        // Gas results never get this chip. When it is present, it is always first in the list.
        if (searchData.getPoiType() != SearchedData.PoiType.GAS && (searchData.getRating() > 0)) {
            addDistanceChip(chips, context, searchData);
        }
        // Parking results get only the status chip, so their open hours, oil price and other
        // attribute flags are never shown.
        switch (searchData.getPoiType()) {
        case PARKING:
            addParkingChip(chips, context, searchData);
            break;
        default:
            addAttributeChips(chips, context, searchData);
            break;
        }
        // These two flag chips are appended last, after the type-specific chips, and they are
        // added whatever the result's type.
        if (searchData.isDriveThrough()) {
            addExtraChip(chips, context);
        }
        if (searchData.isReservedParking()) {
            addTermChip(chips, context);
        }
        searchData.setChips(chips);
        return chips;
    }
}
