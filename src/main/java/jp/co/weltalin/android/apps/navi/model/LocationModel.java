/*
 * Holds one place (guide point, name, address, IDs, brand, genre, prefecture code and type) and
 * passes it between Android components as a Parcelable. Instances are built from raw fields, from
 * another LocationModel or from a SearchedData record. The main field constructor keeps the
 * defaults when text is null or empty, and most text getters return a new String or a fallback
 * value such as "". Coordinate getters prefer mLatLng and fall back to the guide point when it is
 * unset. writeToParcel and the private Parcel constructor must keep the same fourteen-value order.
 */
package jp.co.weltalin.android.apps.navi.model;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.weltalin.android.apps.navi.constant.enums.LocationType;
import jp.co.weltalin.android.apps.navi.map.GuidePoint;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.ui.locationSearch.SearchedData;
import jp.co.weltalin.android.apps.navi.utility.RouteListUtils;

/**
 * 任意の地点の情報を保持するクラス
 */
public class LocationModel implements Parcelable {
    private static final long serialVersionUID = 6463515704806768200L;

    /** 座標 */
    private LatLng mLatLng = new LatLng();
    /** 地図上の地点情報　*/
    private GuidePoint mGuidePoint = new GuidePoint(new LatLng(0, 0), 0);
    /** 任意の地点のロケーション種別名　*/
    private String mName = "";
    /** 住所　*/
    private String mAddress = "";
    /** 地図上の地点ID　*/
    private String mGID = "";
    /** ユニーク地点ID　*/
    private String mUID = "";
    /** ブランドコード　*/
    private String mBrandCode = "";
    /** ジャンルコード　*/
    private String mGenreCode = "null";

    /** 現在地を意味するか　*/
    private boolean mIsMeanPresentLocation = false;

    /** 都道府県コード */
    private String mPrefCode = "";

    /** 地点種別 */
    private LocationType mLocationType = null;


    /**
     * コンストラクタ.
     * @param tapPoint タップ地点情報
     * @param name ロケーション種別名
     * @param address 住所
     * @param gid 地図上の地点ID
     * @param uid ユニーク地点ID
     * @param brandCode ブランドコード
     * @param genre ジャンルコード
     * @param type 地点種別
     * @param prefectureCode 都道府県コード
     */
    public LocationModel(GuidePoint tapPoint, String name, String address, String gid, String uid, String brandCode,
                         String genre, LocationType type, String prefectureCode) {
        // A null tap point leaves the default guide point at 0,0 with road type 0, so mGuidePoint
        // is not null after this constructor.
        if (tapPoint != null) {
            mGuidePoint = tapPoint;
        }
        // Each text field below is copied only when it is non-null and non-empty; otherwise it
        // keeps its initial empty string, so this constructor never stores null text.
        if (!RouteListUtils.isNullOrEmpty(name)) {
            mName = new String(name);
        }
        if (!RouteListUtils.isNullOrEmpty(address)) {
            mAddress = new String(address);
        }
        if (!RouteListUtils.isNullOrEmpty(gid)) {
            mGID = new String(gid);
        }
        if (!RouteListUtils.isNullOrEmpty(uid)) {
            mUID = new String(uid);
        }
        if (!RouteListUtils.isNullOrEmpty(brandCode)) {
            mBrandCode = new String(brandCode);
        }
        // The genre is stored as given, not copied, and a null or empty genre leaves the literal
        // text "null" as the default.
        if (!RouteListUtils.isNullOrEmpty(genre)) {
            mGenreCode = genre;
        }
        if (type != null) {
            mLocationType = type;
        }
        // Unlike the fields above, the prefecture code is tested only for null, so an empty string
        // is stored as is.
        if (prefectureCode != null) {
            mPrefCode = prefectureCode;
        }
    }


