package jp.co.garmeno.pamapctrl;

import android.graphics.PointF;

/**
 * The shift that the map image shows on the screen while a scroll or a turn has not yet been
 * redrawn: pins placed for the last drawn image are moved by the same amount, turning about the
 * same pivot, so that they stay on their places of the map.
 */
public final class PAMapAnnotation {
	private static float diffX_ = 0;
	private static float diffY_ = 0;
	private static float diffDir_ = 0;
	private static float pivotX_ = 0;
	private static float pivotY_ = 0;

	private PAMapAnnotation() {
	}

	/** dx, dy: the image's shift in pixels; dir: its turn in degrees about (pivotX, pivotY). */
	public static synchronized void setMapDiff(float dx, float dy, float dir, float pivotX, float pivotY) {
		diffX_ = dx;
		diffY_ = dy;
		diffDir_ = dir;
		pivotX_ = pivotX;
		pivotY_ = pivotY;
	}

	/** Where a point of the last drawn image shows on the screen now. */
	public static synchronized PointF shift(float x, float y) {
		float px = x + diffX_;
		float py = y + diffY_;
		if (0 != diffDir_) {
			double rad = Math.toRadians(diffDir_);
			double cos = Math.cos(rad);
			double sin = Math.sin(rad);
			float rx = px - pivotX_;
			float ry = py - pivotY_;
			px = (float) (pivotX_ + rx * cos - ry * sin);
			py = (float) (pivotY_ + rx * sin + ry * cos);
		}
		return new PointF(px, py);
	}
}
