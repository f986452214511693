/*
 * Layer drawable whose overall alpha follows the drawable state, using the state-to-alpha pairs
 * held in a StateAlphas.
 */
package jp.co.weltalin.android.apps.navi.ui.components;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import androidx.annotation.NonNull;

/**
 * LayerDrawableのアルファチャンネルを任意値に設定するためのクラス
 */
public class AlphaLayerDrawable extends LayerDrawable {
    private StateAlphas alphaStates = null;

    /**
     * alphasに対応したstatesを事前に登録すること。
     * 値はalphasは 0-100を設定する
     * @param layers レイヤー設定
     * @param states アルファ設定
     */
    public AlphaLayerDrawable(@NonNull Drawable[] layers, @NonNull StateAlphas states) {
        super(layers);
        alphaStates = states;
    }

    /**
     * Picks the alpha before handing the state to LayerDrawable. Drawable states are scanned in
     * order, and the first one found among the registered states wins. For example, with
     * registered states {pressed, enabled} and a state array [enabled, pressed], enabled matches
     * first and its alpha is used. When nothing matches, alphas[0] is used, so the first pair also
     * serves as the default.
     */
    @Override
    protected boolean onStateChange(int[] state) {
        for (int st: state) {
            for (int i = 0; i < alphaStates.getStates().length; i++) {
                if (st == alphaStates.getStates()[i]) {
                    super.setAlpha(alphaStates.getAlphas()[i]);
                    return super.onStateChange(state);
                }
            }
        }
        super.setAlpha(alphaStates.getAlphas()[0]);
        return super.onStateChange(state);
    }
}
