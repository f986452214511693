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
}
