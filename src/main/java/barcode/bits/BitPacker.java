/*
 * Packs the 12-bit values of a pair list into a BitArray, most significant bit first. The order is
 * the first pair's right character, then each later pair's left character and, when present, its
 * right one. The list must be non-empty and its first pair must have a right character.
 */
package barcode.bits;

import com.google.zxing.common.BitArray;

import java.util.List;

final class BitPacker {
    static BitArray packBits(List<ExpandedPair> pairs) {
        // Two characters per pair, minus the first pair's left one, which is never packed. For
        // example, three pairs where the last has no right character give 5 - 1 = 4 characters, so
        // 48 bits.
        int charCount = (pairs.size() << 1) - 1;
        if (pairs.get(pairs.size() - 1).getRightChar() == null) {
            charCount--;
        }
        BitArray binaryBits = new BitArray(charCount * 12);
        int offset = 0;
        int leadPair = pairs.get(0).getRightChar().getValue();
        for (int index = 11; index >= 0; index--) {
            if (((1 << index) & leadPair) != 0) {
                binaryBits.set(offset);
            }
            offset++;
        }
        for (int index = 1; index < pairs.size(); index++) {
            ExpandedPair pair = pairs.get(index);
            int leftValue = pair.getLeftChar().getValue();
            for (int bit = 11; bit >= 0; bit--) {
                if (((1 << bit) & leftValue) != 0) {
                    binaryBits.set(offset);
                }
                offset++;
            }
            if (pair.getRightChar() != null) {
                int rightValue = pair.getRightChar().getValue();
                for (int bit = 11; bit >= 0; bit--) {
                    if (((1 << bit) & rightValue) != 0) {
                        binaryBits.set(offset);
                    }
                    offset++;
                }
            }
        }
        return binaryBits;
    }
}
