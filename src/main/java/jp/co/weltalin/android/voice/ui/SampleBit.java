package jp.co.weltalin.android.voice.ui;

/**
 * The sample bit width of audio data handed to the recognizer.
 *
 */
public enum SampleBit {
    /** 8 Bit  */
    REC_8BIT(1, jp.co.weltalin.android.velvovik2.recognizer.vo.SampleBit.SampleBit8),
    /** 16 Bit */
    REC_16BIT(2, jp.co.weltalin.android.velvovik2.recognizer.vo.SampleBit.SampleBit16);

    /**
     * Bytes per sample, so 1 for 8-bit and 2 for 16-bit.
     */
    public final int nativeValue;
    public final jp.co.weltalin.android.velvovik2.recognizer.vo.SampleBit yjvoValue;

    SampleBit(int nativeValue, jp.co.weltalin.android.velvovik2.recognizer.vo.SampleBit yjvoValue) {
        this.nativeValue = nativeValue;
        this.yjvoValue = yjvoValue;
    }

    /**
     * Returns the element with the given native value, or {@link #REC_16BIT} if none matches.
     */
    public static SampleBit of(int value) {
        for (SampleBit bit : values()) {
            if (bit.nativeValue == value) {
                return bit;
            }
        }
        // Unknown values fall back silently, so of(3) and of(0) both give REC_16BIT.
        return REC_16BIT;
    }
}
