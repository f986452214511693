/*
 * Reacts to navigation callbacks by posting or clearing parking promotions, and stores the parking
 * point through a NaviController. onAccept posts the one-time parking promotion, onReject posts
 * the general parking notification and onDismiss removes it. recordStartPoint saves a new timed
 * record and updates two config flags, and recordEndPoint moves that record's coordinates while
 * keeping its time and flag.
 */
package app.notification;

import android.content.Context;

import app.domain.DomainRegistry;
import app.nav.callback.NavCallback;
import app.navi.history.NaviController;
import storage.ApplicationConfig;
import jp.co.weltalin.android.apps.navi.connection.specific.AppInfo;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import navi.model.CongestionInfo;

import org.threeten.bp.LocalDateTime;

/**
 * 広告系のアラーム通知機能を担うクラス。
 */
public class PromoCoordinator implements NavCallback {

    // context（主にMainActivity）
    private final Context context;

    public PromoCoordinator(final Context context) {
        this.context = context;
    }

    @Override
    public void onAccept() {
        // 駐車場情報が取得できれば、その値を通知の上限値とする
        int promoTime;
        AppInfo appInfo = AppInfo.API;
        // The limit comes from the parking-place count in AppInfo, or is 0 when that info is
        // missing, which suppresses the promotion whenever the stored count is 0 or more.
        if (appInfo.getAppinfoParkingPlace() != null) {
            promoTime = appInfo.getAppinfoParkingPlace().getCount();
        } else {
            promoTime = 0;
        }

        ParkingPromoNotifier parking = new ParkingPromoNotifier(promoTime);
        parking.isAvailable(context);
    }

    @Override
    public void onReject() {
        PromoNotifier notifier = new PromoNotifier();
        notifier.isAvailable(context);
    }

    @Override
    public void onDismiss() {
        PromoNotifier notifier = new PromoNotifier();
        notifier.init(context);
    }

    /**
     * 地点を現在時刻で記録する
     * @param latLng    地点の経緯度
     * @param controller    記録先
     * @param isTracking    記録に付与するフラグ
     */
    public void recordStartPoint(final LatLng latLng, final NaviController controller,
                                 boolean isTracking) {
        if (latLng == null) {
            return;
        }

        if (controller == null) {
            return;
        }

        CongestionInfo startInfo = new CongestionInfo(latLng.latitude, latLng.longitude,
                LocalDateTime.now(), isTracking);
        controller.saveParkingInfo(startInfo);
        // 記録後に設定フラグを更新する
        ApplicationConfig config = DomainRegistry.getInstance().getServiceLocator().getCacheService();
        // The flags change only after a save, and only when both arguments are non-null; a null
        // argument leaves both the record and the flags unchanged.
        config.parkingPlacePending().set(false);
        config.parkingPlaceRecorded().set(true);
    }

    /**
     * 記録済みの時刻とフラグを保ったまま地点を更新する
     * @param latLng    地点の経緯度
     * @param controller    記録先
     */
    public void recordEndPoint(final LatLng latLng, final NaviController controller) {
        if (latLng == null) {
            return;
        }

        if (controller == null) {
            return;
        }

        // Expects a record saved earlier, for example by recordStartPoint; its start time and flag
        // are copied over, so only the coordinates change.
        CongestionInfo currentCondition = controller.getParkingInfo();
        CongestionInfo endInfo = new CongestionInfo(latLng.latitude, latLng.longitude,
                currentCondition.getStartTime(), currentCondition.isCongested());
        controller.saveParkingInfo(endInfo);
    }
}
