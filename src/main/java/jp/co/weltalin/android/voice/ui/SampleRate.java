package jp.co.weltalin.android.voice.ui;

/**
 * The sampling frequencies of audio data handed to the recognizer.
 *
 */
public enum SampleRate {
    /** 8[KHz] */
    SAMPLERATE_8000(8000, jp.co.weltalin.android.velvovik2.recognizer.vo.SampleRate.SampleRate8000),
    /** 16[KHz] */
    SAMPLERATE_16000(16000, jp.co.weltalin.android.velvovik2.recognizer.vo.SampleRate.SampleRate16000);

    /**
     * Sampling frequency in hertz.
     */
    public final int nativeValue;
    public final jp.co.weltalin.android.velvovik2.recognizer.vo.SampleRate yjvoValue;

    SampleRate(int nativeValue, jp.co.weltalin.android.velvovik2.recognizer.vo.SampleRate yjvoValue) {
        this.nativeValue = nativeValue;
        this.yjvoValue = yjvoValue;
    }

    /**
     * Returns the element with the given native value, or {@link #SAMPLERATE_16000} if none matches.
     */
    public static SampleRate of(int value) {
        for (SampleRate rate : values()) {
            if (value == rate.nativeValue) {
                return rate;
            }
        }
        // Unknown rates fall back silently, so of(44100) gives SAMPLERATE_16000.
        return SAMPLERATE_16000;
    }
}
