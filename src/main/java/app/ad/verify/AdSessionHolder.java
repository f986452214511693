package app.ad.verify;

import com.iab.omid.library.yahoocorpjp.adsession.media.MediaEvents;

/**
 * Holds one OM SDK session and its ad events. Both are null until registerView fills them, and
 * finishSession clears them.
 */
@SuppressWarnings("deprecation")
public class AdSessionHolder {
    private i7.b_2 adSession;
    private i7.a_2 adEvents;

    public AdSessionHolder() {
        adSession = null;
        adEvents = null;
    }

    public i7.a_2 getAdEvents() {
        return adEvents;
    }

    public i7.b_2 getAdSession() {
        return adSession;
    }

    public void setAdEvents(i7.a_2 adEvents) {
        this.adEvents = adEvents;
    }

    public void setAdSession(i7.b_2 adSession) {
        this.adSession = adSession;
    }

    // Media events are not kept.
    public void setMediaEvents(MediaEvents mediaEvents) {
    }
}
