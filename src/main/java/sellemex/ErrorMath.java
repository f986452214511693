/*
 * Computes a weighted squared distance between two coordinate pairs. The weights are polynomials
 * in the 18-bit integer code of the first latitude, not in its degree value.
 */
package sellemex;

/**
 * 測定情報の評価演算を行う
 *
 */
public class ErrorMath {
	/**
	 * 2点間の重み付き二乗距離を計算する
	 */
	public static double weightedError(double lat1, double lng1, double lat2, double lng2) {
		double lat = quantizeToBits(lat1, 18);
		double latCoef_1 = 8.26191377, latCoef_2 = 1.11804623e-03, latCoef_3 = -4.49947479e-09;
		double latErrCoef = (latCoef_3 * lat + latCoef_2) * lat + latCoef_1;
		double lngErrCoef = (3.84359375e-11 * lat + -5.59375446e-06) * lat + 75.921355;
		double Lat = (lat2 - lat1), Lng = (lng2 - lng1);
		return (latErrCoef * latErrCoef * Lng * Lng
			 + lngErrCoef * lngErrCoef * Lat * Lat) / 4.71482053e-07;
	}
	
	/**
	 * -90..90 の値を二分探索で指定ビット数に量子化する
	 */
	public static int quantizeToBits(double x, int bits) {
		// Binary search over [-90, 90]: each step sets the current bit when x is at or above the
		// midpoint. With bits 2, 50 gives 3 and -10 gives 1; out-of-range values saturate at 0 or
		// 2^bits-1.
		int status = bits - 1;
		double IN = 0, UP = 90, DN = -90;
		int result = 0;
		for (int i=0; i<bits; i++) {
			if (x < IN) {
				UP = IN;
				IN = (DN + UP) / 2.;
			} else {
				result += 1 << status;
				DN = IN;
				IN = (DN + UP) / 2.;
			}
			status--;
		}
		return result;
	}
}
