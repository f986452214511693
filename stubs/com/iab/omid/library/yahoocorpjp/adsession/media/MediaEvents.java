// Stand-in for the IAB Open Measurement SDK's MediaEvents (com.iab.omid, not served here); see
// ../../Omid.java. Made for a video ad's session before the session starts.
package com.iab.omid.library.yahoocorpjp.adsession.media;

import com.iab.omid.library.yahoocorpjp.adsession.AdSession;

public final class MediaEvents {
    private final AdSession adSession;

    private MediaEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static MediaEvents createMediaEvents(AdSession adSession) {
        if (adSession == null) {
            throw new IllegalArgumentException("AdSession is null");
        }
        return new MediaEvents(adSession);
    }
}
