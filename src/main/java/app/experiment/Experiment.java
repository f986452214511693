package app.experiment;

/**
 * An A/B test run through MFN: its experiment id and the rule that turns the bucket name MFN
 * assigned (or null) into the app's bucket value.
 */
public interface Experiment<B> {
    B getBucket(String assignedBucket);

    String getId();
}
