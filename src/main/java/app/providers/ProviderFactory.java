/*
 * Supplies a DomainRegistry with ServiceLocator instances, each a PreferenceProvider built from
 * the stored context and mode.
 */
package app.providers;

import android.content.Context;

import api.ServiceLocator;
import app.domain.DomainRegistry;
import app.prefs.PreferenceProvider;

/**
 * Factory for creating ServiceLocator providers.
 */
public class ProviderFactory implements DomainRegistry.Factory<ServiceLocator> {

    private final Context context;

    private final int mode;

    public ProviderFactory(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    @Override
    public ServiceLocator create() {
        // A new provider is built on every call and none is cached here.
        return new PreferenceProvider(context, mode);
    }
}
