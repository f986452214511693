package jp.co.lorrara.networkreachability.utils.bandsTables;

/** One inclusive channel range of a band table: first and last channel, band name, band number. */
public class BandEntry {
    public final int channelStart;
    public final int channelEnd;
    private final String name;
    public final int bandNumber;

    public BandEntry(int channelStart, int channelEnd, String name, int bandNumber) {
        this.channelStart = channelStart;
        this.channelEnd = channelEnd;
        this.name = name;
        this.bandNumber = bandNumber;
    }

    public String name() {
        return name;
    }
}
