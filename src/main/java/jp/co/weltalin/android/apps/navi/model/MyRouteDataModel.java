/*
 * Extends the navigation parameters with a saved route's settings: title, ID, route condition,
 * start time, weekday repeat mask, alarm settings and long-route flag. The constructors chain from
 * the three-argument form, which resets the parent, stores the departure and destinations, then
 * the title; the longer forms apply setters on top. Repeat days are a bit mask indexed by Calendar
 * day constants, tested by isRepeatData and turned into text by getRepeatDateString. Several
 * getters return defaults instead of null: "RECOMMEND", "", a time-based ID, or 7:30 today.
 */
package jp.co.weltalin.android.apps.navi.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * マイルートデータモデルクラス.
 */
public class MyRouteDataModel extends NaviParameterModel {

    /** DB上のキーID */
    private long mPrimaryKey;

    /** マイルートのタイトル */
    private String mRouteTitle = null;

    /** マイルートのID */
    private String mRouteId = null;

    /** ルート算出条件 */
    private String mRouteCondition = "RECOMMEND";

    /** 出発時刻 */
    private Calendar mStartTime = null;

    /** 繰り返す曜日(ビットフラグ) */
    private int mRepeat = ( 1 << Calendar.MONDAY ) + ( 1 << Calendar.TUESDAY ) + ( 1 << Calendar.WEDNESDAY )
            + ( 1 << Calendar.THURSDAY ) + ( 1 << Calendar.FRIDAY );

    /** 自動経路表示設定 */
    private boolean mIsAutoDisplay = false;

    /** アラームを設定するか */
    private boolean mIsAlarm = false;

    /** 何分前にアラームを鳴らすか */
    private int mAlarmTime = 10;

    /** アラームのタイプ */
    private String mAlermType = "";

    /** 長距離ルートか */
    private boolean mIsLongRoute = false;

    /**
     * コンストラクタ.
     * @param title マイルートのタイトル
     * @param dep 出発地
     * @param dest 目的地一覧
     */
    public MyRouteDataModel( String title, LocationModel dep, ArrayList<LocationModel> dest ) {
        // super() runs resetParameter, so departure and destinations start out null before they
        // are set below.
        super();
        setDeparture( dep );
        // setDestinations adds each non-null item through setDestination, which also recalculates
        // the go-home flag.
        setDestinations( dest );
        setRouteTitle( title );
    }


    /**
     * コンストラクタ.
     * @param title マイルートのタイトル
     * @param dep 出発地
     * @param dest 目的地一覧
     * @param isLongRoute true:長距離ルート/false:短距離ルート
     */
    public MyRouteDataModel( String title, LocationModel dep, ArrayList<LocationModel> dest, boolean isLongRoute ) {
        this( title, dep, dest );
        setIsLongRoute( isLongRoute );
    }


    /**
     * コンストラクタ.
     * @param title マイルートのタイトル
     * @param dep 出発地
     * @param dest 目的地一覧
     * @param id マイルートのID
     * @param divideKey ルート算出条件
     * @param isDisplay 自動経路表示の設定
     * @param startTime 出発時刻
     * @param repeat 繰り返し設定
     * @param isAlerm アラームを設定するか
     * @param aleremTime 予め通知する時間
     * @param alermType アラームのタイプ
     * @param isLongRoute true:長距離ルート/false:短距離ルート
     */
    public MyRouteDataModel( String title,
                             LocationModel dep,
                             ArrayList<LocationModel> dest,
                             String id,
                             String divideKey,
                             boolean isDisplay,
                             Calendar startTime,
                             int repeat,
                             boolean isAlerm,
                             int aleremTime,
                             String alermType,
                             boolean isLongRoute ) {
        // Null arguments behave differently below: setRouteCondition and setStartTime ignore null
        // and keep their defaults, while setRouteId and setAlermType store it.
        this( title, dep, dest, isLongRoute );

        /** マイルートのID */
        setRouteId( id );

        /** ルート算出条件 */
        setRouteCondition( divideKey );

        /** 自動経路表示 */
        setIsAutoDisplay( isDisplay );

        /** 出発時刻 */
        setStartTime( startTime );

        /** 繰り返すか */
        setRepeat( repeat );

        /** アラームを設定するか */
        setIsAlarm( isAlerm );

        /** 何分前に通知するか */
        setAlarmTime( aleremTime );

        /** アラームのタイプ */
        setAlermType( alermType );
    }


    public int getAlarmTime() {
        return mAlarmTime;
    }


    public String getAlermType() {
        return mAlermType;
    }


    public boolean getIsLongRoute() {
        return mIsLongRoute;
    }


    public long getPrimaryKey() {
        return mPrimaryKey;
    }


    /**
     * The mask defaults to Monday through Friday: Calendar.MONDAY to FRIDAY are 2 to 6, so the
     * default mask is 4+8+16+32+64 = 124.
     */
    public int getRepeat() {
        return mRepeat;
    }


