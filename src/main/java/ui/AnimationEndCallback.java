package ui;

/** Called once an animation has ended (or was cancelled). */
public interface AnimationEndCallback {
    void onAnimationEnd();
}
