/*
 * Holds the retry settings of a remote configuration, with no setters: attempt limit, initial wait
 * and wait multiplier.
 */
package jp.co.weltalin.yconnect.sso.api.remoteconfiguration;

/**
 * リトライポリシークラス
 */
public class RetryPolicy {
    private int maxAttempts;
    private double waitMultiplier;
    private int initialWaitTime;

    /**
     * Package-private; note the argument order is maxAttempts, initialWaitTime, waitMultiplier,
     * which differs from the field order.
     */
    RetryPolicy(int maxAttempts, int initialWaitTime, double waitMultiplier) {
        this.maxAttempts = maxAttempts;
        this.initialWaitTime = initialWaitTime;
        this.waitMultiplier = waitMultiplier;
    }

    /**
     * @return インターバルのベースとなる待ち時間
     */
    public int getInitialWaitTime() {
        return initialWaitTime;
    }

    /**
     * @return 最大リトライ回数
     */
    public int getMaxAttempts() {
        return maxAttempts;
    }

    /**
     * @return インターバル乗数
     */
    public double getWaitMultiplier() {
        return waitMultiplier;
    }

    @Override
    public String toString() {
        return "Retry{" +
                "maxAttempts=" + maxAttempts +
                ", initialWaitTime=" + initialWaitTime +
                ", waitMultiplier=" + waitMultiplier +
                '}';
    }
}
