/*
 * Factory that creates a RouteFilter from four providers. get asks each provider for a value on
 * every call and hands the values to newInstance. newInstance calls the RouteFilter constructor in
 * executor, service provider, WindowUtil, timer order. create is a static alias for the
 * constructor.
 */
package di.factory;

import java.util.concurrent.Executor;

import inject.Provider;
import binding.Factory;
import service.ServiceProvider;
import timer.TimerProvider;

public final class RunnerFactory implements Factory<RouteFilter> {
    private final Provider<Executor> executorProvider;
    private final Provider<ServiceProvider> serviceProvider;
    private final Provider<WindowUtil> settingsProvider;
    private final Provider<TimerProvider> timerProvider;

    public RunnerFactory(Provider<Executor> provider, Provider<ServiceProvider> provider2, Provider<WindowUtil> provider3, Provider<TimerProvider> provider4) {
        this.executorProvider = provider;
        this.serviceProvider = provider2;
        this.settingsProvider = provider3;
        this.timerProvider = provider4;
    }

    public static RunnerFactory create(Provider<Executor> provider, Provider<ServiceProvider> provider2, Provider<WindowUtil> provider3, Provider<TimerProvider> provider4) {
        return new RunnerFactory(provider, provider2, provider3, provider4);
    }

    /**
     * Usable directly when the four dependencies are already at hand, without any providers.
     */
    public static RouteFilter newInstance(Executor executor, ServiceProvider serviceProvider, WindowUtil settingsProvider, TimerProvider timerProvider) {
        return new RouteFilter(executor, serviceProvider, settingsProvider, timerProvider);
    }

    @Override
    public RouteFilter get() {
        // The providers are queried in field order on each call, so whether RouteFilters share
        // dependencies depends on what each provider returns.
        return newInstance(this.executorProvider.get(), this.serviceProvider.get(), this.settingsProvider.get(), this.timerProvider.get());
    }
}
