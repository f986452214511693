package jp.co.lorrara.networkreachability.throughput.speedParameter;

import java.util.List;

import jp.co.lorrara.networkreachability.throughput.dao.SpeedDetailParameter;

/**
 * The detail parameters of one country, looked up by network type, measure mode and retry type
 * (0: the first measurement, 1: the file download that measures again).
 */
public class SpeedParameterStore {
    public final List<SpeedDetailParameter> parameters;

    public SpeedParameterStore(List<SpeedDetailParameter> parameters) {
        this.parameters = parameters;
    }

    /** The first parameter, in measureKey order, that matches all three; null when none does. */
    public SpeedDetailParameter findDetailParameter(int networkType, int measureType, int retryType) {
        if (parameters == null) {
            return null;
        }
        for (SpeedDetailParameter p : parameters) {
            if (p.networkType != null && p.networkType == networkType
                    && p.mode != null && p.mode == measureType
                    && p.retryType != null && p.retryType == retryType) {
                return p;
            }
        }
        return null;
    }
}
