/*
 * Parcelable holder of four strings, label, key, value and tag, where getDisplayValue prefers the
 * value and falls back to the label. writeToParcel and the Parcel constructor must keep the same
 * order, label, key, value, tag, because the strings are read back by position.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public final class LabeledRecord implements Parcelable {

    /**
     * Android uses this creator to rebuild records and arrays from a Parcel.
     */
    public static final Parcelable.Creator<LabeledRecord> CREATOR
            = new Parcelable.Creator<LabeledRecord>() {
        @Override
        public LabeledRecord createFromParcel(final Parcel in) {
            return new LabeledRecord(in);
        }

        @Override
        public LabeledRecord[] newArray(final int size) {
            return new LabeledRecord[size];
        }
    };

    /**
     * Starts empty, so the two-argument constructor leaves label empty and sets tag to empty.
     */
    private String label = "";

    private String key;

    private String value;

    private String tag;

    public LabeledRecord(String label, String key, String value, String tag) {
        this.label = label;
        this.key = key;
        this.value = value;
        this.tag = tag;
    }

    public LabeledRecord(String key, String value) {
        this.key = key;
        this.value = value;
        tag = "";
    }

    public LabeledRecord(Parcel in) {
        this.label = in.readString();
        this.key = in.readString();
        this.value = in.readString();
        this.tag = in.readString();
    }

    public String getTag() {
        return tag;
    }

    /**
     * Returns null when both value and label are null or empty. For example, a value of "" with a
     * label of "Wi-Fi" gives "Wi-Fi".
     */
    public String getDisplayValue() {
        if (!TextUtils.isEmpty(getValue())) {
            return getValue();
        } else if (!TextUtils.isEmpty(getLabel())) {
            return getLabel();
        }

        return null;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setKey(final String key) {
        this.key = key;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.label);
        dest.writeString(this.key);
        dest.writeString(this.value);
        dest.writeString(this.tag);
    }
}
