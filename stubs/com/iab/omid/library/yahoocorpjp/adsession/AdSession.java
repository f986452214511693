// Stand-in for the IAB Open Measurement SDK's AdSession (com.iab.omid, not served here); see
// ../Omid.java. It keeps the registered view and the friendly obstructions and follows the
// session's states: created, started, finished.
package com.iab.omid.library.yahoocorpjp.adsession;

import android.view.View;

import com.iab.omid.library.yahoocorpjp.Omid;

import java.util.ArrayList;
import java.util.List;

public final class AdSession {
    final AdSessionConfiguration configuration;
    final AdSessionContext context;
    View adView;
    final List<View> obstructions = new ArrayList<>();
    boolean started;
    boolean finished;
    boolean hasAdEvents;

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (!Omid.isActive()) {
            throw new IllegalStateException("Method called before OM SDK activation");
        }
        if (configuration == null || context == null) {
            throw new IllegalArgumentException("AdSessionConfiguration and AdSessionContext are required");
        }
        return new AdSession(configuration, context);
    }

    public void registerAdView(View adView) {
        if (finished) {
            return;
        }
        if (adView == null) {
            throw new IllegalArgumentException("AdView is null");
        }
        this.adView = adView;
    }

    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String detailedReason) {
        if (finished) {
            return;
        }
        if (view == null) {
            throw new IllegalArgumentException("FriendlyObstruction is null");
        }
        if (!obstructions.contains(view)) {
            obstructions.add(view);
        }
    }

    public void removeAllFriendlyObstructions() {
        if (finished) {
            return;
        }
        obstructions.clear();
    }

    public void start() {
        if (finished) {
            throw new IllegalStateException("AdSession is finished");
        }
        started = true;
    }

    public void finish() {
        if (finished) {
            return;
        }
        adView = null;
        obstructions.clear();
        finished = true;
    }
}
