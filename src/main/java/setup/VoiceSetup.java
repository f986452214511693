package setup;

/** Marks the voice UI as set up in this process; VoiceScreen makes one for each screen. */
public class VoiceSetup {
    private static volatile boolean setUp;

    public VoiceSetup() {
        setUp = true;
    }

    public static boolean isSetUp() {
        return setUp;
    }
}
