package app.ad.verify;

import android.view.View;

/**
 * A view over an ad that viewability measurement should not count as hiding it (a close button, an
 * info mark), with the reason.
 */
public final class FriendlyObstruction {
    private final View view;
    private final String detailedReason;

    public FriendlyObstruction(View view, String detailedReason) {
        this.view = view;
        this.detailedReason = detailedReason;
    }

    public View getView() {
        return view;
    }

    public String getDetailedReason() {
        return detailedReason;
    }
}
