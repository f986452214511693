/*
 * Holds a reverse-geocoding result as a list of features, each with a Property (country, full
 * address, address elements) and a Geometry (type and a coordinate string), mapped from JSON keys
 * through Gson annotations. getName and getLabel both read only the first feature through
 * firstProperty, turning it into an area name or a display address, and return null when there is
 * no usable first result. Lists passed to the constructors are wrapped as read-only views, and
 * every class compares and hashes by all of its fields, so parsed results can be compared by
 * content.
 */
package jp.co.weltalin.android.apps.navi.domain.api.json;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * Reverse Geo Coder　用Jsonクラス
 */
public class ReverseGeoCorderJson {

    /** 検索結果配列 */
    @SerializedName("Feature")
    private final List<FeatureJson> mFeatureList;

    /**
     * コンストラクタ
     * @param featureList 配列
     */
    public ReverseGeoCorderJson(List<FeatureJson> featureList) {
        // Collections.unmodifiableList throws NullPointerException for a null argument, so direct
        // construction needs a list, possibly empty; the wrapper is a view, so later changes to
        // the caller's list still show through.
        mFeatureList = Collections.unmodifiableList(featureList);
    }

    /**
     * 検索結果配列を返す
     * @return 配列
     */
    public List<FeatureJson> getFeatureList() {
        // Returns the read-only view built in the constructor, so callers cannot alter the feature
        // list through it.
        return mFeatureList;
    }

    /**
     * The area name of the first result: the names of its address elements joined (prefecture to
     * street), or its address when it has none; null without a result.
     */
    public String getName() {
        PropertyJson property = firstProperty();
        if (property == null) {
            return null;
        }
        List<AddressElementJson> elements = property.getAddressElementList();
        // An absent or empty element list falls back to the full address, which may itself be
        // null.
        if (elements == null || elements.isEmpty()) {
            return property.getAddress();
        }
        // Example: elements named A, null and B give AB, since names are appended in list order
        // with no separator and null elements or names are skipped; when every name is null the
        // result is the empty string, not the address.
        StringBuilder name = new StringBuilder();
        for (AddressElementJson element : elements) {
            if (element != null && element.getName() != null) {
                name.append(element.getName());
            }
        }
        return name.toString();
    }

    /** The display address of the first result; null without a result. */
    public String getLabel() {
        // Shares firstProperty with getName, so both describe the same first feature; entries
        // after index 0 are never consulted.
        PropertyJson property = firstProperty();
        return property != null ? property.getAddress() : null;
    }

    /**
     * Returns the Property of the first feature, or null when the list is null or empty, the first
     * entry is null, or that feature has no Property; callers therefore need only one null check.
     */
    private PropertyJson firstProperty() {
        if (mFeatureList == null || mFeatureList.isEmpty() || mFeatureList.get(0) == null) {
            return null;
        }
        return mFeatureList.get(0).getProperty();
    }

    /**
     * Delegates to the list's hash, which combines each FeatureJson hash in order, matching the
     * List.equals used below.
     */
    @Override
    public int hashCode() {
        return mFeatureList != null ? mFeatureList.hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ReverseGeoCorderJson that = (ReverseGeoCorderJson) o;

        // Reads as: both lists are null, or they are equal element by element in order.
        return !(mFeatureList != null ? !mFeatureList.equals(that.mFeatureList) : that.mFeatureList != null);

    }

    /** FeaturesのJsonクラス */
    public static class FeatureJson {

        /** プロパティ */
        @SerializedName("Property")
        private final PropertyJson mProperty;

        /** 幾何情報 */
        @SerializedName("Geometry")
        private final GeometryJson mGeometry;

        /**
         * コンストラクタ
         * @param property プロパティ
         * @param geometry 幾何情報
         */
        public FeatureJson(PropertyJson property, GeometryJson geometry) {
            mProperty = property;
            mGeometry = geometry;
        }

