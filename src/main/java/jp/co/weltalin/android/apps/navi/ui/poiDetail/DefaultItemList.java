/*
 * Gathers a DefaultItems holder's thirteen row factories into one list; the add calls fix their
 * order, and any null field becomes a null element, since ArrayList accepts null.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import java.util.ArrayList;

class DefaultItemList extends ArrayList<ViewFactory> {
    final DefaultItems owner;

    DefaultItemList(DefaultItems owner) {
        this.owner = owner;
        add(owner.brandName);
        add(owner.selfGasStation);
        add(owner.creditCardFlag);
        add(owner.vehicleInspection);
        add(owner.businessHours);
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
