/*
 * Orders VoicePoint objects by their point strings with String.compareTo, which compares character
 * by character, so "2" sorts after "10".
 */
package jp.co.weltalin.android.apps.navi.ui.normalDrive;

import java.util.Comparator;

public class VoicePointComparator implements Comparator<VoicePoint> {
    @Override
    public int compare(VoicePoint source, VoicePoint target) {
        return source.point.compareTo(target.point);
    }
}
