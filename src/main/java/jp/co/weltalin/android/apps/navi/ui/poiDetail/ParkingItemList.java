/*
 * Gathers a ParkingItems holder's fourteen row factories into one list in add order, from the
 * catch copy first to the EV charger last; a null field becomes a null element.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import java.util.ArrayList;

class ParkingItemList extends ArrayList<ViewFactory> {
    final ParkingItems owner;

    ParkingItemList(ParkingItems owner) {
        this.owner = owner;
        add(owner.parkingCatchCopy);
        add(owner.reservedParkingName);
        add(owner.parkingFacilityType);
        add(owner.parkingCapacity);
        add(owner.compatibleVehicle);
        add(owner.parkingLimitation);
        add(owner.creditCardFlag2);
        add(owner.businessHours);
        add(owner.parkingPayment);
        add(owner.address2);
        add(owner.parkingDescription);
        add(owner.parkingAttention);
        add(owner.telephone2);
        add(owner.evCharger);
    }
}
