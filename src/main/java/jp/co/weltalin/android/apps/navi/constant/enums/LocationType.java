/*
 * Kinds of location source, each with a numeric type ID; Gson reads and writes them by the
 * annotated names, which equal the constant names.
 */
package jp.co.weltalin.android.apps.navi.constant.enums;

import com.google.gson.annotations.SerializedName;

public enum LocationType {

    @SerializedName("CURRENT") CURRENT(0),
    @SerializedName("ADDRESS") ADDRESS(1),
    @SerializedName("MAP") MAP(2),
    @SerializedName("HISTORY") HISTORY(3),
    @SerializedName("KEEP") KEEP(4),
    @SerializedName("GID") GID(5),
    @SerializedName("HOME") HOME(6),
    /**
     * Declaration order differs from ID order here: PC has ID 8 but ordinal 7, and INTENT has ID 7
     * but ordinal 8, so ordinal() can't stand in for getTypeId().
     */
    @SerializedName("PC") PC(8),
    @SerializedName("INTENT") INTENT(7),
    @SerializedName("PREFERENCE") PREFERENCE(9);

    private int mTypeId;

    LocationType(int typeId) {
        this.mTypeId = typeId;
    }

    public int getTypeId() {
        return mTypeId;
    }

}