        /**
         * プロパティを返す
         * @return プロパティ
         */
        public PropertyJson getProperty() {
            return mProperty;
        }

        /**
         * 幾何情報を返す
         * @return 幾何情報
         */
        public GeometryJson getGeometry() {
            return mGeometry;
        }

        /**
         * Mixes Property then Geometry with factor 31; a null part adds 0, matching equals.
         */
        @Override
        public int hashCode() {
            int result = mProperty != null ? mProperty.hashCode() : 0;
            result = 31 * result + (mGeometry != null ? mGeometry.hashCode() : 0);
            return result;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            FeatureJson that = (FeatureJson) o;

            // Property is compared first, and Geometry only when the properties match.
            if (mProperty != null ? !mProperty.equals(that.mProperty) : that.mProperty != null)
                return false;
            return !(mGeometry != null ? !mGeometry.equals(that.mGeometry) : that.mGeometry != null);

        }
    }

    /** Propertyクラス */
    public static class PropertyJson {

        /** 国データ */
        @SerializedName("Country")
        private final CountryJson mCountry;

        /** 住所(フル) */
        @SerializedName("Address")
        private final String mAddress;

        /** 住所データ */
        @SerializedName("AddressElement")
        private final List<AddressElementJson> mAddressElementList;

        /**
         * コンストラクタ
         * @param country 国データ
         * @param address 表示用住所
         * @param addressElementList 住所要素
         */
        public PropertyJson(CountryJson country, String address, List<AddressElementJson> addressElementList) {
            mCountry = country;
            mAddress = address;
            // Wrapped as a read-only view, so callers of getAddressElementList cannot modify it; a
            // null list throws NullPointerException here.
            mAddressElementList = Collections.unmodifiableList(addressElementList);
        }

        /**
         * 国データを返す
         * @return 国データ
         */
        public CountryJson getCountry() {
            return mCountry;
        }

        /**
         * 表示用住所を返す
         * @return 表示用住所
         */
        public String getAddress() {
            return mAddress;
        }

        /**
         * 住所配列を返す
         * @return 住所配列
         */
        public List<AddressElementJson> getAddressElementList() {
            // A list that came through the constructor rejects add, remove and set with
            // UnsupportedOperationException.
            return mAddressElementList;
        }

        /**
         * Hashes country, address and element list in the same order equals compares them, with
         * nulls counting as 0.
         */
        @Override
        public int hashCode() {
            int result = mCountry != null ? mCountry.hashCode() : 0;
            result = 31 * result + (mAddress != null ? mAddress.hashCode() : 0);
            result = 31 * result + (mAddressElementList != null ? mAddressElementList.hashCode() : 0);
            return result;
        }

        /**
         * Two properties are equal only when country, full address and every address element match
         * in order.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PropertyJson that = (PropertyJson) o;

            if (mCountry != null ? !mCountry.equals(that.mCountry) : that.mCountry != null)
                return false;
            if (mAddress != null ? !mAddress.equals(that.mAddress) : that.mAddress != null)
                return false;
            return !(mAddressElementList != null ? !mAddressElementList.equals(that.mAddressElementList) : that.mAddressElementList != null);

        }
    }

    /** JSON国データ */
    public static class CountryJson {

        /** 国コード */
        @SerializedName("Code")
        private final String mCode;

        /** 国名 */
        @SerializedName("Name")
        private final String mName;

        /**
         * コンストラクタ
         * @param code 国コード
         * @param name 国名
         */
        public CountryJson(String code, String name) {
            mCode = code;
            mName = name;
        }

        /**
         * 国コードを返す
         * @return 国コード
         */
        public String getCode() {
            return mCode;
        }

        /**
         * 国名を返す
         * @return 国名
         */
        public String getName() {
            return mName;
        }