    /**
     * Appends a space and a one-character day label for each set day, Monday first and Sunday
     * last; the default mask yields five labels with a leading space, and a mask of 0 yields "".
     */
    public String getRepeatDateString() {
        String setDateStr = "";
        if ( isRepeatData( Calendar.MONDAY ) ) {
            setDateStr += " \u6708";
        }
        if ( isRepeatData( Calendar.TUESDAY ) ) {
            setDateStr += " \u706b";
        }
        if ( isRepeatData( Calendar.WEDNESDAY ) ) {
            setDateStr += " \u6c34";
        }
        if ( isRepeatData( Calendar.THURSDAY ) ) {
            setDateStr += " \u6728";
        }
        if ( isRepeatData( Calendar.FRIDAY ) ) {
            setDateStr += " \u91d1";
        }
        if ( isRepeatData( Calendar.SATURDAY ) ) {
            setDateStr += " \u571f";
        }
        if ( isRepeatData( Calendar.SUNDAY ) ) {
            setDateStr += " \u65e5";
        }

        return setDateStr;
    }


    /**
     * ルート算出条件を取得する.
     * @return ルート算出条件の文字列取得
     */
    public String getRouteCondition() {
        return mRouteCondition != null ? mRouteCondition : "RECOMMEND";
    }


    public String getRouteId() {
        // With no ID set, returns the current time in milliseconds as text without storing it, so
        // two calls can return different values.
        return mRouteId != null ? mRouteId : "" + new Date().getTime();
    }


    public String getRouteTitle() {
        return mRouteTitle != null ? mRouteTitle : "";
    }


    /**
     * A stored start time is returned as the same Calendar object.
     */
    public Calendar getStartTime() {
        if ( mStartTime != null ) {
            return mStartTime;
        }

        // 時刻
        Calendar cal = Calendar.getInstance();

        // The default is a new Calendar for today at 7:30 in the default time zone; seconds and
        // milliseconds keep their current values, and nothing is stored, so each call builds
        // another one.
        cal.set( Calendar.HOUR_OF_DAY, 7 );
        cal.set( Calendar.MINUTE, 30 );

        return cal;
    }


    public boolean isAlarm() {
        return mIsAlarm;
    }


    public boolean isAutoDisplay() {
        return mIsAutoDisplay;
    }


    /**
     * 指定された曜日を設定するかどうか.
     * @param day 曜日
     * @return true:設定する/false:設定しない
     */
    public boolean isRepeatData( int day ) {
        // Tests bit number day of the mask. For example, with 124, Monday (2) gives 124 & 4 = 4,
        // which is true, and Sunday (1) gives 124 & 2 = 0, which is false.
        return ( ( 1 << day ) & mRepeat ) != 0;
    }


    public void setAlarmTime( int alarmTime ) {
        mAlarmTime = alarmTime;
    }


    public void setAlermType( String alermType ) {
        mAlermType = alermType;
    }


    /**
     * The held list is cleared before dest is read, so dest must not be the list returned by
     * getDestinations, or it will already be empty when copied; a null dest leaves an empty list,
     * or null if none existed.
     */
    public void setDestinations( ArrayList<LocationModel> dest ) {
        if ( mDestinations != null ) {
            mDestinations.clear();
        }
        if ( dest == null ) {
            return;
        }

        for ( LocationModel item : dest ) {
            setDestination( item );
        }
    }


    public void setIsAlarm( boolean isAlarm ) {
        mIsAlarm = isAlarm;
    }


    public void setIsAutoDisplay( boolean isAutoDisplay ) {
        mIsAutoDisplay = isAutoDisplay;
    }


    public void setIsLongRoute( boolean isLongRoute ) {
        mIsLongRoute = isLongRoute;
    }


    public void setPrimaryKey( long primaryKey ) {
        mPrimaryKey = primaryKey;
    }


    /**
     * Any int is stored as is; getRepeatDateString reads only the bits for Calendar.SUNDAY to
     * SATURDAY (1 to 7).
     */
    public void setRepeat( int repeat ) {
        mRepeat = repeat;
    }


    /**
     * A null key is ignored, keeping the previous condition, which starts as "RECOMMEND".
     */
    public void setRouteCondition( String divideKey ) {
        if ( divideKey != null ) {
            mRouteCondition = divideKey;
        }

    }


    public void setRouteId( String routeId ) {
        mRouteId = routeId;
    }


    public void setRouteTitle( String title ) {
        if ( title != null ) {
            mRouteTitle = title;
        }
    }


    /**
     * Null is ignored; the Calendar is kept by reference, so later changes to it by the caller
     * show through getStartTime.
     */
    public void setStartTime( Calendar calendar ) {
        if ( calendar != null ) {
            mStartTime = calendar;
        }
    }

}
