/*
 * Experiment "mfn_28385" maps an assigned bucket name to mycar_on or mycar_off, with mycar_on as
 * the default.
 */
package jp.co.weltalin.android.apps.navi.abtest;

import app.experiment.Experiment;

public final class MyCarEncouragementExperiment implements Experiment<MyCarEncouragementExperiment.MyCarEncouragementBucket> {
    /**
     * The only instance, since the constructor is private.
     */
    public static final MyCarEncouragementExperiment instance = new MyCarEncouragementExperiment();
    private static final String experimentId = "mfn_28385";

    private MyCarEncouragementExperiment() {
    }

    /**
     * valueOf needs the exact constant name, so "mycar_off" gives mycar_off, while null or
     * "MYCAR_OFF" gives mycar_on because the exception from valueOf is caught.
     */
    @Override
    public MyCarEncouragementBucket getBucket(String assignedBucket) {
        MyCarEncouragementBucket result = MyCarEncouragementBucket.mycar_on;
        if (assignedBucket == null) {
            return result;
        }
        try {
            return MyCarEncouragementBucket.valueOf(assignedBucket);
        }
        catch (Exception e) {
            return result;
        }
    }

    @Override
    public String getId() {
        return experimentId;
    }

    public enum MyCarEncouragementBucket {
        mycar_on,
        mycar_off,
    }
}