        /**
         * Example: a null code and null name hash to 0; otherwise the code's hash times 31 plus
         * the name's hash.
         */
        @Override
        public int hashCode() {
            int result = mCode != null ? mCode.hashCode() : 0;
            result = 31 * result + (mName != null ? mName.hashCode() : 0);
            return result;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CountryJson that = (CountryJson) o;

            // A null code equals only a null code; the same holds for the name.
            if (mCode != null ? !mCode.equals(that.mCode) : that.mCode != null) return false;
            return !(mName != null ? !mName.equals(that.mName) : that.mName != null);

        }
    }

    /** 住所要素JSON */
    public static class AddressElementJson {

        /** 名前 */
        @SerializedName("Name")
        private final String mName;

        /** カナ */
        @SerializedName("Kana")
        private final String mKana;

        /** レベル */
        @SerializedName("Level")
        private final String mLevel;

        /** コード */
        @SerializedName("Code")
        private final String mCode;

        /**
         * コンストラクタ
         * @param name 名前
         * @param kana カナ
         * @param level レベル
         * @param code コード
         */
        public AddressElementJson(String name, String kana, String level, String code) {
            mName = name;
            mKana = kana;
            mLevel = level;
            mCode = code;
        }

        /**
         * 名前を返す
         * @return 名前
         */
        public String getName() {
            return mName;
        }

        /**
         * カナを返す
         * @return カナ
         */
        public String getKana() {
            return mKana;
        }

        /**
         * レベルを返す
         * @return レベル
         */
        public String getLevel() {
            return mLevel;
        }

        /**
         * コードを返す
         * @return コード
         */
        public String getCode() {
            return mCode;
        }

        /**
         * Combines name, kana, level and code with factor 31, each null adding 0; equals checks
         * the same four fields, so equal elements hash alike.
         */
        @Override
        public int hashCode() {
            int result = mName != null ? mName.hashCode() : 0;
            result = 31 * result + (mKana != null ? mKana.hashCode() : 0);
            result = 31 * result + (mLevel != null ? mLevel.hashCode() : 0);
            result = 31 * result + (mCode != null ? mCode.hashCode() : 0);
            return result;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AddressElementJson that = (AddressElementJson) o;

            // Stops at the first differing field, in the order name, kana, level, code.
            if (mName != null ? !mName.equals(that.mName) : that.mName != null) return false;
            if (mKana != null ? !mKana.equals(that.mKana) : that.mKana != null) return false;
            if (mLevel != null ? !mLevel.equals(that.mLevel) : that.mLevel != null) return false;
            return !(mCode != null ? !mCode.equals(that.mCode) : that.mCode != null);

        }
    }

    /** 幾何情報JSON */
    public static class GeometryJson {

        /** タイプ */
        @SerializedName("Type")
        private final String mType;

        /** 座標 */
        @SerializedName("Coordinates")
        private final String mCoordinates;

        /**
         * コンストラクタ
         * @param type 種類
         * @param coordinates 座標
         */
        public GeometryJson(String type, String coordinates) {
            // Coordinates stay one unparsed String; splitting it into numbers is left to the
            // caller.
            mType = type;
            mCoordinates = coordinates;
        }

        /**
         * 種類を返す
         * @return 種類
         */
        public String getType() {
            return mType;
        }

        /**
         * 座標を返す
         * @return 座標
         */
        public String getCoordinates() {
            return mCoordinates;
        }

        /**
         * Type then coordinates, factor 31, null as 0, consistent with equals below.
         */
        @Override
        public int hashCode() {
            int result = mType != null ? mType.hashCode() : 0;
            result = 31 * result + (mCoordinates != null ? mCoordinates.hashCode() : 0);
            return result;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            GeometryJson that = (GeometryJson) o;

            // Type is compared first; coordinates are compared as raw strings, so formatting
            // differences make two otherwise identical points unequal.
            if (mType != null ? !mType.equals(that.mType) : that.mType != null) return false;
            return !(mCoordinates != null ? !mCoordinates.equals(that.mCoordinates) : that.mCoordinates != null);

        }
    }


}
