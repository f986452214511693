/*
 * Finds child views through a per-view SparseArray kept in the view's tag, so repeated lookups of
 * an id skip findViewById.
 */
package jp.co.weltalin.android.apps.navi.ui.components;

import android.util.SparseArray;
import android.view.View;

public class ViewFinder {

    public static <T extends View> T findViewCached(View v, int id) {
        // The tag must be unused or already hold this cache; any other tag object fails the cast.
        SparseArray<View> cache = (SparseArray<View>) v.getTag();
        if (cache == null) {
            cache = new SparseArray<View>();
            v.setTag(cache);
        }

        // View取得・キャッシュ
        View child = cache.get(id);
        // A miss that findViewById also cannot find stores null, so that id is searched again on
        // every call.
        if (child == null) {
            child = v.findViewById(id);
            cache.put(id, child);
        }
        return (T) child;
    }
}
