package pdf417;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.pdf417.PDF417ResultMetadata;
import com.google.zxing.pdf417.decoder.PDF417ScanningDecoder;
import com.google.zxing.pdf417.detector.Detector;
import com.google.zxing.pdf417.detector.PDF417DetectorResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This implementation can detect and decode PDF417 codes in an image.
 */
public final class Pdf417Reader implements Reader {

    /**
     * Locates and decodes a PDF417 code in an image.
     *
     * @return the first decoded result
     * @throws NotFoundException   if a PDF417 code cannot be found,
     * @throws FormatException     if a PDF417 cannot be decoded
     * @throws ChecksumException   if a PDF417 cannot be decoded due to incorrect checksum
     */
    @Override
    public Result decode(BinaryBitmap image) throws ChecksumException, FormatException, NotFoundException {
        return decode(image, null);
    }

    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints)
        throws ChecksumException, FormatException, NotFoundException {
        // Only one code is searched for, since multiple is false. An empty result list or a null
        // first entry is reported as not found rather than returned.
        Result[] results = decodeAll(image, hints, false);
        if (results == null || results.length == 0 || results[0] == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        return results[0];
    }

    private static Result[] decodeAll(BinaryBitmap image, Map<DecodeHintType,?> hints,
        boolean multiple) throws ChecksumException, FormatException, NotFoundException {
        List<Result> results = new ArrayList<Result>();
        PDF417DetectorResult detectorResult = Detector.detect(image, hints, multiple);
        // Each point set is decoded in turn. A FormatException or ChecksumException from any set
        // propagates and discards the results already built. Indices 4 to 7 go to the decoder, and
        // all eight feed the width bounds.
        for (ResultPoint[] points : detectorResult.getPoints()) {
            DecoderResult decoderResult = PDF417ScanningDecoder.decode(detectorResult.getBits(), points[4], points[5], points[6], points[7],
                minWidth(points), maxWidth(points));
            Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), points,
                    BarcodeFormat.PDF_417);
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, decoderResult.getECLevel());
            // Extra metadata must be a PDF417ResultMetadata or null; any other type throws
            // ClassCastException here.
            PDF417ResultMetadata beaconCallback = (PDF417ResultMetadata) decoderResult.getOther();
            if (beaconCallback != null) {
                result.putMetadata(ResultMetadataType.PDF417_EXTRA_METADATA, beaconCallback);
            }
            results.add(result);
        }
        return results.toArray(new Result[results.size()]);
    }

    /**
     * Largest of four point-pair distances, with the second and fourth pairs scaled by 17/18
     * first. Multiplying before dividing keeps integer precision. Example: pairs 180, 200, 175 and
     * 190 give max(180, 188, 175, 179) = 188.
     */
    private static int maxWidth(ResultPoint[] p) {
        return Math.max(Math.max(distance(p[0], p[4]), distance(p[6], p[2]) * 17 / 18), Math.max(distance(p[1], p[5]),
                distance(p[7], p[3]) * 17 / 18));
    }

    /**
     * Absolute difference of the x values, truncated to int. A missing point counts as 0, so it
     * never raises the maximum.
     */
    private static int distance(ResultPoint a, ResultPoint b) {
        return (a == null || b == null) ? 0 : (int) Math.abs(a.getX() - b.getX());
    }

    /**
     * Smallest of the same four distances, with the same 17/18 scaling on the second and fourth
     * pairs.
     */
    private static int minWidth(ResultPoint[] p) {
        return Math.min(Math.min(distanceOrMax(p[0], p[4]), distanceOrMax(p[6], p[2]) * 17 / 18),
        Math.min(distanceOrMax(p[1], p[5]), distanceOrMax(p[7], p[3]) * 17 / 18));
    }

    /**
     * Counterpart of distance for the minimum: a missing point yields Integer.MAX_VALUE instead of
     * 0.
     */
    private static int distanceOrMax(ResultPoint a, ResultPoint b) {
        return (a == null || b == null) ? Integer.MAX_VALUE : (int) Math.abs(a.getX() - b.getX());
    }

    @Override
    public void reset() {
        // nothing needs to be reset
    }

}
