/*
 * Holds a screen type with an optional URI and tag, and decides from them whether the screen
 * should be shown and whether it is the top of normal driving.
 */
package analytics;

import android.net.Uri;
import android.text.TextUtils;

import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;

public class ScreenRoute {

	private final UIFragmentManager.UIFragmentType screenType;
	private final Uri uri;
	private final String tag;

	public ScreenRoute(UIFragmentManager.UIFragmentType screenType, Uri uri, String tag) {
		this.screenType = screenType;
		this.uri = uri;
		this.tag = tag;
	}

	private boolean isNotificationType() {
		switch (screenType) {
			// 通知画面系画面種別
			case NOTIFICATION:
			case NOTIFICATION_DETAIL:
				return true;
			default:
				return false;
		}
	}

	public boolean shouldShow() {
		if (isNotificationType()) {
			return false;
		}
		// Notification types return false first; after that, the result is false only when there
		// is a tag but no URI.
		return (uri == null && TextUtils.isEmpty(tag)) || uri != null;
	}

	public boolean isTopDriveRoute() {
		if (!UIFragmentManager.UIFragmentType.NORMAL_DRIVE.equals(screenType)) {
			return false;
		}

		// With neither URI nor tag, NORMAL_DRIVE counts as the top route by default; otherwise the
		// URI host must be "top".
		if (uri == null && TextUtils.isEmpty(tag)) {
			return true;
		}

		// URIのホストがtopかどうかを判断
		return uri != null && "top".equals(uri.getHost());
	}
}
