/*
 * Parses the server reply's experiments array into ExperimentResult objects using
 * ExperimentResult.fromJson. A null input, a missing or non-array field, or a failure on any
 * element is logged and gives an empty response. It never gives a partial list.
 */
package jp.co.weltalin.android.mfn;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class ExperimentResponse {

    private final List<ExperimentResult> experiments;

    ExperimentResponse(List<ExperimentResult> experiments) {
        this.experiments = experiments;
    }

    List<ExperimentResult> getExperiments() {
        return experiments;
    }

    // region static method

    static ExperimentResponse parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            DebugLog.error("JSONのデシリアライズに失敗しました。jsonObject is null");
            return new ExperimentResponse(new ArrayList<ExperimentResult>());
        }

        try {
            JSONArray results = jsonObject.getJSONArray("experiments");
            List<ExperimentResult> experiments = new ArrayList<>();
            // One failing element aborts the loop. The whole response is then replaced by the
            // empty one below, so earlier elements are dropped too.
            for (int i = 0; i < results.length(); i++) {
                experiments.add(ExperimentResult.fromJson(results.getJSONObject(i)));
            }
            return new ExperimentResponse(experiments);
        } catch (Exception ignore) {
            DebugLog.error("JSONのシリアライズに失敗しました", ignore);
        }

        // 例外が発生した場合は空のExperimentResponseを作成
        return new ExperimentResponse(new ArrayList<ExperimentResult>());
    }

    // endregion
}
