/*
 * Holds text plus mode and volume; setVolume accepts 0 to 2 and setMode 0 to 1, returning 0, or -1
 * while keeping the old value.
 */
package jp.co.weltalin.android.yjtostts;

class SpeechSettings {
    String text = null;
    int mode = 0;
    int volume = 2;


    SpeechSettings(String text) {
        this.text = text;
    }

    final int setVolume(int volume) {
        if (volume < 0 || volume > 2) {
            return -1;
        }
        this.volume = volume;
        return 0;
    }

    final int setMode(int mode) {
        if (mode < 0 || mode > 1) {
            return -1;
        }
        this.mode = mode;
        return 0;
    }
}
