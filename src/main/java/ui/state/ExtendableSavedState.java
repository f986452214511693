/*
 * Saved view state that carries, besides the parent state, a map from string keys to Bundles.
 * writeToParcel writes the parent state, the entry count, a key array and a Bundle array. The
 * parcel constructor reads them back in that order and rebuilds the map by index.
 */
package ui.state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;
import androidx.collection.ArrayMap;

public class ExtendableSavedState extends AbsSavedState {
    /**
     * Both createFromParcel paths use the private constructor; the one without a loader passes
     * null.
     */
    public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {

        @Override // // android.os.Parcelable.Creator
        public ExtendableSavedState createFromParcel(Parcel parcel) {
            return new ExtendableSavedState(parcel, (ClassLoader) null);
        }

        @Override // // android.os.Parcelable.ClassLoaderCreator
        public ExtendableSavedState createFromParcel(Parcel parcel, ClassLoader classLoader) {
            return new ExtendableSavedState(parcel, classLoader);
        }

        @Override // // android.os.Parcelable.Creator
        public ExtendableSavedState[] newArray(int size) {
            return new ExtendableSavedState[size];
        }
    };
    public final ArrayMap<String, Bundle> states;

    public ExtendableSavedState(Parcelable parcelable) {
        super(parcelable);
        this.states = new ArrayMap<>();
    }

    private ExtendableSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        // The read order must match writeToParcel exactly: the parent state, then the count, then
        // the keys, then the bundles.
        int size = parcel.readInt();
        // The arrays are sized from the count because readStringArray and readTypedArray fill
        // existing arrays of the written length.
        String[] keys = new String[size];
        parcel.readStringArray(keys);
        Bundle[] bundles = new Bundle[size];
        parcel.readTypedArray(bundles, Bundle.CREATOR);
        this.states = new ArrayMap<>(size);
        for (int i = 0; i < size; i++) {
            this.states.put(keys[i], bundles[i]);
        }
    }

    @Override
    public String toString() {
        return "ExtendableSavedState{" + Integer.toHexString(System.identityHashCode(this)) + " states=" + this.states + "}";
    }

    @Override // savedstate.AbsSavedState
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        int size = this.states.size();
        parcel.writeInt(size);
        String[] keys = new String[size];
        Bundle[] bundles = new Bundle[size];
        // Taking the key and value at the same index keeps the two arrays aligned. For example,
        // {a: b1, b: b2} is written as 2, [a, b], [b1, b2].
        for (int i = 0; i < size; i++) {
            keys[i] = this.states.keyAt(i);
            bundles[i] = this.states.valueAt(i);
        }
        parcel.writeStringArray(keys);
        parcel.writeTypedArray(bundles, 0);
    }
}
