/*
 * Holds two decimal code strings, joins them into one hex string, and implements Parcelable so the
 * pair can pass between Android components.
 */
package app.beacon;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class HexCodePair implements Parcelable {

    public String firstCode;
    public String secondCode;

    public HexCodePair(String firstCode, String secondCode){
        this.firstCode = firstCode;
        this.secondCode = secondCode;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, first code then second, so the
     * two must stay in step.
     */
    private HexCodePair(Parcel parcel){
        this.firstCode = parcel.readString();
        this.secondCode = parcel.readString();
    }

    /**
     * Each code is parsed as a decimal int, so non-numeric text throws NumberFormatException; e.g.
     * "1" and "255" give "000100ff", and a value above 65535 takes more than four digits.
     */
    public String toHexString(){

        // Each code as four zero-padded hex digits
        return String.format(Locale.US, "%04x", Integer.parseInt(firstCode))
                + String.format(Locale.US, "%04x", Integer.parseInt(secondCode));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.firstCode);
        parcel.writeString(this.secondCode);
    }

    /**
     * Parcelable requires this static creator to rebuild pairs and arrays of pairs from a Parcel.
     */
    public static final Creator<HexCodePair> CREATOR = new Creator<HexCodePair>() {

        @Override
        public HexCodePair createFromParcel(Parcel parcel) {
            return new HexCodePair(parcel);
        }

        @Override
        public HexCodePair[] newArray(int i) {
            return new HexCodePair[i];
        }
    };

}
