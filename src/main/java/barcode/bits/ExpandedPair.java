package barcode.bits;

import com.google.zxing.oned.rss.DataCharacter;

/**
 * One pair of data characters of an RSS Expanded symbol; the right one may be missing in the last
 * pair.
 */
final class ExpandedPair {
    private final DataCharacter leftChar;
    private final DataCharacter rightChar;

    ExpandedPair(DataCharacter leftChar, DataCharacter rightChar) {
        this.leftChar = leftChar;
        this.rightChar = rightChar;
    }

    DataCharacter getLeftChar() {
        return leftChar;
    }

    DataCharacter getRightChar() {
        return rightChar;
    }
}
