/*
 * Keeps six row factories as fields and exposes them as one section, a ViewItemGroup around an
 * AddressItemList built from this holder.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import java.util.ArrayList;

class AddressItems extends ArrayList<DetailSection> {
    final ViewFactory businessHours;
    final ViewFactory haveParking;
    final ViewFactory driveThrough;
    final ViewFactory address;
    final ViewFactory telephone;
    final ViewFactory evCharger;

    AddressItems(ViewFactory businessHours, ViewFactory haveParking, ViewFactory driveThrough, ViewFactory address, ViewFactory telephone, ViewFactory evCharger) {
        this.businessHours = businessHours;
        this.haveParking = haveParking;
        this.driveThrough = driveThrough;
        this.address = address;
        this.telephone = telephone;
        this.evCharger = evCharger;
        // Must follow the assignments, since AddressItemList reads these fields and would
        // otherwise collect nulls.
        add(new ViewItemGroup(new AddressItemList(this)));
    }
}
