// Stand-in for the IAB Open Measurement SDK's AdEvents (com.iab.omid, not served here); see
// ../Omid.java. An impression may be sent once, only by a native impression owner, only while the
// session runs.
package com.iab.omid.library.yahoocorpjp.adsession;

public final class AdEvents {
    private final AdSession adSession;
    private boolean impressionOccurred;
    private boolean loaded;

    private AdEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static AdEvents createAdEvents(AdSession adSession) {
        if (adSession == null) {
            throw new IllegalArgumentException("AdSession is null");
        }
        if (adSession.hasAdEvents) {
            throw new IllegalStateException("AdEvents already exists for AdSession");
        }
        if (adSession.finished) {
            throw new IllegalStateException("AdSession is finished");
        }
        adSession.hasAdEvents = true;
        return new AdEvents(adSession);
    }

    public void impressionOccurred() {
        checkNativeOwner();
        if (!adSession.started) {
            throw new IllegalStateException("AdSession is not started");
        }
        if (impressionOccurred) {
            throw new IllegalStateException("Impression event can only be sent once");
        }
        impressionOccurred = true;
    }

    public void loaded() {
        checkNativeOwner();
        if (loaded) {
            throw new IllegalStateException("Loaded event can only be sent once");
        }
        loaded = true;
    }

    private void checkNativeOwner() {
        if (adSession.finished) {
            throw new IllegalStateException("AdSession is finished");
        }
        if (adSession.configuration.impressionOwner != Owner.NATIVE) {
            throw new IllegalStateException("Impression event is not owned by this AdSession");
        }
    }
}
