/*
 * Maps one JSON settings payload onto a tree of Kotlin data classes that Gson fills by reflection.
 * Each @SerializedName ties a property to its exact JSON key, so properties can be renamed but
 * keys must match the payload exactly. The root holds per-platform flag lists and nine optional
 * sections, each nesting its own item types. No class holds logic, so callers read the tree after
 * parsing and must handle the nulls that absent sections or fields leave.
 */
package app.settings2

import com.google.gson.annotations.SerializedName

/**
 * A section that is omitted or sent as JSON null becomes null, not an error. Properties are var,
 * and data-class hashCode is built from them, so changing one after storing an instance in a
 * hash-based set or map can make it unfindable.
 */
data class AppSettingsData(
    @SerializedName("Android")
    var android: List<OS>?,
    @SerializedName("iOS")
    var iOS: List<OS>?,
    @SerializedName("special_ad")
    var specialAd: SpecialAd?,
    @SerializedName("menu_first")
    var menuFirst: MenuFirst?,
    @SerializedName("menu_pr")
    var menuPR: MenuPR?,
    @SerializedName("route_event")
    var routeEvent: RouteEvent?,
    @SerializedName("voicenavi_poi_v2")
    var voiceNaviPoiV2: VoiceNaviPoiV2?,
    @SerializedName("driving_recorder")
    var drivingRecorder: DrivingRecorder?,
    @SerializedName("mycar_info")
    var myCarInfo: MyCarInfo?,
    @SerializedName("top_topics")
    var topTopics: TopTopics?
) {
    /**
     * Both parameters have defaults, so Kotlin emits a no-argument constructor that Gson uses; a
     * key missing from an element stays true, while an explicit false overrides it.
     */
    data class OS(
        @SerializedName("contractant")
        val contractant: Boolean = true,
        @SerializedName("guidance")
        val guidance: Boolean = true
    )

    /**
     * Every field is a nullable string, so a partial ad object still parses.
     */
    data class SpecialAd(
        @SerializedName("btn_image_url")
        var btnImageUrl: String?,
        @SerializedName("search_keyword")
        var searchKeyword: String?,
        @SerializedName("lp_url")
        var lpUrl: String?,
        @SerializedName("search_box_word")
        var searchBoxWord: String?,
        @SerializedName("pin_image_url")
        var pinImageUrl: String?,
        @SerializedName("pin_image_selected_url")
        var pinImageSelectedUrl: String?
    )

    /**
     * Classes without a default on every parameter have no no-argument constructor, so Gson builds
     * them without running one: a missing count reads as 0 and a missing Boolean as false. Nothing
     * keeps count in step with items, so code should not assume count equals items.size.
     */
    data class MenuFirst(
        @SerializedName("count")
        var count: Int,
        @SerializedName("items")
        var items: List<Item>?
    ) {
        /**
         * Unlike the MenuPR item, this one also carries login and beaconValue; an absent login
         * reads as false.
         */
        data class Item(
            @SerializedName("enable")
            var enable: Boolean,
            @SerializedName("icon")
            var icon: String?,
            @SerializedName("text")
            var text: String?,
            @SerializedName("login")
            var login: Boolean,
            @SerializedName("link")
            var link: String?,
            @SerializedName("beacon_value")
            var beaconValue: String?
        )
    }

    /**
     * Same shape as MenuFirst, but its Item is a distinct type, so the two lists cannot be mixed.
     */
    data class MenuPR(
        @SerializedName("count")
        var count: Int,
        @SerializedName("items")
        var items: List<Item>?
    ) {
        data class Item(
            @SerializedName("enable")
            var enable: Boolean,
            @SerializedName("icon")
            var icon: String?,
            @SerializedName("text")
            var text: String?,
            @SerializedName("link")
            var link: String?
        )
    }

    /**
     * Either subsection may be null while the other is present.
     */
    data class RouteEvent(
        @SerializedName("route_avoid")
        var routeAvoid: RouteAvoid?,
        @SerializedName("road_pricing")
        var roadPricing: RoadPricing?
    ) {
        /**
         * open and close stay raw strings with no format enforced, so callers that interpret them
         * must parse them and handle nulls.
         */
        data class RouteAvoid(
            @SerializedName("count")
            var count: Int,
            @SerializedName("items")
            var items: List<Item>?
        ) {
            data class Item(
                @SerializedName("open")
                var open: String?,
                @SerializedName("close")
                var close: String?,
                @SerializedName("dialog_img")
                var dialogImg: String?
            )
        }

        /**
         * This Item replaces dialogImg with text, btn and link; the nested Item classes share a
         * simple name, so code must qualify which one it means.
         */
        data class RoadPricing(
            @SerializedName("count")
            var count: Int,
            @SerializedName("items")
            var items: List<Item>?
        ) {
            data class Item(
                @SerializedName("open")
                var open: String?,
                @SerializedName("close")
                var close: String?,
                @SerializedName("text")
                var text: String?,
                @SerializedName("btn")
                var btn: String?,
                @SerializedName("link")
                var link: String?
            )
        }
    }

    /**
     * dataverLength is a non-null Int, so an absent key leaves it at 0.
     */
    data class VoiceNaviPoiV2(
        @SerializedName("id")
        var id: String?,
        @SerializedName("status")
        var status: String?,
        @SerializedName("dataverLength")
        var dataverLength: Int,
        @SerializedName("details")
        var details: Details?
    ) {
        /**
         * All five lists share one Item type, and each list is nullable on its own.
         */
        data class Details(
            @SerializedName("fixedOrbis")
            var fixedOrbis: List<Item>?,
            @SerializedName("mobileOrbis")
            var mobileOrbis: List<Item>?,
            @SerializedName("postedMobileOrbis")
            var postedMobileOrbis: List<Item>?,
            @SerializedName("postedMousetrap")
            var postedMousetrap: List<Item>?,
            @SerializedName("postedExam")
            var postedExam: List<Item>?
        ) {
            /**
             * A non-integer element in generalRoad or tollRoad makes Gson fail the whole parse.
             */
            data class Item(
                @SerializedName("phrase")
                var phrase: String?,
                @SerializedName("generalRoad")
                var generalRoad: List<Int>?,
                @SerializedName("tollRoad")
                var tollRoad: List<Int>?
            )
        }
    }

    data class DrivingRecorder(
        @SerializedName("impactAccelerationThreshold")
        var impactAccelerationThreshold: ImpactAccelerationThreshold?
    ) {
        /**
         * Nothing checks that low, mid and high are ordered, and a missing key reads as 0.0.
         */
        data class ImpactAccelerationThreshold(
            @SerializedName("low")
            var low: Double,
            @SerializedName("mid")
            var mid: Double,
            @SerializedName("high")
            var high: Double
        )
    }

    /**
     * An absent emergencyStopSwitch reads as false. areaCampaignInfoList is List<Any>, so Gson
     * fills it with generic values such as maps, strings and doubles, and callers must cast each
     * element.
     */
    data class MyCarInfo(
        @SerializedName("url")
        var url: String?,
        @SerializedName("imageScaleMode")
        var imageScaleMode: String?,
        @SerializedName("emergencyStopSwitch")
        var emergencyStopSwitch: Boolean,
        @SerializedName("news")
        var news: String?,
        @SerializedName("campaignInfo")
        var campaignInfo: CampaignInfo?,
        @SerializedName("bannerInfo")
        var bannerInfo: BannerInfo?,
        @SerializedName("areaCampaignInfoList")
        var areaCampaignInfoList: List<Any>?,
        @SerializedName("promotionInfo")
        var promotionInfo: PromotionInfo?,
        @SerializedName("mygarage")
        var mygarage: MyGarage?,
        @SerializedName("baseFuel")
        var baseFuel: BaseFuel?
    ) {
        /**
         * startDate and endDate are raw strings; nothing here parses or compares them.
         */
        data class CampaignInfo(
            @SerializedName("campaignUrl")
            var campaignUrl: String?,
            @SerializedName("endDate")
            var endDate: String?,
            @SerializedName("startDate")
            var startDate: String?,
            @SerializedName("imageUrl")
            var imageUrl: String?,
            @SerializedName("imageUrlDm")
            var imageUrlDm: String,
            @SerializedName("imageUrlV2")
            var imageUrlV2: String?,
            @SerializedName("imageUrlDmV2")
            var imageUrlDmV2: String?
        )

        data class BannerInfo(
            @SerializedName("imageUrl")
            var imageUrl: String?,
            @SerializedName("imageUrlDm")
            var imageUrlDm: String?,
            @SerializedName("imageUrlV2")
            var imageUrlV2: String?,
            @SerializedName("imageUrlDmV2")
            var imageUrlDmV2: String?
        )

        /**
         * The iOS and Android variants are separate keys, so one can be set while the other is
         * null.
         */
        data class PromotionInfo(
            @SerializedName("launchApp")
            var launchApp: PromotionItem?,
            @SerializedName("secondLaunch")
            var secondLaunch: PromotionItem?,
            @SerializedName("arrivalHome")
            var arrivalHome: PromotionItem?,
            @SerializedName("routeResultFuelCostInfoIOS")
            var routeResultFuelCostInfoIOS: PromotionItem?,
            @SerializedName("routeResultFuelCostInfoForGradeRegistIOS")
            var routeResultFuelCostInfoForGradeRegistIOS: PromotionItem?,
            @SerializedName("routeResultFuelCostInfoAndroid")
            var routeResultFuelCostInfoAndroid: PromotionItem?,
            @SerializedName("routeResultFuelCostInfoForGradeRegistAndroid")
            var routeResultFuelCostInfoForGradeRegistAndroid: PromotionItem?,
            @SerializedName("registerHome")
            var registerHome: PromotionItem?
        ) {
            // intervalDays and displayProbability are strings. Gson accepts a JSON string or a
            // JSON number here and keeps the number's text, so callers must convert it.
            data class PromotionItem(
                @SerializedName("firstImageUrl")
                var firstImageUrl: String?,
                @SerializedName("secondImageUrl")
                var secondImageUrl: String?,
                @SerializedName("buttonText")
                var buttonText: String?,
                @SerializedName("link")
                var link: String?,
                @SerializedName("title")
                var title: String?,
                @SerializedName("intervalDays")
                var intervalDays: String?,
                @SerializedName("displayProbability")
                var displayProbability: String?,
            )
        }

        data class MyGarage(
            @SerializedName("registerButtonText")
            var registerButtonText: String?,
            @SerializedName("checkPriceButtonText")
            var checkPriceButtonText: String?
        )

        /**
         * Each fuel type holds its own FuelInfo, and each FuelInfo holds five fixed keys rather
         * than a list, so adding a band means adding a property here.
         */
        data class BaseFuel(
            @SerializedName("gasoline")
            var gasoline: FuelInfo?,
            @SerializedName("hybrid")
            var hybrid: FuelInfo?,
            @SerializedName("diesel")
            var diesel: FuelInfo?
        ) {
            data class FuelInfo(
                @SerializedName("underOne")
                var underOne: FuelItem?,
                @SerializedName("underOnePointFive")
                var underOnePointFive: FuelItem?,
                @SerializedName("underTwo")
                var underTwo: FuelItem?,
                @SerializedName("underTwoPointFive")
                var underTwoPointFive: FuelItem?,
                @SerializedName("overTwoPointFive")
                var overTwoPointFive: FuelItem?
            ) {
                /**
                 * The three Doubles are non-null, so a missing key reads as 0.0, which callers
                 * cannot tell from a real zero.
                 */
                data class FuelItem(
                    @SerializedName("tenFifteen")
                    var tenFifteen: Double,
                    @SerializedName("jc08")
                    var jc08: Double,
                    @SerializedName("wltc")
                    var wltc: Double
                )
            }
        }
    }

    /**
     * The colours and links are unparsed strings, and links is a single string, not a list.
     */
    data class TopTopics(
        @SerializedName("title")
        var title: String?,
        @SerializedName("body")
        var body: String?,
        @SerializedName("titleColor")
        var titleColor: String?,
        @SerializedName("bodyColor")
        var bodyColor: String?,
        @SerializedName("borderColor")
        var borderColor: String?,
        @SerializedName("links")
        var links: String?,
    )
}
