/*
 * Builds the per-type lists of detail sections once and hands them out by place type. The
 * constructor creates the row and section objects and passes many of the same instances into
 * several holders. It then registers those holders in an EnumMap keyed by SearchedData.PoiType.
 * getInstance keeps the result in a static field, so callers share one set of lists and row
 * objects, and getItems looks up a type with a fallback to the default list.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import android.util.SparseArray;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import jp.co.weltalin.android.apps.navi.ui.locationSearch.SearchedData;

/**
 * ポイ詳タイプ別表示項目
 */
class PoiDetailItems {

    /**
     * Each field is one holder list built in the constructor; several types can map to the same
     * one, as defaultItems does for four.
     */
    private final List<DetailSection> defaultItems;
    private final List<DetailSection> gasItems;
    private final List<DetailSection> parkingItems;
    private final List<DetailSection> hospitalItems;
    private final List<DetailSection> addressItems;
    private final List<DetailSection> privilegeItems;

    //種類と表示項目の対応
    private final Map<SearchedData.PoiType, List<DetailSection>> itemsByType;

    /**
     * Set on the first getInstance call and never reset in this class.
     */
    private static PoiDetailItems instance;
    /**
     * Builds the instance only when the static field is null; later calls return that instance and
     * do not use their fragment argument.
     */
    static PoiDetailItems getInstance(PoiDetailFragment fragment) {
        if (instance == null) {
            instance = new PoiDetailItems(fragment);
        }
        return instance;
    }

