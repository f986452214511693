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
     * Creates one service instance on demand.
     */
    public interface Factory<T> {
        T create();
    }

    private final Factory<NavIntentData> navIntentDataFactory;
    private final Factory<PlaceApi> placeApiFactory;
    private final Factory<ServiceLocator> serviceLocatorFactory;

    private final Factory<NavCallback> navCallbackFactory;
    private NavIntentData cachedNavIntentData;
    private PlaceApi cachedPlaceApi;
    private ServiceLocator cachedServiceLocator;

    private NavCallback cachedNavCallback;
    /**
     * Set only by initialize and never cleared.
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
     * Throws until initialize has run.
     */
    public synchronized static DomainRegistry getInstance() {
        if (instance == null) {
            throw new IllegalStateException("DomainRegistry has not been initialized yet");
        }

        return instance;
    }

    /**
     * Must run once before getInstance; a second call throws IllegalStateException, because
     * instance is never reset.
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
     * Each service is created on first request and then cached; if a factory returns null, it is
     * called again on the next request.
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

    public NavCallback getNavCallback() {
        if (cachedNavCallback == null) {
            cachedNavCallback = navCallbackFactory.create();
        }
        return cachedNavCallback;
    }

}
