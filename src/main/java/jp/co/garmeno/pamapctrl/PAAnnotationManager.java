package jp.co.garmeno.pamapctrl;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.location.Location;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * Places the pins of a PAMapView on the screen: each pin's window point in the drawn map image
 * (refreshed after each draw and each new centre), then shifted by PAMapAnnotation while the image
 * is scrolled or turned, and drawn over the map by the view.
 */
class PAAnnotationManager {
	private final PAMapView mapView_;
	/** Window point of each pin in the last drawn map image. */
	private final Map<PAAnnotation, Point> windowPoints_ = new HashMap<PAAnnotation, Point>();
	/** Screen point of each pin after the last layout. */
	private final Map<PAAnnotation, PointF> screenPoints_ = new HashMap<PAAnnotation, PointF>();
	private int mapScale_ = 0;
	private boolean drawn_ = false;

	PAAnnotationManager(PAMapView mapView) {
		mapView_ = mapView;
	}

	void updateMapScale(int scale) {
		mapScale_ = scale;
	}

	int getMapScale() {
		return mapScale_;
	}

	/** The map image was drawn again: the pins' window points are taken anew. */
	void onMapRefresh() {
		updateLocations();
		drawn_ = false;
	}

	/** Takes each pin's window point from its latitude and longitude. */
	synchronized void updateLocations() {
		windowPoints_.clear();
		for (PAAnnotation pin : mapView_.pinUnits_) {
			Location location = pin.location;
			if (null == location) {
				continue;
			}
			// Standard coordinates as PAMapViewScroll computes them for its hit test.
			Point std = new Point((int) (location.getLongitude() * 0x50 * 0x4000),
					(int) ((location.getLatitude() + 0x5A) * 0x78 * 0x4000));
			Point win = new Point();
			if (mapView_.map_lib_stdtowin(win, std)) {
				windowPoints_.put(pin, win);
			}
		}
	}

	/** Places the pins for the image's present shift. */
	synchronized void performLayout() {
		screenPoints_.clear();
		for (Map.Entry<PAAnnotation, Point> entry : windowPoints_.entrySet()) {
			screenPoints_.put(entry.getKey(), PAMapAnnotation.shift(entry.getValue().x, entry.getValue().y));
		}
	}

	/** Lays the pins out again over the map image and has the view draw them. */
	void drawAnnotations(ImageView mapImage) {
		performLayout();
		drawn_ = !screenPoints_.isEmpty();
		mapView_.invalidate();
	}

	/** Whether pins have been drawn over the image since it was last refreshed. */
	boolean didDrawAnnotations() {
		return drawn_;
	}

	/** Drops a shift still in progress: the pins go back to their places in the drawn image. */
	void cancelAnimationAll() {
		PAMapAnnotation.setMapDiff(0, 0, 0, 0, 0);
		performLayout();
	}

	/** Draws the visible pins, each centred on its place. */
	synchronized void draw(Canvas canvas) {
		for (Map.Entry<PAAnnotation, PointF> entry : screenPoints_.entrySet()) {
			PAAnnotation pin = entry.getKey();
			if (!pin.visible || null == pin.image) {
				continue;
			}
			PointF p = entry.getValue();
			canvas.drawBitmap(pin.image, p.x - pin.image.getWidth() / 2f, p.y - pin.image.getHeight() / 2f, null);
		}
	}
}
