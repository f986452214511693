/*
 * Holds one process-wide registry that hands out four shared services, each built lazily by a
 * factory supplied at start-up. initialize must run once before getInstance; after that, each
 * getter calls its factory on first use and caches the result. The alias getters forward to these
 * four getters, so each alias returns the same cached object as its target. Static methods lock on
 * the class and instance getters lock on the registry itself.
 */
package app.domain;

import app.nav.callback.NavCallback;
import app.nav.contract.NavIntentData;
import api.PlaceApi;
import api.ServiceLocator;

/**
 * 服务注册表
 */
public class DomainRegistry {

    /**
     * The matching getter calls create whenever its cache is still null, so a factory that returns
     * null is called again on the next request.
     */
    public interface Factory<T> {
        T create();
    }

    private final Factory<NavIntentData> navIntentDataFactory;
    private final Factory<PlaceApi> placeApiFactory;
    private final Factory<ServiceLocator> serviceLocatorFactory;

    private final Factory<NavCallback> navCallbackFactory;
    /**
     * Each cache stays null until its getter first runs, then keeps the factory's non-null result
     * for the life of the registry.
     */
    private NavIntentData cachedNavIntentData;
    private PlaceApi cachedPlaceApi;
    private ServiceLocator cachedServiceLocator;

    private NavCallback cachedNavCallback;
    /**
     * Set only by initialize; null until then and never replaced once set.
     */
    private static DomainRegistry instance;

    private DomainRegistry(
            Factory<NavIntentData> navIntentDataFactory,
            Factory<PlaceApi> placeApiFactory,
            Factory<ServiceLocator> serviceLocatorFactory,
            Factory<NavCallback> navCallbackFactory
    ) {
        this.navIntentDataFactory = navIntentDataFactory;
        this.placeApiFactory = placeApiFactory;

        this.serviceLocatorFactory = serviceLocatorFactory;
        this.navCallbackFactory = navCallbackFactory;
    }

    /**
     * Throws IllegalStateException rather than returning null, so callers need no null check but
     * must run after initialize.
     */
    public synchronized static DomainRegistry getInstance() {
        if (instance == null) {
            throw new IllegalStateException("DomainRegistry has not been initialized yet");
        }

        return instance;
    }

    /**
     * A second call throws instead of swapping factories, so services cached from the first set
     * stay the only ones handed out.
     */
    public synchronized static void initialize(
            Factory<NavIntentData> navIntentDataFactory,
            Factory<PlaceApi> placeApiFactory,

            Factory<ServiceLocator> serviceLocatorFactory,
            Factory<NavCallback> navCallbackFactory) {
        if (instance != null) {
            throw new IllegalStateException("DomainRegistry has been already initialized");
        }

        instance = new DomainRegistry(
                navIntentDataFactory,
                placeApiFactory,
                serviceLocatorFactory,
                navCallbackFactory
        );
    }

    /**
     * Creating lazily under the registry's lock makes concurrent first calls share one instance
     * instead of each running the factory.
     */
    public synchronized ServiceLocator getServiceLocator() {
        if (cachedServiceLocator == null) {
            cachedServiceLocator = serviceLocatorFactory.create();
        }

        return cachedServiceLocator;
    }

    public synchronized NavIntentData getNavIntentData() {
        if (cachedNavIntentData == null) {
            cachedNavIntentData = navIntentDataFactory.create();
        }

        return cachedNavIntentData;
    }

    public synchronized PlaceApi getPlaceApi() {
        if (cachedPlaceApi == null) {
            cachedPlaceApi = placeApiFactory.create();
        }

        return cachedPlaceApi;
    }

    public synchronized NavCallback getNavCallback() {
        if (cachedNavCallback == null) {
            cachedNavCallback = navCallbackFactory.create();
        }
        return cachedNavCallback;
    }

    /** The same as getInstance: callers name it both ways. */
    public static DomainRegistry ensureInstance() {
        // Goes through the synchronized getInstance, so it throws the same way before initialize.
        return getInstance();
    }

    // The callers' other names for the login service.
    public NavIntentData getLoginService() {
        return getNavIntentData();
    }

    public NavIntentData getAuthService() {
        return getNavIntentData();
    }

    // The callers' other names for the stores of the settings.
    public ServiceLocator getConfigRepository() {
        return getServiceLocator();
    }

    public ServiceLocator getRepositories() {
        return getServiceLocator();
    }

    public ServiceLocator getRepository() {
        return getServiceLocator();
    }

    public ServiceLocator getConfigs() {
        return getServiceLocator();
    }

    public ServiceLocator getAppComponent() {
        return getServiceLocator();
    }

    public ServiceLocator getSettings() {
        return getServiceLocator();
    }

    public ServiceLocator getAppSettings() {
        return getServiceLocator();
    }

    public ServiceLocator getServiceC() {
        return getServiceLocator();
    }

    /**
     * Unlike the other aliases, this resolves the service locator first and returns its cache
     * service.
     */
    public storage.ApplicationConfig getSettingRepository() {
        return getServiceLocator().getCacheService();
    }

    // The callers' other names for the web APIs and the promotion callback.
    public PlaceApi getServiceB() {
        return getPlaceApi();
    }

    public NavCallback getServiceD() {
        return getNavCallback();
    }

    public NavCallback getPromotionService() {
        return getNavCallback();
    }

    /** The features that need the user signed in (my car). */
    public FeatureConfig getFeatureConfig() {
        // Builds a new FeatureConfig on every call around the cached NavIntentData, so two calls
        // give distinct objects over one shared service.
        return new FeatureConfig(getNavIntentData());
    }

    public FeatureConfig getFeatureRepository() {
        return getFeatureConfig();
    }

}
