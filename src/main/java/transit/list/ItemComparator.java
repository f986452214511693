/*
 * Orders BeaconType values by ascending tabIndex; equal tabIndex values compare as 0.
 */
package transit.list;

import java.util.Comparator;

import app.beacon2.BeaconType;

public class ItemComparator implements Comparator<BeaconType> {
    @Override
    public boolean equals(Object object) {
        return false;
    }

    @Override
    public int compare(BeaconType bt1, BeaconType bt2) {
        if (bt1.tabIndex < bt2.tabIndex) {
            return -1;
        }
        if (bt1.tabIndex > bt2.tabIndex) {
            return 1;
        }
        return 0;
    }
}
