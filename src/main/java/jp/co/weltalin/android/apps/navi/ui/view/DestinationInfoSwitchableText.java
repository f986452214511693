/*
 * Builds an arrival-time string and a remaining-distance string from a guidance snapshot and shows
 * them either joined or one at a time, depending on the view's width. updateRouteInfo fills the
 * two cached strings and then calls refreshText. refreshText can also be called alone with a type
 * to redisplay the cached strings. The last measured width is kept per orientation in static
 * fields shared by every instance, so a view that has not been measured yet reuses it.
 */
package jp.co.weltalin.android.apps.navi.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.constant.enums.DestinationInfoType;
import jp.co.weltalin.android.apps.navi.utility.RouteListUtils;
import jp.co.weltalin.android.apps.navi.utility.UiUtils;

/**
 * 到着時刻と残り距離を切り替えて表示するテキスト
 */
public class DestinationInfoSwitchableText extends TextView {

  /**
   * Cached strings read by refreshText. They may hold HTML and stay empty until a snapshot with a
   * current point arrives.
   */
  private String arrivalTimeText = "";
  private String distanceText = "";

  /** 中継地点の状態を無視するか */
  private boolean ignoreViaPoints = false;

  // ランドスケープ/ポートレートの幅を保持する
  // 幅が0で返ってきた場合に、保持した幅を使う
  private static int cachedWidthPortrait = 0;
  private static int cachedWidthLandscape = 0;

  public DestinationInfoSwitchableText(Context context, AttributeSet attrs) {
    super(context, attrs);
    if (!isInEditMode()) {
      setTextScaleX(0.9f);
      setClickable(true);
    }
  }

  /**
   * Uses the distance to the first pass point when passNum is positive and via points are not
   * ignored; otherwise it uses the destination distance. Returns an empty string when the info or
   * the context is null.
   */
  private String formatDistanceText(YNNaviWrapper.RouteDistanceInfo pi) {
    if (pi != null && getContext() != null) {
      if (pi.passNum > 0 && !ignoreViaPoints) {
        // 中継地点が存在し、中継地点を無視せずに案内する
        return String.format(getContext().getString(2131755247),
            UiUtils.formatDistance(pi.passDistance[0]));
      } else {
        // 中継地点が存在しない、または中継地点を無視する
        return String.format(getContext().getString(2131755247),
            UiUtils.formatDistance(pi.destinationDistance));
      }
    }
    return "";
  }

  private String formatDurationText(YNNaviWrapper.RouteTimeInfo ti) {
    if (ti != null && getContext() != null) {
      // The cast binds before the division, so seconds become whole minutes: 150 gives 2.
      return UiUtils.formatDurationHtml((int) ti.destinationTime / 60);
    }
    return "";
  }

  private String formatArrivalTimeText(YNNaviWrapper.RouteTimeInfo ti) {
    if (ti != null && getContext() != null) {
      // 目的地まで or 目的地手前の中継地点までの時間を加算する
      long now = new Date().getTime();
      // The time is in seconds and is turned into milliseconds to add to now: 1800 at 10:15 gives
      // 10:45. passTime[0] replaces it under the same via-point rule as the distance.
      long arrivalTime = ti.destinationTime * 1000;
      if (ti.passNum > 0 && !ignoreViaPoints) {
        arrivalTime = ti.passTime[0] * 1000;
      }
      Date date = new Date(now + arrivalTime);
      Calendar c = Calendar.getInstance();
      c.setTime(date);
      // The hour is in 24-hour form and both fields are zero padded, so 9:05 becomes 09:05 before
      // it goes into the format resource.
      return String.format(getContext().getString(2131755248),
          String.format(Locale.JAPAN, "%02d:%02d", c.get(Calendar.HOUR_OF_DAY),
              c.get(Calendar.MINUTE)));
    }
    return "";
  }

  /**
   * The flag stays true for every later updateRouteInfo call on this instance, since nothing in
   * this class sets it back to false.
   */
  public void updateForViaPoint(YNNaviWrapper.GuidanceSnapshot gs, DestinationInfoType type) {
    ignoreViaPoints = true;
    updateRouteInfo(gs, type);
  }

  public void updateRouteInfo(YNNaviWrapper.GuidanceSnapshot gs, DestinationInfoType type) {
    // Without a snapshot or a current point the previous strings are kept and only shown again.
    if (gs != null && gs.currentPoint != null) {
      arrivalTimeText = formatArrivalTimeText(gs.currentPoint.roadInfo);
      distanceText = formatDistanceText(gs.currentPoint.laneInfo);
      formatDurationText(gs.currentPoint.roadInfo);
    }
    refreshText(type);
  }

  public void refreshText(DestinationInfoType type) {
    String text = "";
    // A width of 0 means the view has not been measured yet, so the width cached for the current
    // orientation stands in. Any nonzero width updates that cache.
    int deviceWidth = getWidth();
    if (deviceWidth == 0) {
      if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        deviceWidth = cachedWidthPortrait;
      } else {
        deviceWidth = cachedWidthLandscape;
      }
    } else {
      if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        cachedWidthPortrait = deviceWidth;
      } else {
        cachedWidthLandscape = deviceWidth;
      }
    }
    // At or below the dimension threshold only the string for the given type is shown, and any
    // other type gives empty text. Wider views, and a width still 0 with nothing cached, show both
    // strings joined by a separator resource.
    if (deviceWidth != 0 && deviceWidth <= getResources().getDimensionPixelSize(2131166331)) {
      if (type == DestinationInfoType.TIME_OF_ARRIVAL) {
        text = arrivalTimeText;
      } else if (type == DestinationInfoType.DISTANCE_TO_DESTINATION) {
        text = distanceText;
      }
    } else {
      text = arrivalTimeText + getContext().getString(2131755246) + distanceText;
    }

    // Empty text hides the view with INVISIBLE, which keeps its layout space. Other text is parsed
    // as HTML.
    if (RouteListUtils.isNullOrEmpty(text)) {
      setText("");
      setVisibility(View.INVISIBLE); // 空のテキストを設定した際は表示も解除する
    } else {
      setText(Html.fromHtml(text));
      setVisibility(View.VISIBLE);
    }
  }
}
