/*
 * Computes geohash codes by repeatedly halving longitude and latitude ranges, taking turns, and
 * packing five decisions into each base-32 character. encodeGeoHash starts from the whole globe
 * and writes defaultLength characters. As a shortcut, lookupCell takes the first three characters
 * and the cell's lower corner from the cellCodes grid, and encodeRemainder then continues halving
 * from that corner. setPrecision picks a code length from precisionLevels and stores the matching
 * spans entry in the shared static span. decodeValue turns characters back into a number, and
 * isInJapan is a box test on a point. All state is static and shared by every caller.
 */
package jp.co.weltalin.android.apps.navi.utility;

import java.util.HashMap;

import jp.co.weltalin.android.apps.navi.map.LatLng;

public class GeoHash {
	/**
	 * Masks for the five bits of one character, most significant first; bit n of the character
	 * being built is set with bitMasks[n].
	 */
	private static int[] bitMasks = {0x10,0x08,0x04,0x02,0x01,};
	/**
	 * Base-32 digits indexed by a 5-bit value; a, i, l and o are absent, so index 10 is 'b'.
	 */
	public static char[] alphabet = {
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'b', 'c', 'd', 'e', 'f', 'g',
		'h', 'j', 'k', 'm', 'n', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z'
		};

	/**
	 * Inverse of alphabet, mapping each digit back to its 0-31 value; get returns null for a
	 * character that is not in the map.
	 */
	@SuppressWarnings("serial")
	public static HashMap<Character, Integer> valueByChar = new HashMap<Character, Integer>() {{
		put('0', 0);
		put('1', 1);
		put('2', 2);
		put('3', 3);
		put('4', 4);
		put('5', 5);
		put('6', 6);
		put('7', 7);
		put('8', 8);
		put('9', 9);
		put('b', 10);
		put('c', 11);
		put('d', 12);
		put('e', 13);
		put('f', 14);
		put('g', 15);
		put('h', 16);
		put('j', 17);
		put('k', 18);
		put('m', 19);
		put('n', 20);
		put('p', 21);
		put('q', 22);
		put('r', 23);
		put('s', 24);
		put('t', 25);
		put('u', 26);
		put('v', 27);
		put('w', 28);
		put('x', 29);
		put('y', 30);
		put('z', 31);
	}};

	/**
	 * Number of characters encodeGeoHash writes, so the codes array passed to it must hold at
	 * least this many.
	 */
	public static int defaultLength = 10;

	/**
	 * Reads the string as a big-endian base-32 number: the last character has weight 1, the one
	 * before it 32, and so on, so "10" gives 1*32 + 0 = 32. An empty string returns 0. A character
	 * missing from valueByChar makes the unboxing throw NullPointerException. Only strings of up
	 * to six characters keep the result within int range.
	 */
	public static int decodeValue(String hexa) {
		int l = hexa.length() - 1;
		int value = 0;
		for (int i = l; i >= 0; i--) {
			int v = valueByChar.get(hexa.charAt(i));
			value += (int) Math.pow(32, l - i) * v;
		}
		return value;
	}

	public static void encodeGeoHash(double latitude, double longitude,LatLng minVals, LatLng maxVals, char[] codes) {
		// evenBit starts at 1, so the first bit halves longitude. bit counts 0-4 within the
		// current character, and ch collects its bits.
		int evenBit = 1;
		int bit = 0;
		int ch = 0;
		int idx = 0;
		// The caller's bounds are reset to the whole globe and then narrowed in place, so they end
		// up holding the bounds of the final cell.
		minVals.latitude = -90.0;
		minVals.longitude = -180.0;
		maxVals.latitude = 90.0;
		maxVals.longitude = 180.0;
		while (idx < GeoHash.defaultLength) {
			if (0 != evenBit) {
				// bisect longitude
				double mid = (minVals.longitude + maxVals.longitude) * 0.5;
				// A value exactly on the midpoint goes to the lower half and leaves the bit clear.
				// Example for longitude 139.7, latitude 35.6: the first five tests are lon>0,
				// lat>0, lon>90, lat>45 and lon>135, giving 1,1,1,0,1. So ch = 0x10|0x08|0x04|0x01
				// = 29, which is written as 'x'.
				if (longitude > mid) {
					ch |= bitMasks[bit];
					minVals.longitude = mid;
				} else {
					maxVals.longitude = mid;
				}
			} else {
				// bisect latitude
				double mid = (minVals.latitude + maxVals.latitude) * 0.5;
				if (latitude > mid) {
					ch |= bitMasks[bit];
					minVals.latitude = mid;
				} else {
					maxVals.latitude = mid;
				}
			}
			// Longitude and latitude keep alternating across character boundaries, not only within
			// one character.
			evenBit ^= 1;
			if (bit < 4) {
				bit++;
			} else {
				// The fifth bit completes the character; it is emitted, and bit and ch restart for
				// the next one.
				codes[idx++] = alphabet[ch];
				bit = 0;
				ch = 0;
			}
		}
	}


