/*
 * Maps an NR channel number to a band entry by scanning ranges that often overlap or share bounds.
 * The lookup collects every range holding the channel. A single hit is returned directly, a 77/78
 * pair is settled by the operator string, and any other tie takes the entry listed first, so array
 * order decides results. A channel outside every range gives null.
 */
package jp.co.lorrara.networkreachability.utils.bandsTables;

import android.text.TextUtils;

import java.util.ArrayList;

public class NrBandTable {

    // channel range (first, last), band name, band number
    public final BandEntry bands[] = new BandEntry[] {
            new BandEntry(123400, 130400, "600", 71),
            new BandEntry(143400, 145600, "700", 29),
            new BandEntry(145800, 149200, "700", 12),
            new BandEntry(151600, 160600, "700", 28),
            new BandEntry(151600, 153600, "700", 14),
            new BandEntry(171800, 178800, "850", 26),
            new BandEntry(172000, 175000, "800", 18),
            new BandEntry(173800, 178800, "850", 5),
            new BandEntry(185000, 192000, "900", 8),
            new BandEntry(285400, 286400, "1500", 51),
            new BandEntry(285400, 286400, "1500", 76),
            new BandEntry(285400, 286400, "1500", 93),
            new BandEntry(285400, 286400, "1500", 91),
            new BandEntry(286400, 303400, "1500", 50),
            new BandEntry(286400, 303400, "1500", 75),
            new BandEntry(286400, 303400, "1500", 92),
            new BandEntry(286400, 303400, "1500", 94),
            new BandEntry(295000, 303600, "1500", 74),
            new BandEntry(361000, 376000, "1800", 3),
            new BandEntry(376000, 384000, "1900", 39),
            new BandEntry(386000, 398000, "1900", 2),
            new BandEntry(386000, 399000, "1900", 25),
            new BandEntry(399000, 404000, "2000", 70),
            new BandEntry(402000, 405000, "2000", 34),
            new BandEntry(422000, 440000, "2100", 66),
            new BandEntry(422000, 434000, "2100", 1),
            new BandEntry(422000, 440000, "2100", 65),
            new BandEntry(460000, 480000, "2300", 40),
            new BandEntry(470000, 472000, "2300", 30),
            new BandEntry(496700, 499000, "2500", 53),
            new BandEntry(499200, 537999, "2600", 41),
            new BandEntry(499200, 538000, "2600", 90),
            new BandEntry(514000, 524000, "2600", 38),
            new BandEntry(524000, 538000, "2600", 7),
            new BandEntry(620000, 680000, "3700", 77),
            new BandEntry(620000, 653333, "3500", 78),
            new BandEntry(636667, 646666, "3600", 48),
            new BandEntry(693334, 733333, "4500", 79),
            new BandEntry(2054166, 2104165, "28000", 257)
    };

    public BandEntry findBand(int arfcn, String operator, int freqBandIndicator[]) {
        ArrayList<BandEntry> matches = new ArrayList<>();
        for (BandEntry band : bands) {
            // Both ends are inclusive. For example, 653333 still matches band 78, and 620000
            // matches both 77 and 78.
            if ((band.channelStart <= arfcn) && (band.channelEnd >= arfcn)) matches.add(band);
        }

        // Example: 660000 lies only in 620000-680000, so band 77 comes back without the operator
        // being checked.
        if (matches.size() == 1) {
            return matches.get(0);
        }

        if (matches.size() > 1) {
            BandEntry band77 = null;
            BandEntry band78 = null;

            // Each of the numbers 77 and 78 appears once in the table, so these hold the matching
            // entries when they are present.
            for(BandEntry nextEntry: matches) {
                if(nextEntry.bandNumber == 77) {
                    band77 = nextEntry;
                }

                if(nextEntry.bandNumber == 78) {
                    band78 = nextEntry;
                }
            }

            // bands 77 and 78 overlap; operator "44010" is given band 78
            if(band77 != null && band78 != null) {
                // A null or empty operator skips the check and falls to band 77, and only the
                // exact string "44010" picks 78. Example: 640000 matches both ranges, so "44010"
                // gives 78 and any other operator gives 77.
                if(!TextUtils.isEmpty(operator)) {
                    if ("44010".equals(operator)) {
                        return band78;
                    }
                }
                return band77;
            }

            // Example: 430000 matches bands 66, 1 and 65 in that order and yields 66. 286400
            // matches eight entries, the 285400-286400 group and the 286400-303400 group, and
            // yields 51.
            return matches.get(0); // pick first one
        }

        // Reached when no range holds the channel, such as 0 or 200000, so callers must handle
        // null.
        return null;
    }
}
