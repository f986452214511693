/*
 * Text filters, each mapped one-to-one to a library TextNormalizer value.
 */
package jp.co.weltalin.android.voice.ui;

import jp.co.weltalin.android.velvovik2.recognizer.config.TextNormalizer;

public enum RecognizerParams$Filter {
    NORMAL,
    NUMBER,
    SENTENCE;

    TextNormalizer toYjvoValue() {
        switch(this) {
            case NORMAL:
                return TextNormalizer.Normal;
            case NUMBER:
                return TextNormalizer.Number;
            case SENTENCE:
                return TextNormalizer.Sentence;
        }
        // Needed after the switch for compilation; all three constants return earlier.
        return TextNormalizer.Normal;
    }
}
