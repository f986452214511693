/*
 * Hands out the app's storage services, each built on one StoreFactory that opens a named
 * SharedPreferences file in MODE_PRIVATE and wraps it in a SharedPreferenceStore. Every getter
 * returns a new service object, and services that open the same file name share its data. Only the
 * cache service receives cacheSize.
 */
package app.prefs;

import android.content.Context;

import storage.ApiRequest;

/**
 * SharedPreferenceサービスを提供する
 */
public class PreferenceProvider implements api.ServiceLocator {

    private final Context context;
    private final int cacheSize;
    /**
     * Created during field initialisation, before the constructor assigns context, so it must not
     * be called until construction finishes.
     */
    private final storage.StoreFactory storeFactory = this::openStore;

    public PreferenceProvider(Context context, int cacheSize) {
        this.context = context;
        this.cacheSize = cacheSize;
    }

    private storage.PreferenceStore openPreferences(String name) {
        return new SharedPreferenceStore(
            context.getSharedPreferences(name, Context.MODE_PRIVATE)
        );
    }

    private storage.PreferenceStore openStore(String name) {
        return openPreferences(name);
    }

    @Override
    public storage.RouteStore getRouteService() {
        return new storage.RouteStore(storeFactory);
    }

    @Override
    public ApiRequest getSearchService() {
        return new ApiRequest(storeFactory);
    }

    @Override
    public storage.PointsStore getTrafficService() {
        return new storage.PointsStore(storeFactory);
    }

    @Override
    public storage.GeoStore getGeoService() {
        return new storage.GeoStore(storeFactory);
    }

    @Override
    public storage.ApplicationConfig getCacheService() {
        return new storage.ApplicationConfig(storeFactory, cacheSize);
    }

    @Override
    public storage.PromoCounterStore getUserService() {
        return new storage.PromoCounterStore(storeFactory);
    }
}
