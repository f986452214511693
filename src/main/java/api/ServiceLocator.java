package api;

/**
 * The stores of the app's settings, one getter each.
 */
public interface ServiceLocator {
    storage.RouteStore getRouteService();

    storage.ApiRequest getSearchService();

    storage.PointsStore getTrafficService();

    storage.GeoStore getGeoService();

    storage.ApplicationConfig getCacheService();

    storage.PromoCounterStore getUserService();

    // The callers' other names for the same stores.
    default storage.ApplicationConfig getApplicationConfig() {
        return getCacheService();
    }

    default storage.ApplicationConfig getConfig() {
        return getCacheService();
    }

    default storage.ApplicationConfig getSettings() {
        return getCacheService();
    }

    default storage.ApplicationConfig getUserSettings() {
        return getCacheService();
    }

    default storage.ApplicationConfig getNaviSettings() {
        return getCacheService();
    }

    default storage.ApplicationConfig getAppVersionConfig() {
        return getCacheService();
    }

    default storage.ApplicationConfig getSettingRepository() {
        return getCacheService();
    }

    default storage.ApplicationConfig getPreferences() {
        return getCacheService();
    }

    default storage.ApplicationConfig getServiceD() {
        return getCacheService();
    }

    default storage.PointsStore getGuidanceConfig() {
        return getTrafficService();
    }

    default storage.PointsStore getAchievements() {
        return getTrafficService();
    }

    default storage.PromoCounterStore getFunctionAppealConfig() {
        return getUserService();
    }

    default boolean isFavoriteEnabled() {
        return getCacheService().favoriteEnabled().get();
    }
}
