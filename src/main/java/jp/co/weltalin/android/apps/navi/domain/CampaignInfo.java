package jp.co.weltalin.android.apps.navi.domain;

import app.settings2.AppSettings;
import app.settings2.AppSettingsData;

/**
 * The running campaign that the campaign push announces: the my-car campaign of the app settings
 * last read (AppSettings), or none before they are read.
 */
public class CampaignInfo {

    private static final CampaignInfo INSTANCE = new CampaignInfo();

    public static CampaignInfo getInstance() {
        return INSTANCE;
    }

    /** The campaign of the app settings, null when they are not read or name no campaign. */
    public AppSettingsData.MyCarInfo.CampaignInfo getCampaign() {
        AppSettingsData settings = AppSettings.Companion.current();
        if (settings == null || settings.getMyCarInfo() == null) {
            return null;
        }
        return settings.getMyCarInfo().getCampaignInfo();
    }
}
