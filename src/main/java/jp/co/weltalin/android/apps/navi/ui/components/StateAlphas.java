/*
 * Paired arrays of drawable state ids and alphas for AlphaLayerDrawable, where index i of each
 * array belongs together.
 */
package jp.co.weltalin.android.apps.navi.ui.components;

import androidx.annotation.NonNull;

/**
 * ステートに応じたアルファ値の設定を管理するクラス
 */
public class StateAlphas {
    private int[] states = null;
    private int[] alphas = null;

    /**
     * ２つの配列は引数は一致すること。
     * @param states ステートリスト
     * @param alphas アルファ値リスト
     */
    public StateAlphas(@NonNull int[] states, @NonNull int[] alphas) {

        // Empty arrays are rejected too, because AlphaLayerDrawable falls back to alphas[0].
        if (states.length != alphas.length || states.length == 0) {
            throw new IllegalArgumentException("not match states and alphas size");
        }

        this.states = states;
        this.alphas = alphas;
        // Converts a percent to the 0-255 range, truncated: 100 gives 255 and 50 gives 127 (127.5
        // truncated). The passed array is kept and converted in place, so the caller's array
        // changes, and reusing it for a second StateAlphas would convert it again.
        for (int i = 0; i < alphas.length; i++) {
            alphas[i] = (int) ((alphas[i] / 100f) * 255f);
        }
    }

    public int[] getAlphas() {
        return alphas;
    }

    public int[] getStates() {
        return states;
    }
}
