/*
 * Concrete subclass of RevealEndListener whose onFinished throws AbstractMethodError each time it
 * runs.
 */
package jp.co.weltalin.android.voice.ui.internal.view;

class RevealEndAction extends RevealAnimationLayout.RevealEndListener {
    @Override // jp.co.weltalin.android.voice.ui.internal.view.RevealAnimationLayout.RevealEndListener
    protected void onFinished() {
        throw new AbstractMethodError();
    }

    protected RevealEndAction() {
    }
}
