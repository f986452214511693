/*
 * Recognition domains; each 8K variant maps to the same library domain as its base constant.
 */
package jp.co.weltalin.android.voice.ui;

import jp.co.weltalin.android.velvovik2.recognizer.config.RecognizeDomain;

public enum RecognizerParams$Domain {
    SEARCH,
    SEARCH_8K,
    TALK,
    TALK_8K,
    CARNAVI,
    CARNAVI_8K;

    RecognizeDomain toYjvoValue() {
        switch(this) {
            case SEARCH:
            case SEARCH_8K:
                return RecognizeDomain.VoiceSearch;
            case TALK:
            case TALK_8K:
                return RecognizeDomain.Dialogue;
            case CARNAVI:
            case CARNAVI_8K:
                return RecognizeDomain.Carnavi;
        }
        // Java requires a return after the switch statement; every current constant has a case, so
        // none reaches this line.
        return RecognizeDomain.VoiceSearch;
    }
}