	/**
	 * Cell extent for the current precision. It is assigned only by setPrecision and stays null
	 * until that is called.
	 */
	public static LatLng span;

	/**
	 * Entry n is the cell extent after n characters, whose 5n bits give longitude the extra bit
	 * when the count is odd. Two characters give five halvings each: 180/32 = 5.625 and 360/32 =
	 * 11.25. Three characters give 7 latitude and 8 longitude halvings, which are both 1.40625.
	 * Entries exist only for 0 to 6 characters.
	 */
	public static final LatLng[] spans = new LatLng[] {
		new LatLng(180, 360),
		new LatLng(45, 45),
		new LatLng(5.625, 11.25),
		new LatLng(1.40625, 1.40625),
		new LatLng(0.17578125, 0.3515625),
		new LatLng(0.043945312500000000, 0.043945312500000000),
		new LatLng(0.00549316406250, 0.010986328125),
	};

	/**
	 * Flat grid of three-character prefixes, 23 per row, one for each 1.40625-degree cell of
	 * spans[3]. lookupCell reads entry y * 23 + x, so rows advance with latitude and columns with
	 * longitude from its fixed offsets.
	 */
	public static final char[][] cellCodes = {
		{'w', 'e', 'x'},
		{'w', 'g', '8'},
		{'w', 'g', '9'},
		{'w', 'g', 'd'},
		{'w', 'g', 'e'},
		{'w', 'g', 's'},
		{'w', 'g', 't'},
		{'w', 'g', 'w'},
		{'w', 'g', 'x'},
		{'x', '5', '8'},
		{'x', '5', '9'},
		{'x', '5', 'd'},
		{'x', '5', 'e'},
		{'x', '5', 's'},
		{'x', '5', 't'},
		{'x', '5', 'w'},
		{'x', '5', 'x'},
		{'x', '7', '8'},
		{'x', '7', '9'},
		{'x', '7', 'd'},
		{'x', '7', 'e'},
		{'x', '7', 's'},
		{'x', '7', 't'},
		{'w', 'e', 'z'},
		{'w', 'g', 'b'},
		{'w', 'g', 'c'},
		{'w', 'g', 'f'},
		{'w', 'g', 'g'},
		{'w', 'g', 'u'},
		{'w', 'g', 'v'},
		{'w', 'g', 'y'},
		{'w', 'g', 'z'},
		{'x', '5', 'b'},
		{'x', '5', 'c'},
		{'x', '5', 'f'},
		{'x', '5', 'g'},
		{'x', '5', 'u'},
		{'x', '5', 'v'},
		{'x', '5', 'y'},
		{'x', '5', 'z'},
		{'x', '7', 'b'},
		{'x', '7', 'c'},
		{'x', '7', 'f'},
		{'x', '7', 'g'},
		{'x', '7', 'u'},
		{'x', '7', 'v'},
		{'w', 's', 'p'},
		{'w', 'u', '0'},
		{'w', 'u', '1'},
		{'w', 'u', '4'},
		{'w', 'u', '5'},
		{'w', 'u', 'h'},
		{'w', 'u', 'j'},
		{'w', 'u', 'n'},
		{'w', 'u', 'p'},
		{'x', 'h', '0'},
		{'x', 'h', '1'},
		{'x', 'h', '4'},
		{'x', 'h', '5'},
		{'x', 'h', 'h'},
		{'x', 'h', 'j'},
		{'x', 'h', 'n'},
		{'x', 'h', 'p'},
		{'x', 'k', '0'},
		{'x', 'k', '1'},
		{'x', 'k', '4'},
		{'x', 'k', '5'},
		{'x', 'k', 'h'},
		{'x', 'k', 'j'},
		{'w', 's', 'r'},
		{'w', 'u', '2'},
		{'w', 'u', '3'},
		{'w', 'u', '6'},
		{'w', 'u', '7'},
		{'w', 'u', 'k'},
		{'w', 'u', 'm'},
		{'w', 'u', 'q'},
		{'w', 'u', 'r'},
		{'x', 'h', '2'},
		{'x', 'h', '3'},
		{'x', 'h', '6'},
		{'x', 'h', '7'},
		{'x', 'h', 'k'},
		{'x', 'h', 'm'},
		{'x', 'h', 'q'},
		{'x', 'h', 'r'},
		{'x', 'k', '2'},
		{'x', 'k', '3'},
		{'x', 'k', '6'},
		{'x', 'k', '7'},
		{'x', 'k', 'k'},
		{'x', 'k', 'm'},
		{'w', 's', 'x'},
		{'w', 'u', '8'},
		{'w', 'u', '9'},
		{'w', 'u', 'd'},
		{'w', 'u', 'e'},
		{'w', 'u', 's'},
		{'w', 'u', 't'},
		{'w', 'u', 'w'},
		{'w', 'u', 'x'},
		{'x', 'h', '8'},
		{'x', 'h', '9'},
		{'x', 'h', 'd'},
		{'x', 'h', 'e'},
		{'x', 'h', 's'},
		{'x', 'h', 't'},
		{'x', 'h', 'w'},
		{'x', 'h', 'x'},
		{'x', 'k', '8'},
		{'x', 'k', '9'},
		{'x', 'k', 'd'},
		{'x', 'k', 'e'},
		{'x', 'k', 's'},
		{'x', 'k', 't'},
		{'w', 's', 'z'},
		{'w', 'u', 'b'},
		{'w', 'u', 'c'},
		{'w', 'u', 'f'},
		{'w', 'u', 'g'},
		{'w', 'u', 'u'},
		{'w', 'u', 'v'},
		{'w', 'u', 'y'},
		{'w', 'u', 'z'},
		{'x', 'h', 'b'},
		{'x', 'h', 'c'},
		{'x', 'h', 'f'},
		{'x', 'h', 'g'},
		{'x', 'h', 'u'},
		{'x', 'h', 'v'},
		{'x', 'h', 'y'},
		{'x', 'h', 'z'},
		{'x', 'k', 'b'},
		{'x', 'k', 'c'},
		{'x', 'k', 'f'},
		{'x', 'k', 'g'},
		{'x', 'k', 'u'},
		{'x', 'k', 'v'},
		{'w', 't', 'p'},
		{'w', 'v', '0'},
		{'w', 'v', '1'},
		{'w', 'v', '4'},
		{'w', 'v', '5'},
		{'w', 'v', 'h'},
		{'w', 'v', 'j'},
		{'w', 'v', 'n'},
		{'w', 'v', 'p'},
		{'x', 'j', '0'},
		{'x', 'j', '1'},
		{'x', 'j', '4'},
		{'x', 'j', '5'},
		{'x', 'j', 'h'},
		{'x', 'j', 'j'},
		{'x', 'j', 'n'},
		{'x', 'j', 'p'},
		{'x', 'm', '0'},
		{'x', 'm', '1'},
		{'x', 'm', '4'},
		{'x', 'm', '5'},
		{'x', 'm', 'h'},
		{'x', 'm', 'j'},
		{'w', 't', 'r'},
		{'w', 'v', '2'},
		{'w', 'v', '3'},
		{'w', 'v', '6'},
		{'w', 'v', '7'},
		{'w', 'v', 'k'},
		{'w', 'v', 'm'},
		{'w', 'v', 'q'},
		{'w', 'v', 'r'},
		{'x', 'j', '2'},
		{'x', 'j', '3'},
		{'x', 'j', '6'},
		{'x', 'j', '7'},
		{'x', 'j', 'k'},
		{'x', 'j', 'm'},
		{'x', 'j', 'q'},
		{'x', 'j', 'r'},
		{'x', 'm', '2'},
		{'x', 'm', '3'},
		{'x', 'm', '6'},
		{'x', 'm', '7'},
		{'x', 'm', 'k'},
		{'x', 'm', 'm'},
		{'w', 't', 'x'},
		{'w', 'v', '8'},
		{'w', 'v', '9'},
		{'w', 'v', 'd'},
		{'w', 'v', 'e'},
		{'w', 'v', 's'},
		{'w', 'v', 't'},
		{'w', 'v', 'w'},
		{'w', 'v', 'x'},
		{'x', 'j', '8'},
		{'x', 'j', '9'},
		{'x', 'j', 'd'},
		{'x', 'j', 'e'},
		{'x', 'j', 's'},
		{'x', 'j', 't'},
		{'x', 'j', 'w'},
		{'x', 'j', 'x'},
		{'x', 'm', '8'},
		{'x', 'm', '9'},
		{'x', 'm', 'd'},
		{'x', 'm', 'e'},
		{'x', 'm', 's'},
		{'x', 'm', 't'},
		{'w', 't', 'z'},
		{'w', 'v', 'b'},
		{'w', 'v', 'c'},
		{'w', 'v', 'f'},
		{'w', 'v', 'g'},
		{'w', 'v', 'u'},
		{'w', 'v', 'v'},
		{'w', 'v', 'y'},
		{'w', 'v', 'z'},
		{'x', 'j', 'b'},
		{'x', 'j', 'c'},
		{'x', 'j', 'f'},
		{'x', 'j', 'g'},
		{'x', 'j', 'u'},
		{'x', 'j', 'v'},
		{'x', 'j', 'y'},
		{'x', 'j', 'z'},
		{'x', 'm', 'b'},
		{'x', 'm', 'c'},
		{'x', 'm', 'f'},
		{'x', 'm', 'g'},
		{'x', 'm', 'u'},
		{'x', 'm', 'v'},
		{'w', 'w', 'p'},
		{'w', 'y', '0'},
		{'w', 'y', '1'},
		{'w', 'y', '4'},
		{'w', 'y', '5'},
		{'w', 'y', 'h'},
		{'w', 'y', 'j'},
		{'w', 'y', 'n'},
		{'w', 'y', 'p'},
		{'x', 'n', '0'},
		{'x', 'n', '1'},
		{'x', 'n', '4'},
		{'x', 'n', '5'},
		{'x', 'n', 'h'},
		{'x', 'n', 'j'},
		{'x', 'n', 'n'},
		{'x', 'n', 'p'},
		{'x', 'q', '0'},
		{'x', 'q', '1'},
		{'x', 'q', '4'},
		{'x', 'q', '5'},
		{'x', 'q', 'h'},
		{'x', 'q', 'j'},
		{'w', 'w', 'r'},
		{'w', 'y', '2'},
		{'w', 'y', '3'},
		{'w', 'y', '6'},
		{'w', 'y', '7'},
		{'w', 'y', 'k'},
		{'w', 'y', 'm'},
		{'w', 'y', 'q'},
		{'w', 'y', 'r'},
		{'x', 'n', '2'},
		{'x', 'n', '3'},
		{'x', 'n', '6'},
		{'x', 'n', '7'},
		{'x', 'n', 'k'},
		{'x', 'n', 'm'},
		{'x', 'n', 'q'},
		{'x', 'n', 'r'},
		{'x', 'q', '2'},
		{'x', 'q', '3'},
		{'x', 'q', '6'},
		{'x', 'q', '7'},
		{'x', 'q', 'k'},
		{'x', 'q', 'm'},
		{'w', 'w', 'x'},
		{'w', 'y', '8'},
		{'w', 'y', '9'},
		{'w', 'y', 'd'},
		{'w', 'y', 'e'},
		{'w', 'y', 's'},
		{'w', 'y', 't'},
		{'w', 'y', 'w'},
		{'w', 'y', 'x'},
		{'x', 'n', '8'},
		{'x', 'n', '9'},
		{'x', 'n', 'd'},
		{'x', 'n', 'e'},
		{'x', 'n', 's'},
		{'x', 'n', 't'},
		{'x', 'n', 'w'},
		{'x', 'n', 'x'},
		{'x', 'q', '8'},
		{'x', 'q', '9'},
		{'x', 'q', 'd'},
		{'x', 'q', 'e'},
		{'x', 'q', 's'},
		{'x', 'q', 't'},
		{'w', 'w', 'z'},
		{'w', 'y', 'b'},
		{'w', 'y', 'c'},
		{'w', 'y', 'f'},
		{'w', 'y', 'g'},
		{'w', 'y', 'u'},
		{'w', 'y', 'v'},
		{'w', 'y', 'y'},
		{'w', 'y', 'z'},
		{'x', 'n', 'b'},
		{'x', 'n', 'c'},
		{'x', 'n', 'f'},
		{'x', 'n', 'g'},
		{'x', 'n', 'u'},
		{'x', 'n', 'v'},
		{'x', 'n', 'y'},
		{'x', 'n', 'z'},
		{'x', 'q', 'b'},
		{'x', 'q', 'c'},
		{'x', 'q', 'f'},
		{'x', 'q', 'g'},
		{'x', 'q', 'u'},
		{'x', 'q', 'v'},
		{'w', 'x', 'p'},
		{'w', 'z', '0'},
		{'w', 'z', '1'},
		{'w', 'z', '4'},
		{'w', 'z', '5'},
		{'w', 'z', 'h'},
		{'w', 'z', 'j'},
		{'w', 'z', 'n'},
		{'w', 'z', 'p'},
		{'x', 'p', '0'},
		{'x', 'p', '1'},
		{'x', 'p', '4'},
		{'x', 'p', '5'},
		{'x', 'p', 'h'},
		{'x', 'p', 'j'},
		{'x', 'p', 'n'},
		{'x', 'p', 'p'},
		{'x', 'r', '0'},
		{'x', 'r', '1'},
		{'x', 'r', '4'},
		{'x', 'r', '5'},
		{'x', 'r', 'h'},
		{'x', 'r', 'j'},
		{'w', 'x', 'r'},
		{'w', 'z', '2'},
		{'w', 'z', '3'},
		{'w', 'z', '6'},
		{'w', 'z', '7'},
		{'w', 'z', 'k'},
		{'w', 'z', 'm'},
		{'w', 'z', 'q'},
		{'w', 'z', 'r'},
		{'x', 'p', '2'},
		{'x', 'p', '3'},
		{'x', 'p', '6'},
		{'x', 'p', '7'},
		{'x', 'p', 'k'},
		{'x', 'p', 'm'},
		{'x', 'p', 'q'},
		{'x', 'p', 'r'},
		{'x', 'r', '2'},
		{'x', 'r', '3'},
		{'x', 'r', '6'},
		{'x', 'r', '7'},
		{'x', 'r', 'k'},
		{'x', 'r', 'm'},
		{'w', 'x', 'x'},
		{'w', 'z', '8'},
		{'w', 'z', '9'},
		{'w', 'z', 'd'},
		{'w', 'z', 'e'},
		{'w', 'z', 's'},
		{'w', 'z', 't'},
		{'w', 'z', 'w'},
		{'w', 'z', 'x'},
		{'x', 'p', '8'},
		{'x', 'p', '9'},
		{'x', 'p', 'd'},
		{'x', 'p', 'e'},
		{'x', 'p', 's'},
		{'x', 'p', 't'},
		{'x', 'p', 'w'},
		{'x', 'p', 'x'},
		{'x', 'r', '8'},
		{'x', 'r', '9'},
		{'x', 'r', 'd'},
		{'x', 'r', 'e'},
		{'x', 'r', 's'},
		{'x', 'r', 't'},
		{'w', 'x', 'z'},
		{'w', 'z', 'b'},
		{'w', 'z', 'c'},
		{'w', 'z', 'f'},
		{'w', 'z', 'g'},
		{'w', 'z', 'u'},
		{'w', 'z', 'v'},
		{'w', 'z', 'y'},
		{'w', 'z', 'z'},
		{'x', 'p', 'b'},
		{'x', 'p', 'c'},
		{'x', 'p', 'f'},
		{'x', 'p', 'g'},
		{'x', 'p', 'u'},
		{'x', 'p', 'v'},
		{'x', 'p', 'y'},
		{'x', 'p', 'z'},
		{'x', 'r', 'b'},
		{'x', 'r', 'c'},
		{'x', 'r', 'f'},
		{'x', 'r', 'g'},
		{'x', 'r', 'u'},
		{'x', 'r', 'v'},
	};

