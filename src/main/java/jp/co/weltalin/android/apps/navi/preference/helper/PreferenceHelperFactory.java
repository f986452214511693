/*
 * Builds preference helpers and stores that all share the Context given at construction. Each
 * create method returns a new object bound to that Context, and nothing is cached, so two calls
 * give two independent objects whose mode caches are not shared. The LocalKeyStore is passed only
 * to the saved-location and widget-location stores; every other product receives the Context
 * alone.
 */
package jp.co.weltalin.android.apps.navi.preference.helper;

import android.content.Context;

import app.keystore.LocalKeyStore;

/**
 * ヘルパー生成クラス
 */
public class PreferenceHelperFactory {
    /**
     * Handed to every product; the helpers here that check mPref fall back to defaults and failed
     * writes when it is null.
     */
    private Context context;
    /**
     * Only forwarded, to createSavedLocationStore and createWidgetLocationStore.
     */
    private LocalKeyStore helperSource;

    public PreferenceHelperFactory(Context context, LocalKeyStore helperSource) {
        this.context = context;
        this.helperSource = helperSource;

    }
    public AbTestPreferences createAbTestPreferences() {
        return new AbTestPreferences(context);
    }

    public AnalyzeDrivePreferenceHelper createAnalyzeDrivePreferenceHelper()
    {
        return new AnalyzeDrivePreferenceHelper(context);
    }

    public AppInfoPreferenceHelper createAppInfoPreferenceHelper() {
        return new AppInfoPreferenceHelper(context);
    }

    public CampaignPreferenceHelper createCampaignPreferenceHelper() {
        return new CampaignPreferenceHelper(context);
    }

    public ConfigurationDataPreferenceHelper createConfigurationDataPreferenceHelper() {
        return new ConfigurationDataPreferenceHelper(context);
    }

    public DestinationHistoryPreferences createDestinationHistoryPreferences() {
        return new DestinationHistoryPreferences(context);
    }

    public InsuranceSettingPreferenceHelper createInsuranceSettingPreferenceHelper() {
        return new InsuranceSettingPreferenceHelper(context);
    }

    public MenuCheckPreferenceHelper createMenuCheckPreferenceHelper(){
        return new MenuCheckPreferenceHelper(context);
    }

    public MyRoutePreferences createMyRoutePreferences() {
        return new MyRoutePreferences(context);
    }

    public NaviDriveConfigPreferenceHelper createNaviDriveConfigPreferenceHelper() {
        // Each call opens the file anew and starts with empty mode caches.
        return new NaviDriveConfigPreferenceHelper(context);
    }

    public NormalDriveConfigPreferenceHelper createNormalDriveConfigPreferenceHelper() {
        return new NormalDriveConfigPreferenceHelper(context);
    }

    public PreinstallMultiagreementPreferenceHelper createPreinstallMultiagreementPreferenceHelper() {
        return new PreinstallMultiagreementPreferenceHelper(context);
    }

    public PreinstallRedirectPreferenceHelper createPreinstallRedirectPreferenceHelper() {
        return new PreinstallRedirectPreferenceHelper(context);
    }

    public PushPreferenceHelper createPushPreferenceHelper() {
        return new PushPreferenceHelper(context);
    }

    public SafetyDriveConfigStore createSafetyDriveConfigStore() {
        return new SafetyDriveConfigStore(context);
    }

    public SavedLocationStore createSavedLocationStore() {
        return new SavedLocationStore(context, helperSource);
    }

    public WidgetLocationStore createWidgetLocationStore() {
        return new WidgetLocationStore(context, helperSource);
    }

    public YconnectStateStore createYconnectStateStore() {
        return new YconnectStateStore(context);
    }

    public YjAgreementStore createYjAgreementStore() {
        return new YjAgreementStore(context);
    }
}
