/*
 * Holds the sections and row factories for one detail layout. The six DetailSection arguments
 * become elements of this list directly, in argument order. The thirteen ViewFactory arguments are
 * kept as fields and reach the list only through one trailing ViewItemGroup built from
 * DefaultItemList. The result is seven elements, with the grouped rows always last.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import java.util.ArrayList;

class DefaultItems extends ArrayList<DetailSection> {
    final DetailSection images;
    final DetailSection oilPrice;
    final DetailSection visibility;
    final DetailSection officialSite;
    final DetailSection shareUrl;
    final DetailSection copyright;
    final ViewFactory brandName;
    final ViewFactory selfGasStation;
    final ViewFactory creditCardFlag;
    final ViewFactory vehicleInspection;
    final ViewFactory businessHours;
    final ViewFactory haveParking;
    final ViewFactory driveThrough;
    final ViewFactory businessHour;
    final ViewFactory businessHoliday;
    final ViewFactory businessHourComment;
    final ViewFactory address;
    final ViewFactory telephone;
    final ViewFactory evCharger;

    /**
     * No argument is null-checked; the fields stay reachable so DefaultItemList can read them back
     * by name rather than by position.
     */
    DefaultItems(DetailSection images,
                 DetailSection oilPrice,
                 DetailSection visibility,
                 DetailSection officialSite,
                 DetailSection shareUrl,
                 DetailSection copyright,
                 ViewFactory brandName,
                 ViewFactory selfGasStation,
                 ViewFactory creditCardFlag, ViewFactory vehicleInspection,
                 ViewFactory businessHours,
                 ViewFactory haveParking,
                 ViewFactory driveThrough,
                 ViewFactory businessHour,
                 ViewFactory businessHoliday,
                 ViewFactory businessHourComment,
                 ViewFactory address,
                 ViewFactory telephone,
                 ViewFactory evCharger
    ) {

        this.images = images;
        this.oilPrice = oilPrice;
        this.visibility = visibility;
        this.officialSite = officialSite;
        this.shareUrl = shareUrl;
        this.copyright = copyright;
        this.brandName = brandName;
        this.selfGasStation = selfGasStation;
        this.creditCardFlag = creditCardFlag;
        this.vehicleInspection = vehicleInspection;
        this.businessHours = businessHours;
        this.haveParking = haveParking;
        this.driveThrough = driveThrough;
        this.businessHour = businessHour;
        this.businessHoliday = businessHoliday;
        this.businessHourComment = businessHourComment;
        this.address = address;
        this.telephone = telephone;
        this.evCharger = evCharger;
        add(images);
        add(oilPrice);
        add(visibility);
        add(officialSite);
        add(shareUrl);
        add(copyright);
        // Runs last so DefaultItemList sees every field already assigned; the group becomes
        // element 6.
        add(new ViewItemGroup(new DefaultItemList(this)));
    }
}