	/**
	 * Maps a level 0-8 to a code length. setPrecision indexes this array directly, so a level
	 * outside that range throws ArrayIndexOutOfBoundsException.
	 */
	public static final int[] precisionLevels = {
		6, 6, 6, 5, 5, 5, 5, 5, 5
	};

	/**
	 * Code length in characters. It starts at 6, but span is not set to match it until
	 * setPrecision runs.
	 */
	public static int currentPrecision = 6;

	/**
	 * Stores the length for the level, and its matching spans entry, in the shared statics and
	 * returns the length. Both possible lengths, 5 and 6, are valid spans indices.
	 */
	public static int setPrecision(int level) {
		currentPrecision = precisionLevels[level];
		GeoHash.span = spans[GeoHash.currentPrecision];
		return currentPrecision;
	}

	public static boolean lookupCell(double latitude, double longitude, char[] codes, LatLng outVals) {
		// Truncates to 1.40625-degree grid indices and shifts them by the table's origin. Example:
		// 139.7 / 1.40625 = 99.3, so x = 99 - 87 = 12; 35.6 / 1.40625 = 25.3, so y = 25 - 14 = 11
		// and idx = 11 * 23 + 12 = 265.
		int x = (int)(longitude / spans[3].longitude) - 87;
		int y = (int)(latitude  / spans[3].latitude) - 14;
		int idx = y * 23 + x;
		// A column or index outside the table returns false and leaves codes and outVals untouched.
		if (x < 0 || x >= 23 || idx < 0 || idx >= cellCodes.length) {
			return false;
		}
		// outVals receives the cell's lower corner, e.g. 1.40625 * 99 = 139.21875 and 1.40625 * 25
		// = 35.15625. It is ready to be passed as minVals to encodeRemainder with startPos 3.
		outVals.longitude = spans[3].longitude * (x + 87.0);
		outVals.latitude = spans[3].latitude  * (y + 14.0);
		// Only the first three slots of codes are written.
		codes[0] = cellCodes[idx][0];
		codes[1] = cellCodes[idx][1];
		codes[2] = cellCodes[idx][2];
		return true;
	}

