package jp.co.weltalin.android.mfn;

import java.util.List;

/**
 * コールバックInterface
 */
public interface ExperimentCallback {

    /**
     * APIリクエストに成功/失敗にかかわらず通知
     * @param result ExperimentID群
     */
    void onResult(List<String> result);
}
