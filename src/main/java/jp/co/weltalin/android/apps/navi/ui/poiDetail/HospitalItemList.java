/*
 * Lists a HospitalItems holder's six row factories in add order: medical hours, departments,
 * parking, address, telephone, EV charger.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import java.util.ArrayList;

class HospitalItemList extends ArrayList<ViewFactory> {
    final HospitalItems owner;

    HospitalItemList(HospitalItems owner) {
        this.owner = owner;
        add(owner.medicalHours);
        add(owner.medicalDepartment);
        add(owner.haveParking);
        add(owner.address);
        add(owner.telephone);
        add(owner.evCharger);
    }
}