    /**
     * コピーコンストラクタ。
     * @param location LocationModel
     */
    public LocationModel(LocationModel location) {
        // A null source leaves every field at its initializer value.
        if (location == null) {
            return;
        }
        // getLatLng returns the source's own LatLng object (after caching its guide point location
        // if needed), so both models share it, while getGuidePoint builds a fresh copy for this
        // one.
        mLatLng    = location.getLatLng();
        mGuidePoint  = location.getGuidePoint();
        mName      = location.getName();
        mAddress   = location.getAddress();
        mGID       = location.getGID();
        mUID       = location.getUID();
        mBrandCode = location.getBrandCode();
        mGenreCode = location.getGenreCode();
        mIsMeanPresentLocation = location.getIsMeanPresentLocation();
        // getLocationType turns a null type into PREFERENCE, so the copy never holds a null type
        // even when the source does.
        mLocationType = location.getLocationType();
        mPrefCode = location.getPrefCode();
    }


    /**
     * The name fills both the name and the address slots, so getAddress returns the name; genre is
     * null and so falls back to the text "null".
     */
    public LocationModel(GuidePoint point, String name, String gid, String uid, String brandCode, LocationType locationType, String prefCode) {
        this(point, name, name, gid, uid, brandCode, null, locationType, prefCode);
    }

    /**
     * Fields are taken from SearchedData exactly as returned, with no null or empty checks, so the
     * getters' fallbacks apply later; data itself must not be null.
     */
    public LocationModel(SearchedData data, LocationType locationType) {
        mLatLng    = data.getLocation();
        mGuidePoint  = data.getMapItem();
        mName      = data.getName();
        mGID       = data.getGid();
        mUID       = data.getUid();
        mAddress   = data.getAddress();
        mBrandCode = data.getBrandCode();
        mGenreCode = data.getGenreCode();
        mPrefCode = data.getPrefectureCode();

        // A null type leaves the field null, and getLocationType reports that as PREFERENCE.
        if(locationType != null){
            mLocationType = locationType;
        }
    }

    /**
     * Builds a guide point with road type 0 at the given latitude and longitude, and, like the
     * constructor above, reuses the name as the address.
     */
    public LocationModel(double latitude, double longitude, String name, String gid, String uid, String brandCode, LocationType locationType, String prefCode) {
        this(new GuidePoint(new LatLng(latitude, longitude), 0), name, name, gid, uid, brandCode, null, locationType, prefCode);
    }

    /**
     * Returns a new String copy, or "" when the address is null or empty; the ID, brand, name and
     * prefecture getters follow the same pattern.
     */
    public String getAddress(){
        if (!RouteListUtils.isNullOrEmpty(mAddress)) {
            return new String(mAddress);
        }
        return "";
    }


    public String getBrandCode() {
        if (!RouteListUtils.isNullOrEmpty(mBrandCode)) {
            return new String(mBrandCode);
        }
        return "";
    }


    public String getGID() {
        if (!RouteListUtils.isNullOrEmpty(mGID)) {
            return new String(mGID);
        }
        return "";
    }


    /**
     * Returns the stored genre itself, not a copy, and the four-letter text "null" when the field
     * is null or empty.
     */
    public String getGenreCode() {
        if (!RouteListUtils.isNullOrEmpty(mGenreCode)) {
            return mGenreCode;
        }
        return "null";
    }


    /**
     * Returns 0 instead of throwing when there is no guide point or location; getGuideLng does the
     * same for longitude.
     */
    public double getGuideLat() {
        if (mGuidePoint == null || mGuidePoint.getLocation() == null) {
            return 0;
        }
        return mGuidePoint.getLocation().latitude;
    }


    public double getGuideLng() {
        if (mGuidePoint == null || mGuidePoint.getLocation() == null) {
            return 0;
        }
        return mGuidePoint.getLocation().longitude;
    }


    /**
     * Builds a new GuidePoint with the same coordinates, road type, resolved value and progress,
     * so callers can change the result without touching this model; mGuidePoint must not be null
     * here.
     */
    public GuidePoint getGuidePoint(){
        GuidePoint item = new GuidePoint(new LatLng(mGuidePoint.getLocation().latitude,
                                                    mGuidePoint.getLocation().longitude),
                                         mGuidePoint.getRoadType(),
                                         mGuidePoint.getResolved());
        item.setProgress(mGuidePoint.getProgress());
        return item;
    }


    public boolean getIsMeanPresentLocation() {
        return mIsMeanPresentLocation;
    }


    public double getLat() {
        return getLatLng().latitude;
    }


