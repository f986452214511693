/*
 * Lists an AddressItems holder's six row factories in a fixed order: business hours, parking,
 * drive-through, address, telephone, EV charger.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import java.util.ArrayList;

class AddressItemList extends ArrayList<ViewFactory> {
    final AddressItems owner;

    AddressItemList(AddressItems owner) {
        this.owner = owner;
        add(owner.businessHours);
        add(owner.haveParking);
        add(owner.driveThrough);
        add(owner.address);
        add(owner.telephone);
        add(owner.evCharger);
    }
}
