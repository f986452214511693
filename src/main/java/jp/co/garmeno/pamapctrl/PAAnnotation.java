package jp.co.garmeno.pamapctrl;

import android.graphics.Bitmap;
import android.location.Location;

/**
 * A pin on the map: where it stands, its image and whether it is shown. PAMapView tells its
 * listener which pin a tap hit (onGetAnnotationInfo).
 */
public class PAAnnotation {
	public Location location;
	public Bitmap image;
	public boolean visible = true;

	public PAAnnotation(Location location, Bitmap image) {
		this.location = location;
		this.image = image;
	}
}
