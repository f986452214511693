/*
 * Gathers a GasItems holder's twelve row factories into one list in the order of the add calls;
 * unlike DefaultItemList it has no businessHours entry, and a null field becomes a null element.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import java.util.ArrayList;

class GasItemList extends ArrayList<ViewFactory> {
    final GasItems owner;

    GasItemList(GasItems owner) {
        this.owner = owner;
        add(owner.brandName);
        add(owner.selfGasStation);
        add(owner.creditCardFlag);
        add(owner.vehicleInspection);
        add(owner.haveParking);
        add(owner.driveThrough);
        add(owner.businessHour);
        add(owner.businessHoliday);
        add(owner.businessHourComment);
        add(owner.address);
        add(owner.telephone);
        add(owner.evCharger);
    }
}
