/*
 * Holds the sections and row factories for a layout with five top-level sections and no oil price
 * section. The five DetailSection arguments become list elements 0 to 4. The six ViewFactory
 * arguments are kept as fields, then exposed as a sixth element, a ViewItemGroup over
 * HospitalItemList.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import java.util.ArrayList;

class HospitalItems extends ArrayList<DetailSection> {
    final DetailSection images;
    final DetailSection visibility;
    final DetailSection officialSite;
    final DetailSection shareUrl;
    final DetailSection copyright;
    final ViewFactory medicalHours;
    final ViewFactory medicalDepartment;
    final ViewFactory haveParking;
    final ViewFactory address;
    final ViewFactory telephone;
    final ViewFactory evCharger;

    HospitalItems(DetailSection images,
                  DetailSection visibility,
                  DetailSection officialSite,
                  DetailSection shareUrl,
                  DetailSection copyright,
                  ViewFactory medicalHours,
                  ViewFactory medicalDepartment,
                  ViewFactory haveParking,
                  ViewFactory address,
                  ViewFactory telephone,
                  ViewFactory evCharger
    ) {

        this.images = images;
        this.visibility = visibility;
        this.officialSite = officialSite;
        this.shareUrl = shareUrl;
        this.copyright = copyright;
        this.medicalHours = medicalHours;
        this.medicalDepartment = medicalDepartment;
        this.haveParking = haveParking;
        this.address = address;
        this.telephone = telephone;
        this.evCharger = evCharger;
        add(images);
        add(visibility);
        add(officialSite);
        add(shareUrl);
        add(copyright);
        // Must run after the assignments, as HospitalItemList reads the fields.
        add(new ViewItemGroup(new HospitalItemList(this)));
    }
}
