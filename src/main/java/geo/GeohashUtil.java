/*
 * Estimates a squared, weighted difference between two coordinate pairs, where the weights depend
 * only on lat1. estimateError turns lat1 into an 18-bit bisection code with encodeCoordinate and
 * feeds that code into two quadratic polynomials. It then weights the squared longitude and
 * latitude differences by the squares of those polynomials and scales the sum by e_fact.
 */
package geo;

public class GeohashUtil {

    public static double estimateError(double lat1, double lon1, double lat2, double lon2) {

        final double c_eq0 = 75.921355;
        final double c_eq1 = -5.59375446e-06;
        final double c_eq2 = 3.84359375e-11;

        final double c_eq3 = 8.26191377;
        final double c_eq4 = 0.00111804623;
        final double c_eq5 = -4.49947479e-09;

        final double e_fact = 4.71482053e-07;

        final double geohash_trans_code = encodeCoordinate(lat1, 18);

        final double eq0 = c_eq0 + (c_eq1 + c_eq2 * geohash_trans_code) * geohash_trans_code;
        final double eq3 = c_eq3 + (c_eq4 + c_eq5 * geohash_trans_code) * geohash_trans_code;

        final double dlon = lon2 - lon1;
        final double dlat = lat2 - lat1;

        return (eq3 * eq3 * dlon * dlon + eq0 * eq0 * dlat * dlat) / e_fact;
    }

    public static int encodeCoordinate(double coord, int prec) {

        double min_coord = -90.0;
        double max_coord = 90.0;
        int position;
        double mid;
        int precision;

        int coded_coord = 0;
        position = prec-1;
        precision = prec;

        // Each pass halves the range [-90, 90] and sets the bit for the upper half, filling the
        // most significant bit first. Example with prec 2 and coord 45: mid 0 sets bit 1 (value
        // 2), then mid 45 sets bit 0, giving 3. Any coord below -90 gives 0.
        while (precision-- > 0)
        {
            mid = (min_coord + max_coord) / 2;
            if (coord < mid)
            {
                max_coord = mid;
            }
            else
            {
                coded_coord |= 1 << position;
                min_coord = mid;
            }
            position--;
        }
        return coded_coord;
    }
}
