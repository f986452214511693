/*
 * Keeps one shared instance, created on the first getInstance call and reused afterwards; buildUrl
 * passes its suffix to AppInfo.API and returns that result unchanged.
 */
package app.settings2;

import jp.co.weltalin.android.apps.navi.connection.specific.AppInfo;

/**
 * AppInfo.API からエンドポイントURLを取得する
 */
public class AppUrlProvider {

    private static AppUrlProvider instance = null ;

    //for single pattern
    private AppUrlProvider(){
        // for single pattern
    }

    public static AppUrlProvider getInstance(){
        if(null == instance){
            instance = new AppUrlProvider();
        }
        return instance;
    }

    public String buildUrl(String paramAppApiSuffix){
        return AppInfo.API.getUrl(paramAppApiSuffix);
    }
}
