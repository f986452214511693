/*
 * Experiment "mfn_31730" chooses between screen_A and screen_B using the bucket string assigned to
 * it.
 */
package jp.co.weltalin.android.apps.navi.abtest;

import app.experiment.Experiment;

public final class MyGarageUnregisteredScreenExperiment implements Experiment<MyGarageUnregisteredScreenExperiment.MyGarageBucket> {
    /**
     * Shared single instance; the private constructor prevents any other from being created.
     */
    public static final MyGarageUnregisteredScreenExperiment instance = new MyGarageUnregisteredScreenExperiment();
    private static final String experimentId = "mfn_31730";

    private MyGarageUnregisteredScreenExperiment() {
    }

    /**
     * 割り当てられたバケットを取得します。
     *
     * @param assignedBucket experimentIdに対して割り当てられたバケット文字列。 nullまたは無効値の場合はscreen_Aとして処理されます。
     */
    @Override
    public MyGarageBucket getBucket(String assignedBucket) {
        MyGarageBucket result = MyGarageBucket.screen_A;
        if (assignedBucket == null) {
            return result;
        }
        // Matching uses the exact constant name, so "screen_b" makes valueOf throw, and the catch
        // then returns screen_A.
        try {
            return MyGarageBucket.valueOf(assignedBucket);
        } catch (Exception e) {
            return result;
        }
    }

    @Override
    public String getId() {
        return experimentId;
    }

    /**
     * The constant names are the bucket strings that getBucket accepts.
     */
    public enum MyGarageBucket {
        screen_A,
        screen_B,
    }
}
