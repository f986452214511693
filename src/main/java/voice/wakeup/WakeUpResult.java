/*
 * Immutable holder for the recognized keyword text; equality and hash code both depend only on
 * that text.
 */
package voice.wakeup;

import java.util.Objects;

public class WakeUpResult {

    private final String text;

    /**
     * @param text ウェイクアップ認識したテキスト
     */
    WakeUpResult(String text) {
        this.text = text;
    }

    /**
     * ウェイクアップ認識したテキストを取得します。
     */
    public String getText() {
        return text;
    }



    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires the exact same class, so a subclass instance never equals a WakeUpResult.
        if (o == null || WakeUpResult.class != o.getClass()) {

            return false;
        }
        WakeUpResult that = (WakeUpResult) o;
        return text.equals(that.text);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text);
    }

}
