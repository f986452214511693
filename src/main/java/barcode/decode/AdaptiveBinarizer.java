package barcode.decode;

/**
 * Thresholds each 8x8 block of pixels against the mean of the 5x5 grid of block black points
 * around it. The result is built once per instance and cached.
 */
public final class AdaptiveBinarizer extends com.google.zxing.common.GlobalHistogramBinarizer {

    private static final int BLOCK_SIZE = 8;
    private static final int MIN_DYNAMIC_RANGE = 24;

    /**
     * Set on the first getBlackMatrix call. Later calls return this same instance without
     * recomputing it.
     */
    private com.google.zxing.common.BitMatrix cachedMatrix;

    public AdaptiveBinarizer(com.google.zxing.LuminanceSource source) {
        super(source);
    }

    /**
     * Converts the luminance source to a bitmap object through thresholding.
     */
    @Override
    public com.google.zxing.common.BitMatrix getBlackMatrix() throws com.google.zxing.NotFoundException {
        com.google.zxing.common.BitMatrix matrix = cachedMatrix;
        if (matrix != null) {
            return matrix;
        }
        com.google.zxing.LuminanceSource source = getLuminanceSource();
        int width = source.getWidth();
        int height = source.getHeight();
        // The 5x5 block window needs at least 5 blocks per side, and 40 = 5 * 8. Smaller images
        // would make the clamp bounds in thresholdBlocks invalid.
        if (width < 40 || height < 40) {
            // If the image is too small, fall back to the superclass's thresholding.
            matrix = super.getBlackMatrix();
            cachedMatrix = matrix;
            return matrix;
        }

        byte[] luminances = source.getMatrix();

        // This is a ceiling division by 8. For example, width 50 gives 50 >> 3 = 6, and the
        // remainder 2 adds one more column, so there are 7 block columns.
        int subWidth = width >> 3;
        if ((width & 0x07) != 0) {
            subWidth++;
        }
        int subHeight = height >> 3;
        if ((height & 0x07) != 0) {
            subHeight++;
        }

        int[][] blackPoints = computeBlackPoints(luminances, subWidth, subHeight, width, height);

        matrix = new com.google.zxing.common.BitMatrix(width, height);
        thresholdBlocks(luminances, subWidth, subHeight, width, height, blackPoints, matrix);
        cachedMatrix = matrix;
        return matrix;
    }

    /**
     * Computes a black point for each 8x8 block of the image. The black point is either the
     * average of the block (when the dynamic range is large enough) or half of the block minimum
     * boosted by its neighbourhood.
     */
    private static int[][] computeBlackPoints(byte[] luminances, int subWidth, int subHeight,
                                              int width, int height) {
        int[][] blackPoints = new int[subHeight][subWidth];
        for (int y = 0; y < subHeight; y++) {
            int yStart = y << 3;
            // The last block row or column is pulled back to end exactly at the image edge,
            // overlapping its neighbour instead of reading past the array. For example, height 50
            // and y = 6 give yStart 48, which is clamped to 42.
            if (yStart > height - BLOCK_SIZE) {
                yStart = height - BLOCK_SIZE;
            }
            for (int x = 0; x < subWidth; x++) {
                int xStart = x << 3;
                if (xStart > width - BLOCK_SIZE) {
                    xStart = width - BLOCK_SIZE;
                }
                int sum = 0;
                // These start at opposite extremes so that the first pixel sets both min and max.
                int min = 0xFF;
                int max = 0;
                for (int yy = 0, pos = yStart * width + xStart; yy < BLOCK_SIZE; yy++, pos += width) {
                    for (int xx = 0; xx < BLOCK_SIZE; xx++) {
                        int pixel = luminances[pos + xx] & 0xFF;
                        sum += pixel;
                        // still looking for good contrast
                        if (pixel < min) {
                            min = pixel;
                        }
                        if (pixel > max) {
                            max = pixel;
                        }
                    }
                    // short-circuit min/max tests once dynamic range is met
                    if (max - min > MIN_DYNAMIC_RANGE) {
                        // finish the rest of the rows quickly
                        for (yy++, pos += width; yy < BLOCK_SIZE; yy++, pos += width) {
                            for (int xx = 0; xx < BLOCK_SIZE; xx++) {
                                sum += luminances[pos + xx] & 0xFF;
                            }
                        }
                    }
                }

                // A block has 64 pixels, so shifting right by 6 gives the mean. The largest sum is
                // 64 * 255 = 16320.
                int average = sum >> 6; // divide by 64
                if (max - min <= MIN_DYNAMIC_RANGE) {
                    // assume that min is the "true" black
                    average = min / 2;

                    // prefer the neighbouring black points when the block minimum lies below them
                    if (y > 0 && x > 0) {
                        // This is a 1:2:1 weighting of the blocks above, left and above-left,
                        // which are already filled because the scan runs top to bottom and left to
                        // right. For example, 40, 60 and 80 give (40 + 120 + 80) / 4 = 60.
                        int averageNeighbourBlackPoint =
                            (blackPoints[y - 1][x]
                            + (2 * blackPoints[y][x - 1])
                            + blackPoints[y - 1][x - 1]) / 4;
                        if (min < averageNeighbourBlackPoint) {
                            average = averageNeighbourBlackPoint;
                        }
                    }
                }
                blackPoints[y][x] = average;
            }
        }
        return blackPoints;
    }