    /**
     * When mLatLng is null or exactly 0,0 it is replaced by the guide point's location and kept.
     * For example, with mLatLng at 0,0 and a guide point at 35.0,135.0, the first call stores and
     * returns 35.0,135.0. The stored object itself is returned, not a copy.
     */
    public LatLng getLatLng() {
        if (mLatLng == null || (mLatLng.latitude == 0.0
                && mLatLng.longitude == 0.0)) {
            mLatLng = getGuidePoint().getLocation();
        }
        return mLatLng;
    }


    public double getLng() {
        return getLatLng().longitude;
    }


    public LocationType getLocationType() {
        if (mLocationType != null) {
            return mLocationType;
        } else {
            return LocationType.PREFERENCE;
        }
    }


    public String getName() {
        if (!RouteListUtils.isNullOrEmpty(mName)) {
            return new String(mName);
        }
        return "";
    }


    public String getUID() {
        if (!RouteListUtils.isNullOrEmpty(mUID)) {
            return new String(mUID);
        }
        return "";
    }


    public void setIsMeanPresentLocation(boolean isMeanPresentLocation) {
        mIsMeanPresentLocation = isMeanPresentLocation;
    }


    /**
     * Only null is ignored, so unlike the constructor this stores an empty name; getName still
     * reports it as "".
     */
    public void setName(String name) {
        if (name != null) {
            mName = name;
        }
    }

    /**
     * 都道府県コードを返す
     * @return　都道府県コード
     */
    public String getPrefCode() {
        if (!RouteListUtils.isNullOrEmpty(mPrefCode)) {
            return new String(mPrefCode);
        }
        return "";
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes fourteen values whose order and types must match the private Parcel constructor
        // exactly; mLatLng is not written, only the guide point's coordinates.
        dest.writeDouble(mGuidePoint.getLocation().latitude);
        dest.writeDouble(mGuidePoint.getLocation().longitude);
        dest.writeString(mName);
        dest.writeString(mAddress);
        dest.writeString(mGID);
        dest.writeString(mUID);
        dest.writeString(mBrandCode);
        dest.writeInt(mGuidePoint.getRoadType());
        dest.writeInt(mGuidePoint.getResolved());
        dest.writeString(mPrefCode);
        dest.writeString(mGenreCode);
        dest.writeInt(mIsMeanPresentLocation ? 1 : 0);
        // The type is written as its enum name, or as null when unset, so the reader can tell the
        // two cases apart.
        dest.writeString(mLocationType != null ? mLocationType.name() : null);
        dest.writeInt(mGuidePoint.getProgress());
    }


    /**
     * Android uses CREATOR to rebuild instances from a Parcel; newArray only allocates an array of
     * nulls.
     */
    public static final Parcelable.Creator<LocationModel> CREATOR
        = new Parcelable.Creator<LocationModel>() {
        @Override
        public LocationModel createFromParcel(Parcel in) {
            return new LocationModel(in);
        }


        @Override
        public LocationModel[] newArray(int size) {
            return new LocationModel[size];
        }
    };


    /**
     * Reads in the same order writeToParcel writes; road type and resolved follow the five
     * strings, so the guide point can be built only after both are read.
     */
    private LocationModel(Parcel in) {
        double latitude = in.readDouble();
        double longitude = in.readDouble();
        mName = in.readString();
        mAddress = in.readString();
        mGID = in.readString();
        mUID = in.readString();
        mBrandCode = in.readString();
        int roadType = in.readInt();
        int resolved = in.readInt();
        mGuidePoint = new GuidePoint(new LatLng(latitude, longitude), roadType, resolved);
        mPrefCode = in.readString();
        mGenreCode = in.readString();
        // Any nonzero int reads as true, matching the 1 or 0 that is written.
        mIsMeanPresentLocation = in.readInt() != 0;
        String locationType = in.readString();
        // valueOf throws IllegalArgumentException if the name matches no LocationType constant.
        mLocationType = locationType != null ? LocationType.valueOf(locationType) : null;
        // Progress is written last, so it is applied to the guide point after every other value is
        // read.
        mGuidePoint.setProgress(in.readInt());
    }
}
