/*
 * Maps each SampleBit ordinal to a switch case number: SampleBit16 gives 1, SampleBit8 gives 2,
 * and any other constant stays 0.
 */
package app.voice2;

import jp.co.weltalin.android.velvovik2.recognizer.vo.SampleBit;

public final class SampleBitOrdinals {
    public static final int[] $SwitchMap$jp$co$yahoo$android$velvovik2$recognizer$vo$SampleBit = new int[SampleBit.values().length];

    static {
        $SwitchMap$jp$co$yahoo$android$velvovik2$recognizer$vo$SampleBit[SampleBit.SampleBit16.ordinal()] = 1;
        $SwitchMap$jp$co$yahoo$android$velvovik2$recognizer$vo$SampleBit[SampleBit.SampleBit8.ordinal()] = 2;
    }
}