    /**
     * Applies a 5x5 box filter around each block's black point before thresholding it into the
     * destination matrix.
     */
    private static void thresholdBlocks(byte[] luminances, int subWidth, int subHeight,
                                        int width, int height, int[][] blackPoints,
                                        com.google.zxing.common.BitMatrix matrix) {
        for (int y = 0; y < subHeight; y++) {
            int yStart = y << 3;
            if (yStart > height - BLOCK_SIZE) {
                yStart = height - BLOCK_SIZE;
            }
            for (int x = 0; x < subWidth; x++) {
                int xStart = x << 3;
                if (xStart > width - BLOCK_SIZE) {
                    xStart = width - BLOCK_SIZE;
                }

                // The window centre is kept within [2, count - 3] so all 25 reads stay inside the
                // grid. With subWidth 7, x = 0 maps to 2 and x = 6 maps to 4.
                int left = clamp(x, 2, subWidth - 3);
                int top = clamp(y, 2, subHeight - 3);
                int sum = 0;
                for (int z = -2; z <= 2; z++) {
                    int[] blackRow = blackPoints[top + z];
                    sum += blackRow[left - 2] + blackRow[left - 1] + blackRow[left] +
                            blackRow[left + 1] + blackRow[left + 2];
                }
                int average = sum / 25;
                fillBlock(luminances, xStart, yStart, average, width, matrix);
            }
        }
    }

    /**
     * Each pixel whose luminance is at or below threshold is set in matrix at its image
     * coordinates. Overlapping edge blocks are visited twice.
     */
    private static void fillBlock(byte[] luminances, int xStart, int yStart, int threshold,
                                  int width, com.google.zxing.common.BitMatrix matrix) {
        int offset = yStart * width + xStart;
        for (int y = 0; y < BLOCK_SIZE; y++, offset += width) {
            for (int x = 0; x < BLOCK_SIZE; x++) {
                if ((luminances[offset + x] & 0xFF) <= threshold) {
                    matrix.set(xStart + x, yStart + y);
                }
            }
        }
    }

    /**
     * Returns value limited to the range [min, max], assuming min <= max.
     */
    private static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    /**
     * Each call returns a fresh instance with its own empty cache.
     */
    @Override
    public com.google.zxing.Binarizer createBinarizer(com.google.zxing.LuminanceSource source) {
        return new AdaptiveBinarizer(source);
    }
}
