/*
 * Holds the ad session and ad events object for one measured ad view; AdSessionManager fills it in
 * when it starts a session and clears it when it finishes one.
 */
package app.ad.verify;

import com.iab.omid.library.yahoocorpjp.adsession.AdEvents;
import com.iab.omid.library.yahoocorpjp.adsession.AdSession;
import com.iab.omid.library.yahoocorpjp.adsession.media.MediaEvents;

@SuppressWarnings("deprecation")
public class AdSessionHolder {
    /**
     * Null until a session is registered, and null again after it is finished.
     */
    private AdSession adSession;
    private AdEvents adEvents;

    public AdSessionHolder() {
        adSession = null;
        adEvents = null;
    }

    public AdEvents getAdEvents() {
        return adEvents;
    }

    public AdSession getAdSession() {
        return adSession;
    }

    public void setAdEvents(AdEvents adEvents) {
        this.adEvents = adEvents;
    }

    public void setAdSession(AdSession adSession) {
        this.adSession = adSession;
    }

    // Media events are not kept.
    public void setMediaEvents(MediaEvents mediaEvents) {
    }
}
