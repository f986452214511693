/*
 * Tests whether a voice direction matches one fixed direction, with -1 on either side acting as a
 * wildcard; for example, filter 3 matches only 3 or -1.
 */
package app.navi.bridge;

import jp.co.weltalin.android.apps.mic.navi.voice.VoiceDirEnum;
import jp.co.weltalin.android.apps.mic.navi.voice.YNTYPE_DIRECTION;

public class DirectionFilter {

    private final int direction;

    public DirectionFilter(int direction) {
        this.direction = direction;
    }

    public boolean matchesDirection(YNTYPE_DIRECTION dir) {
        // Converts by enum name, so dir's toString must match a VoiceDirEnum constant name or
        // valueOf throws IllegalArgumentException.
        int voiceDirection = VoiceDirEnum.valueOf(dir.toString()).getDirInt();
        return this.direction == -1 || voiceDirection == -1 || this.direction == voiceDirection;
    }
}