	/**
	 * Strict box test, so a point lying exactly on any of the four bounds counts as outside.
	 */
	public static boolean isInJapan(LatLng c) {
		if (c.latitude <= 20.933333333333334) return false;
		if (c.longitude <= 122.95) return false;
		if (c.latitude >= 45.98333333333333) return false;
		if (c.longitude >= 154.16666666666666) return false;
		return true;
	}

	/**
	 * minValsを起点とするセル内で、startPos以降の文字をエンコードする
	 */
	public static void encodeRemainder(double latitude, double longitude, LatLng minVals,
			LatLng maxVals, final int codeLen, int startPos, char[] codes){
		// After startPos characters, 5 * startPos bits have been used, and that count is even
		// exactly when startPos is. So an even startPos resumes on longitude and an odd one on
		// latitude. For example, startPos 3 follows 15 bits (8 longitude, 7 latitude) and halves
		// latitude next.
		int evenBit = startPos % 2 == 0 ? 1 : 0;
		int bit = 0;
		int ch = 0;
		int idx = 0;
		// maxVals is rebuilt from minVals plus the cell size for startPos characters. So minVals
		// must already hold the lower corner of that cell, as lookupCell supplies, and startPos
		// must be 0 to 6 to index spans.
		maxVals.longitude = minVals.longitude + spans[startPos].longitude;
		maxVals.latitude = minVals.latitude + spans[startPos].latitude;
		// Writes codeLen - startPos characters into codes from startPos onward; a codeLen not
		// above startPos writes nothing. minVals and maxVals are narrowed in place and end as the
		// final cell's bounds.
		while (idx < codeLen - startPos) {
			if (0 != evenBit) {
				// bisect longitude
				double mid = (minVals.longitude + maxVals.longitude) * 0.5;
				if (longitude > mid) {
					ch |= bitMasks[bit];
					minVals.longitude = mid;
				} else {
					maxVals.longitude = mid;
				}
			} else {
				// bisect latitude
				double mid = (minVals.latitude + maxVals.latitude) * 0.5;
				if (latitude > mid) {
					ch |= bitMasks[bit];
					minVals.latitude = mid;
				} else {
					maxVals.latitude = mid;
				}
			}
			evenBit ^= 1;
			if (bit < 4) {
				bit++;
			} else {
				// The output index is offset by startPos, so the prefix already in codes is kept.
				codes[startPos + idx++] = alphabet[ch];
				bit = 0;
				ch = 0;
			}
		}
	}
}
