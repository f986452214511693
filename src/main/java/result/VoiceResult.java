package result;

/**
 * A result handed to a voice screen before it opens (a recognition finished elsewhere, such as
 * by wake-up): the text that was heard.
 */
public class VoiceResult {
    private final String text;

    public VoiceResult(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
