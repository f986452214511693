/*
 * Three constants, Right, Left and Both, with ordinals 0–2 and an empty constructor.
 */
package jp.co.weltalin.android.ads;

public enum YJCarouselView$g {
    Right,
    Left,
    Both;

    YJCarouselView$g() {
    }
}
