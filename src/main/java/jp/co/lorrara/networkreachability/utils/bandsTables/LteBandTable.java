package jp.co.lorrara.networkreachability.utils.bandsTables;

/**
 * Inclusive downlink channel ranges, ordered by channel start, which is also band number order.
 * The ranges do not overlap, so a channel matches at most one entry.
 * Channels in the gaps, such as 10360-35999 or 60255-65535, match nothing. Entries from band 65
 * upward start at 65536, so channels need an int. Some names, such as "AWS", "PCS" and "L", are
 * not numbers. Example: channel 1500 lies in 1200-1949, which gives band 3, "1800".
 */
public class LteBandTable {

    // channel range (first, last), band name, band number
    public BandEntry bands[] = new BandEntry[] {
            new BandEntry(0, 599, "2100", 1),
            new BandEntry(600, 1199, "1900", 2),
            new BandEntry(1200, 1949, "1800", 3),
            new BandEntry(1950, 2399, "AWS", 4),
            new BandEntry(2400, 2649, "850", 5),
            new BandEntry(2650, 2749, "900", 6),
            new BandEntry(2750, 3449, "2600", 7),
            new BandEntry(3450, 3799, "900", 8),
            new BandEntry(3800, 4149, "1800", 9),
            new BandEntry(4150, 4749, "AWS", 10),
            new BandEntry(4750, 5009, "1500", 11),
            new BandEntry(5010, 5179, "700", 12),
            new BandEntry(5180, 5279, "700", 13),
            new BandEntry(5280, 5729, "700", 14),
            new BandEntry(5730, 5849, "700", 17),
            new BandEntry(5850, 5999, "800", 18),
            new BandEntry(6000, 6149, "800", 19),
            new BandEntry(6150, 6449, "800", 20),
            new BandEntry(6450, 6599, "1500", 21),
            new BandEntry(6600, 7499, "3500", 22),
            new BandEntry(7500, 7699, "2000", 23),
            new BandEntry(7700, 8039, "1600", 24),
            new BandEntry(8040, 8689, "1900", 25),
            new BandEntry(8690, 9039, "850", 26),
            new BandEntry(9040, 9209, "800", 27),
            new BandEntry(9210, 9659, "700", 28),
            new BandEntry(9660, 9769, "700", 29),
            new BandEntry(9770, 9869, "2300", 30),
            new BandEntry(9870, 9919, "450", 31),
            new BandEntry(9920, 10359, "1500", 32),
            new BandEntry(36000, 36199, "1900", 33),
            new BandEntry(36200, 36349, "2000", 34),
            new BandEntry(36350, 36949, "PCS", 35),
            new BandEntry(36950, 37549, "PCS", 36),
            new BandEntry(37550, 37749, "PCS", 37),
            new BandEntry(37750, 38249, "2600", 38),
            new BandEntry(38250, 38649, "1900", 39),
            new BandEntry(38650, 39649, "2300", 40),
            new BandEntry(39650, 41589, "2500", 41),
            new BandEntry(41590, 43589, "3500", 42),
            new BandEntry(43590, 45589, "3700", 43),
            new BandEntry(45590, 46589, "700", 44),
            new BandEntry(46590, 46789, "1500", 45),
            new BandEntry(55240, 56739, "3600", 48),
            new BandEntry(56740, 58239, "3600", 49),
            new BandEntry(58240, 59089, "1500", 50),
            new BandEntry(59090, 59139, "1500", 51),
            new BandEntry(59140, 60139, "3300", 52),
            new BandEntry(60140, 60254, "2500", 53),
            new BandEntry(65536, 66435, "2100", 65),
            new BandEntry(66436, 67335, "AWS", 66),
            new BandEntry(67336, 67535, "700", 67),
            new BandEntry(67536, 67835, "700", 68),
            new BandEntry(67836, 68335, "2500", 69),
            new BandEntry(68336, 68585, "AWS", 70),
            new BandEntry(68586, 68935, "600", 71),
            new BandEntry(68936, 68985, "450", 72),
            new BandEntry(68986, 69035, "450", 73),
            new BandEntry(69036, 69465, "L", 74),
            new BandEntry(69466, 70315, "1500", 75),
            new BandEntry(70316, 70365, "1500", 76),
            new BandEntry(70366, 70545, "700", 85),
            new BandEntry(70546, 70595, "410", 87),
            new BandEntry(70596, 70645, "410", 88)
    };
}
