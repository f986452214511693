/*
 * Holds the sections and row factories for a detail layout with eight top-level sections. The
 * DetailSection arguments become list elements 0 to 7 in argument order. The fourteen ViewFactory
 * arguments are kept as fields that ParkingItemList reads back, and are all exposed as a ninth
 * element, a ViewItemGroup.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import java.util.ArrayList;

class ParkingItems extends ArrayList<DetailSection> {
    final DetailSection images;
    final DetailSection parkingInfo;
    final DetailSection walletPayment;
    final DetailSection reservedParking;
    final DetailSection officialSite;
    final DetailSection shareUrl;
    final DetailSection parkingReservation;
    final DetailSection copyright;
    final ViewFactory parkingCatchCopy;
    final ViewFactory reservedParkingName;
    final ViewFactory parkingFacilityType;
    final ViewFactory parkingCapacity;
    final ViewFactory compatibleVehicle;
    final ViewFactory parkingLimitation;
    final ViewFactory creditCardFlag2;
    final ViewFactory businessHours;
    final ViewFactory parkingPayment;
    final ViewFactory address2;
    final ViewFactory parkingDescription;
    final ViewFactory parkingAttention;
    final ViewFactory telephone2;
    final ViewFactory evCharger;

    ParkingItems(DetailSection images,
                 DetailSection parkingInfo,
                 DetailSection walletPayment,
                 DetailSection reservedParking,
                 DetailSection officialSite,
                 DetailSection shareUrl,
                 DetailSection parkingReservation,
                 DetailSection copyright,
                 ViewFactory parkingCatchCopy,
                 ViewFactory reservedParkingName,
                 ViewFactory parkingFacilityType,
                 ViewFactory parkingCapacity,
                 ViewFactory compatibleVehicle,
                 ViewFactory parkingLimitation,
                 ViewFactory creditCardFlag2,
                 ViewFactory businessHours,
                 ViewFactory parkingPayment,
                 ViewFactory address2,
                 ViewFactory parkingDescription,
                 ViewFactory parkingAttention,
                 ViewFactory telephone2,
                 ViewFactory evCharger
    ) {

        this.images = images;
        this.parkingInfo = parkingInfo;
        this.walletPayment = walletPayment;
        this.reservedParking = reservedParking;
        this.officialSite = officialSite;
        this.shareUrl = shareUrl;
        this.parkingReservation = parkingReservation;
        this.copyright = copyright;
        this.parkingCatchCopy = parkingCatchCopy;
        this.reservedParkingName = reservedParkingName;
        this.parkingFacilityType = parkingFacilityType;
        this.parkingCapacity = parkingCapacity;
        this.compatibleVehicle = compatibleVehicle;
        this.parkingLimitation = parkingLimitation;
        this.creditCardFlag2 = creditCardFlag2;
        this.businessHours = businessHours;
        this.parkingPayment = parkingPayment;
        this.address2 = address2;
        this.parkingDescription = parkingDescription;
        this.parkingAttention = parkingAttention;
        this.telephone2 = telephone2;
        this.evCharger = evCharger;
        add(images);
        add(parkingInfo);
        add(walletPayment);
        add(reservedParking);
        add(officialSite);
        add(shareUrl);
        add(parkingReservation);
        add(copyright);
        // Kept after the assignments so ParkingItemList finds every field set; the group lands at
        // index 8.
        add(new ViewItemGroup(new ParkingItemList(this)));
    }
}
