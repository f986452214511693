/*
 * A RelativeLayout whose background follows the map's night or normal color scheme. On attach it
 * picks the drawable from MapFacade.isNightMap and registers as a scheme observer, and on detach
 * it unregisters. Scheme notifications change the background through a Handler instead of setting
 * it directly.
 */
package jp.co.weltalin.android.apps.navi.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import java.util.Observable;
import java.util.Observer;

import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.domain.model.ColorScheme;
import jp.co.weltalin.android.apps.navi.map.ColorSchemeController;
import jp.co.weltalin.android.apps.navi.ui.view.viewGroup.ActivityAwareRelativeLayout;

public class SkewTabletBackgroundRelativeLayout extends ActivityAwareRelativeLayout implements
    Observer {

  /**
   * Created with the view, so posted work runs on the looper of the thread that built it.
   */
  Handler handler = new Handler();

  public SkewTabletBackgroundRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onAttachedToWindow() {
    // In the layout editor the view neither queries MapFacade nor registers, so the background
    // keeps whatever XML gave it.
    if (!isInEditMode()) {
      if(MapFacade.isNightMap()){
        setBackgroundResource(2131231750); // ナイト設定
      }else{
        setBackgroundResource(2131231749); // ノーマル設定
      }
      MapFacade.addColorSchemeObservable(this);
    }
    super.onAttachedToWindow();
  }

  @Override
  protected void onDetachedFromWindow() {
    // Pairs with the registration on attach, so a detached view stops receiving scheme changes.
    MapFacade.deleteColorSchemeObservable(this);
    super.onDetachedFromWindow();
  }

  @Override
  public void update(Observable observable, Object data) {
    // Notifications from other Observable types are ignored. Every scheme other than NIGHT selects
    // the normal background.
    if (observable instanceof ColorSchemeController) {
      if (((ColorSchemeController) observable).getScheme() == ColorScheme.NIGHT) {
        handler.post(new Runnable() {

          @Override
          public void run() {
            setBackgroundResource(2131231750); // ナイト設定
          }
        });
      } else {
        handler.post(new Runnable() {

          @Override
          public void run() {
            setBackgroundResource(2131231749); // ノーマル設定
          }
        });
      }
    }
  }
}
