package jp.co.weltalin.android.ads.ui.carousel;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CarouselLayoutManager extends LinearLayoutManager {
    public int spacing;

    // Reserves twice the spacing as extra layout space on both ends.
    @Override
    public void calculateExtraLayoutSpace(RecyclerView.State state, int[] extraLayoutSpace) {
        // With spacing 8, both the start and the end slot get 16.
        extraLayoutSpace[1] = extraLayoutSpace[0] = this.spacing * 2;
    }

    /**
     * Orientation 0 is horizontal, and reverse layout is off.
     */
    protected CarouselLayoutManager() {
        super(null, 0, false);
    }
}
