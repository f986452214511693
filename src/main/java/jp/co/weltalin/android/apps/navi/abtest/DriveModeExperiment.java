/*
 * Experiment "mfn_6655" turns an assigned bucket name into a DriveModeBucket, with bucket_small as
 * the default.
 */
package jp.co.weltalin.android.apps.navi.abtest;

import app.experiment.Experiment;

public final class DriveModeExperiment implements Experiment<DriveModeExperiment.DriveModeBucket> {
    public static final DriveModeExperiment instance = new DriveModeExperiment();
    private static final String experimentId = "mfn_6655";

    public enum DriveModeBucket {
        bucket_small,
        bucket_big,
    }

    private DriveModeExperiment() {
    }

    /**
     * A null name, or a name that matches no constant exactly, falls back to bucket_small; valueOf
     * is case-sensitive, so "BUCKET_BIG" also gives bucket_small.
     */
    @Override
    public DriveModeBucket getBucket(String assignedBucket) {
        DriveModeBucket result = DriveModeBucket.bucket_small;
        if (assignedBucket == null) {
            return result;
        }
        try {
            return DriveModeBucket.valueOf(assignedBucket);
        }
        catch (Exception e) {
            return result;
        }
    }

    @Override
    public String getId() {
        return experimentId;
    }
}
