package jp.co.cysaren.maplusvoicelib.util;

import java.io.File;
import java.util.Random;

/** File and selection helpers of the voice library. */
public class VoiceFileUtils {
    private static final Random RANDOM = new Random();

    /** A random value in [from, until); from itself when the range is empty. */
    public static int pickInRange(int from, int until) {
        if (until <= from) {
            return from;
        }
        return from + RANDOM.nextInt(until - from);
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).isFile();
    }
}