    private PoiDetailItems(final PoiDetailFragment poiDetailFragment) {
        ImagesSection images2 = new ImagesSection();
        ImagesSection images = images2;
        ImagesSection images3 = images2;
        ImagesSection images4 = images2;
        OilPriceSection oilPriceSection = new OilPriceSection();
        OilPriceSection oilPriceSection1 = oilPriceSection;
        ParkingInfoSection parkingInfoSection = new ParkingInfoSection();
        WalletPaymentSection walletPaymentSection = new WalletPaymentSection();
        ReservedParkingSection reservedParkingSection = new ReservedParkingSection();

        // The integer argument is passed as given; this one section is shared by the default, gas
        // and hospital lists.
        VisibilitySection visibilitySection = new VisibilitySection(2131297274);
        VisibilitySection visibilitySection1 = visibilitySection;
        VisibilitySection visibilitySection2 = visibilitySection;

        OfficialSiteSection officialSiteSection = new OfficialSiteSection();
        OfficialSiteSection officialSiteSection1 = officialSiteSection;
        OfficialSiteSection officialSiteSection2 = officialSiteSection;
        OfficialSiteSection officialSiteSection3 = officialSiteSection;

        // One ShareUrlRow reaches four lists: shareUrlRow itself goes to parking, shareUrlRow1 to
        // default, shareUrlRow2 to gas and shareUrlRow3 to hospital.
        ShareUrlRow shareUrlRow = new ShareUrlRow(2131297015);
        ShareUrlRow shareUrlRow1 = shareUrlRow;
        ShareUrlRow shareUrlRow2 = shareUrlRow;

        ParkingReservationSection parkingReservationSection = new ParkingReservationSection();
        ShareUrlRow shareUrlRow3 = shareUrlRow;
        CopyrightSection copyrightSection = new CopyrightSection();
        CopyrightSection copyrightSection1 = copyrightSection;
        CopyrightSection copyrightSection2 = copyrightSection;
        CopyrightSection copyrightSection3 = copyrightSection;
        // Two distinct rows differing only in their integer argument; the first becomes the
        // opening element of the privilege list and the second its closing element.
        PrivilegeFlagRow privilegeFlagRow = new PrivilegeFlagRow(2131297266);
        PrivilegeFlagRow privilegeFlagRow1 = new PrivilegeFlagRow(2131297265);

        // Each SparseArray here is an anonymous subclass filled by its instance initializer,
        // pairing flag codes with label texts. This map has entries for 1 and 2 only, unlike the
        // three maps below that also map 0 to an empty string; the one object serves default and
        // gas.
        SupplementFlagText supplementFlagText = new SupplementFlagText("セルフ給油", "selfGasStationFlag", new SparseArray<String>() {{
            put(1, "あり");
            put(2, "なし");
        }});
        SupplementFlagText supplementFlagText1 = supplementFlagText;


        // These rows are used only by the parking list, each with its own title and module key.
        AddressItem addressItem = new AddressItem("台数", "parkingCapacityLabel");
        SupplementListText supplementListText = new SupplementListText("対応サイズ", "parkingLimitationLabel");
        AddressItem addressItem1 = new AddressItem("ポイント", "parkingCatchCopy");
        AddressItem addressItem2 = new AddressItem("駐車場名", "reservedParkingName");
        AddressItem addressItem3 = new AddressItem("特徴", "parkingFacilityTypeLabel");
        AddressItem addressItem4 = new AddressItem("支払い方法", "parkingPayment");
        AddressItem addressItem5 = new AddressItem("その他", "parkingDescription");
        AddressItem addressItem6 = new AddressItem("注意事項", "parkingAttention");
        // Reads the same parkingLimitationLabel key as supplementListText above; the parking list
        // passes this one as compatibleVehicle and supplementListText as parkingLimitation.
        AttentionText attentionText = new AttentionText("対応車種", "parkingLimitationLabel");

        // Code 0 maps to an empty string and 1 and 2 to two different labels; the instance goes to
        // default, gas and, as creditCardFlag2, parking.
        SupplementFlagText supplementFlagText2 = new SupplementFlagText("クレジットカード", "creditCardFlag", new SparseArray<String>() {{
            put(0, "");
            put(1, "利用可");
            put(2, "利用不可");
        }});
        SupplementFlagText supplementFlagText3 = supplementFlagText2;
        SupplementFlagText supplementFlagText4 = supplementFlagText2;

        AddressItem addressItem7 = new AddressItem("車検整備", "vehicleInspectionLabel");
        AddressItem addressItem8 = addressItem7;

        // Reads the "open" key and strips tags from it; this one instance is businessHours in the
        // default, parking and address lists but is absent from gas.
        FormattedTextField formattedTextField = new FormattedTextField("営業時間", "open");
        FormattedTextField formattedTextField1 = formattedTextField;
        FormattedTextField formattedTextField2 = formattedTextField;
        TimetableItem timetableItem = new TimetableItem("診療時間");
        // Parking flag with codes 0 to 2; the one instance serves default and hospital as
        // supplementFlagText6, and gas and address as supplementFlagText7.
        SupplementFlagText supplementFlagText5 = new SupplementFlagText("駐車場", "haveParkingFlag", new SparseArray<String>() {{
            put(0, "");
            put(1, "あり");
            put(2, "なし");
        }});
        SupplementFlagText supplementFlagText6 = supplementFlagText5;
        SupplementFlagText supplementFlagText7 = supplementFlagText5;

        // Same code-to-label pairs as the parking flag, but built as a LabeledItem; one instance
        // is the driveThrough row of the default, gas and address lists.
        LabeledItem labeledItem = new LabeledItem("ドライブスルー", "driveThroughFlag", new SparseArray<String>() {{
            put(0, "");
            put(1, "あり");
            put(2, "なし");
        }});
        LabeledItem labeledItem1 = labeledItem;
        LabeledItem labeledItem2 = labeledItem;

        JoinedListItem joinedListItem = new JoinedListItem("診療科目", "title001");
        // One address row is shared by the default, gas, parking, hospital and address lists
        // through its alias names.
        AddressItem addressItem9 = new AddressItem("住所", "address");
        AddressItem addressItem10 = addressItem9;
        AddressItem addressItem11 = addressItem9;
        LabeledItem labeledItem3 = labeledItem;
        AddressItem addressItem12 = addressItem9;
        // The only item here built with the fragment; the telephone row it makes is shared by the
        // default, gas, parking, hospital and address lists.
        SimpleTextItem simpleTextItem = new SimpleTextItem("電話番号", "tel", poiDetailFragment);
        SimpleTextItem simpleTextItem1 = simpleTextItem;
        SimpleTextItem simpleTextItem2 = simpleTextItem;
        SimpleTextItem simpleTextItem3 = simpleTextItem;
        // The gate and ContractController below both read the privilegeFlag key.
        WindowUtil privilegeSection = new WindowUtil("privilegeFlag");
        PoiRowVariantA poiRowVariantA = new PoiRowVariantA("会員割引方法", "privilegeDisplayType1", "割引対象", "privilegeTarget1", "", "");
        // Each case row reads keys ending in its number, for example privilegeName3,
        // privilegeRegulation3 and privilegeCatchCopy3 for the third.
        PoiRowVariantB discountCases1 = new PoiRowVariantB("割引内容", "privilegeName1", "適用範囲", "privilegeRegulation1", "割引", "privilegeCatchCopy1");
        PoiRowVariantB discountCases2 = new PoiRowVariantB("割引内容", "privilegeName2", "適用範囲", "privilegeRegulation2", "割引", "privilegeCatchCopy2");
        PoiRowVariantB discountCases3 = new PoiRowVariantB("割引内容", "privilegeName3", "適用範囲", "privilegeRegulation3", "割引", "privilegeCatchCopy3");
        PoiRowVariantB discountCases4 = new PoiRowVariantB("割引内容", "privilegeName4", "適用範囲", "privilegeRegulation4", "割引", "privilegeCatchCopy4");
        PoiRowVariantB discountCases5 = new PoiRowVariantB("割引内容", "privilegeName5", "適用範囲", "privilegeRegulation5", "割引", "privilegeCatchCopy5");
        // Passes empty strings for its second and third pairs, keeping only the first title and
        // privilegeComment1.
        PoiRowVariantB poiRowVariantB = new PoiRowVariantB("ご注意", "privilegeComment1", "", "", "", "");
        ContractController jafMembersSection = new ContractController("privilegeFlag");
        // One charger row ends the default, gas, parking, hospital and address lists alike.
        ChargerDetailText chargerDetailText = new ChargerDetailText("EV充電スポット情報", "ev001");
        ChargerDetailText chargerDetailText1 = chargerDetailText;
        ChargerDetailText chargerDetailText2 = chargerDetailText;
        ChargerDetailText chargerDetailText3 = chargerDetailText;
        ChargerDetailText chargerDetailText4 = chargerDetailText;
        // Brand row shared by default and gas; the next three rows are new instances, each also
        // shared by those same two lists.
        BusinessHourRow businessHourRow = new BusinessHourRow("ブランド", "brandName1");
        BusinessHourRow businessHourRow1 = businessHourRow;
        BusinessHourRow businessHourRow2 = new BusinessHourRow("営業時間", "businessHour");
        BusinessHourRow businessHourRow3 = new BusinessHourRow("定休日", "businessHoliday");
        BusinessHourRow businessHourRow4 = new BusinessHourRow("営業時間・定休日の補足情報", "businessHourComment");

        // Arguments are positional and must follow the DefaultItems parameter order; swapping two
        // rows of the same declared type still compiles but changes which object lands in which
        // field.
        defaultItems = new DefaultItems(
                images2,
                oilPriceSection,
                visibilitySection1,
                officialSiteSection1,
                shareUrlRow1,
                copyrightSection1,
                businessHourRow1,
                supplementFlagText1,
                supplementFlagText3,
                addressItem7,
                formattedTextField1,
                supplementFlagText6,
                labeledItem1,
                businessHourRow2,
                businessHourRow3,
                businessHourRow4,
                addressItem10,
                simpleTextItem1,
                chargerDetailText1);

        gasItems = new GasItems(
                images,
                oilPriceSection1,
                visibilitySection2,
                officialSiteSection2,
                shareUrlRow2,
                copyrightSection2,
                businessHourRow,
                supplementFlagText,
                supplementFlagText4,
                addressItem8,
                supplementFlagText7,
                labeledItem2,
                businessHourRow2,
                businessHourRow3,
                businessHourRow4,
                addressItem11,
                simpleTextItem2,
                chargerDetailText2);

        parkingItems = new ParkingItems(
                images3,
                parkingInfoSection,
                walletPaymentSection,
                reservedParkingSection,
                officialSiteSection3,
                shareUrlRow,
                parkingReservationSection,
                copyrightSection3,
                addressItem1,
                addressItem2,
                addressItem3,
                addressItem,
                attentionText,
                supplementListText,
                supplementFlagText3,
                formattedTextField2,
                addressItem4,
                addressItem12,
                addressItem5,
                addressItem6,
                simpleTextItem3,
                chargerDetailText3);

        hospitalItems = new HospitalItems(
                images4,
                visibilitySection,
                officialSiteSection,
                shareUrlRow3,
                copyrightSection,
                timetableItem,
                joinedListItem,
                supplementFlagText6,
                addressItem9,
                simpleTextItem,
                chargerDetailText4);

        // Built only from rows already passed to other holders, so no new row objects are made for
        // it.
        addressItems = new AddressItems(
                formattedTextField2,
                supplementFlagText7,
                labeledItem3,
                addressItem9,
                simpleTextItem3,
                chargerDetailText4);

        // The first and last arguments are the two PrivilegeFlagRow instances, which
        // PrivilegeItems adds before and after its row list.
        privilegeItems = new PrivilegeItems(
                privilegeFlagRow,
                privilegeSection,
                poiRowVariantA,
                discountCases1,
                discountCases2,
                discountCases3,
                discountCases4,
                discountCases5,
                poiRowVariantB,
                jafMembersSection,
                privilegeFlagRow1);

        // The anonymous EnumMap subclass fills itself in its instance initializer; nine types get
        // entries.
        itemsByType = new EnumMap<SearchedData.PoiType, List<DetailSection>>(SearchedData.PoiType.class) {{
            put(SearchedData.PoiType.GOURMET, defaultItems);
            put(SearchedData.PoiType.OTHER, defaultItems);
            put(SearchedData.PoiType.ADDRESS, defaultItems);
            put(SearchedData.PoiType.STATION, defaultItems);
            put(SearchedData.PoiType.PARKING, parkingItems);
            put(SearchedData.PoiType.HOSPITAL, hospitalItems);
            // ADDRESS above maps to defaultItems; the addressItems list is reached only through
            // FOR_GID_NULL.
            put(SearchedData.PoiType.FOR_GID_NULL, addressItems);
            put(SearchedData.PoiType.JAF, privilegeItems);
            put(SearchedData.PoiType.GAS, gasItems);
        }};
    }

    //未登録の種類はデフォルトの項目
    List<DetailSection> getItems(SearchedData.PoiType poiType) {
        // Returns the stored list itself, not a copy, so every caller shares one mutable
        // ArrayList; a type with no map entry, or null, yields defaultItems.
        if (poiType == null || itemsByType.get(poiType) == null) return defaultItems;
        else return itemsByType.get(poiType);
    }
}
