package jp.co.garmeno.pamapctrl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The car's mark over the map: a filled circle at the car's place. PAMapView keeps the map image
 * under it while it follows the car.
 */
public class PACarMark extends View {
	private final Paint paint_ = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PACarMark(Context context) {
		super(context);
		paint_.setColor(Color.BLUE);
	}

	/** The mark's centre in its parent, x. */
	public int centerOffsetX() {
		return getLeft() + getWidth() / 2;
	}

	/** The mark's centre in its parent, y. */
	public int centerOffsetY() {
		return getTop() + getHeight() / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float r = Math.min(getWidth(), getHeight()) / 2f;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint_);
	}
}
