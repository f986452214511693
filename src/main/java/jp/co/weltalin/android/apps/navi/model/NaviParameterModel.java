/*
 * Collects what a navigation run needs: a departure, an ordered list of destinations whose last
 * entry is the final goal, a route condition, a route time and its type, and a go-home flag. The
 * constructor calls resetParameter, so a new model has no departure, a null destination list,
 * "RECOMMEND" as the condition and the CURRENT time type. The add and set methods create the
 * destination list on first use. setDestination(dest) also compares the final goal's address with
 * the home location from NaviController to update the go-home flag.
 */
package jp.co.weltalin.android.apps.navi.model;

import java.io.Serializable;
import java.util.ArrayList;

import app.navi.history.NaviController;
import jp.co.weltalin.android.apps.navi.constant.enums.RouteTimeType;

/**
 * ナビに渡すパラメータをまとめたデータモデル
 */
public class NaviParameterModel implements Serializable {

    /** 出発地 */
    LocationModel mDeparture;

    /** 目的地 */
    ArrayList<LocationModel> mDestinations;

    /** ルート算出条件 */
    private String mRouteCalculationCondirion;

    /** ルート時刻種別 */
    private RouteTimeType mRouteTimeType = RouteTimeType.CURRENT;

    /** ルート時刻 */
    private long mRouteTime;

    /** 自宅へのナビかどうか */
    private boolean mIsGoToHome = false;


    /**
     * コンストラクタ.
     */
    public NaviParameterModel() {
        resetParameter();
    }


    /**
     * 目的地の追加.
     * @param dest 目的地
     * @param position 追加する場所(0スタート)
     */
    public void addDestination( LocationModel dest, int position ) {
        // position must be between 0 and the current size, or ArrayList.add throws
        // IndexOutOfBoundsException; this method does not update the go-home flag.
        if ( mDestinations == null ) {
            mDestinations = new ArrayList<LocationModel>();
        }
        if ( mDestinations != null ) {
            mDestinations.add( position, dest );
        }
    }


    /**
     * 出発地(LocationModel)を取得します。
     * @return 出発地(LocationModel)を返します。未設定の場合は、{@code null}を返します。
     */
    public LocationModel getDeparture() {
        if ( mDeparture != null ) {
            return mDeparture;
        }
        return null;
    }


    /**
     * 目的地(LocationModel)を取得します。
     * @return 目的地(LocationModel)を返します。未設定の場合は、{@code null}を返します。
     */
    public LocationModel getDestination() {
        // Returns the last entry, which is the final goal, or null when the list is missing or
        // empty; for example, with three destinations it returns index 2.
        if ( mDestinations == null || mDestinations.size() <= 0 ) {
            return null;
        }
        return mDestinations.get( mDestinations.size() - 1 );
    }


    /**
     * Returns the held list itself, which may be null; changes made through it affect this model.
     */
    public ArrayList<LocationModel> getDestinations() {
        return mDestinations;
    }


    public boolean getIsGoToHome() {
        return mIsGoToHome;
    }


    /**
     * ルート算出条件を取得する.
     * @return ルート算出条件の文字列取得
     */
    public String getRouteCalculationCondition() {
        return mRouteCalculationCondirion;
    }


    public long getRouteTime() {
        return mRouteTime;
    }


    public RouteTimeType getRouteTimeType() {
        return mRouteTimeType;
    }


    /**
     * 出発地(LocationModel)を削除します。
     */
    public void removeDeparture() {
        if ( mDeparture != null ) {
            mDeparture = null;
        }
    }


    /**
     * 目的地の削除.
     * @param position 指定位置(0スタート)
     */
    public void removeDestination( int position ) {
        // Removes by index and shifts later entries down; an out-of-range position throws, and the
        // go-home flag is not recalculated.
        if ( mDestinations != null ) {
            mDestinations.remove( position );
        }
    }


    /**
     * 本クラスのメンバの初期化.
     */
    public void resetParameter() {
        // Destinations return to null rather than to an empty list, so any method that reads the
        // list must handle null.
        mDeparture = null;
        mDestinations = null;
        mRouteCalculationCondirion = "RECOMMEND";
        mRouteTimeType = RouteTimeType.CURRENT;
        mRouteTime = 0;
        mIsGoToHome = false;
    }


    /**
     * 出発地(LocationModel)を設定します。
     * @param departure 出発地(LocationModel)
     */
    public void setDeparture( LocationModel departure ) {
        // When no departure is set, a copy is made first, but the second check then holds and the
        // passed reference itself is stored; either way the model ends up holding departure, null
        // included.
        if ( mDeparture == null ) {
            mDeparture = new LocationModel( departure );
        }
        if ( mDeparture != null ) {
            mDeparture = departure;
        }
    }


    public void setDestination( LocationModel dest ) {
        if ( mDestinations == null ) {
            mDestinations = new ArrayList<LocationModel>();
        }

        // A null destination is skipped, but the go-home flag is still recalculated from the
        // current last entry.
        if ( dest != null ) {
            mDestinations.add( dest );
        }

        setIsGoToHome();
    }


    /**
     * 目的地の設定.
     * @param dest 目的地
     * @param position 任意の地点にセット(0スタート)
     */
    public void setDestination( LocationModel dest, int position ) {
        // set replaces an existing entry, so position must be below the current size; on a newly
        // created empty list any position throws IndexOutOfBoundsException.
        if ( mDestinations == null ) {
            mDestinations = new ArrayList<LocationModel>();
        }
        if ( mDestinations != null ) {
            mDestinations.set( position, dest );
        }
    }


    public void setIsGoToHome() {
        // Reads the home location from the NaviController singleton; when it is null or there are
        // no destinations, the flag keeps its previous value. mDestinations must already exist,
        // which setDestination ensures.
        LocationModel HomeLocation = NaviController.instance.getDomicile();

        if ( HomeLocation == null || mDestinations.size() <= 0) {
            return;
        }

        // getAddress never returns null, so equals cannot throw here; an empty home address
        // matches only an empty final-goal address.
        if ( HomeLocation.getAddress().equals( mDestinations.get(mDestinations.size()-1).getAddress() ) ) {
            mIsGoToHome = true;
        } else {
            mIsGoToHome = false;
        }

    }


    /**
     * ルート算出条件の文字列を設定する.
     * @param routeCondition ルート算出条件
     */
    public void setRouteCalculationCondition( String routeCondition ) {
        mRouteCalculationCondirion = routeCondition;
    }


    /**
     * ルート時刻を設定する.
     * @param routeTime ルート時刻
     */
    public void setRouteTime( long routeTime ) {
        mRouteTime = routeTime;
    }


    /**
     * ルート時刻種別を設定する.
     * @param routeTimeType ルート時刻種別
     */
    public void setRouteTimeType( RouteTimeType routeTimeType ) {
        mRouteTimeType = routeTimeType;
    }

}
