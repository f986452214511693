/*
 * Mutable bundle of route parameters held in public fields with defaults. isSameAs compares most
 * fields value by value, and clone gives a shallow copy, so a caller can change one instance
 * without touching another's primitive fields.
 */
package jp.co.weltalin.android.apps.mic.navi.naviwrapper;

public class RouteParams implements Cloneable {
    /**
     * With these defaults, two freshly created instances compare as the same under isSameAs,
     * because every compared field starts out equal.
     */
    public int linkIndex = -1;
    public int limit = 9999;
    public int passIndex = -1;
    public double distance = 999999;
    public double time = 999999;
    public String from = "";
    public String to = "";
    public String via = "";
    public String name = "";
    public String address = "";
    public String category = "";
    public int mode = 0;
    public int priority = 0;
    /**
     * Neither this field nor priority is checked by isSameAs, so instances that differ only in
     * these two still count as the same.
     */
    public YNNaviWrapper.LinkList option = null;
    public String label = null;
    /**
     * 汎用設定用(単独ではenable=false状態).
     */
    public boolean enabled = false;
    /**
     * 一致判定.
     */
    public boolean isSameAs(final RouteParams params) {
        // params must be non-null, because the first field access on it would otherwise throw.
        if (linkIndex != params.linkIndex)
            return false;
        if (limit != params.limit)
            return false;
        if (passIndex != params.passIndex)
            return false;
        // Doubles are compared exactly, so 100.0 and 100.0000001 differ, and a NaN distance or
        // time never matches, not even against itself.
        if (distance != params.distance)
            return false;
        if (time != params.time)
            return false;
        // Each string field uses the same pair of checks: both null counts as equal, one null does
        // not, and otherwise String.equals decides, e.g. a null from against an empty string
        // returns false.
        if (from == null && params.from != null)
            return false;
        if (from != null && !from.equals(params.from))
            return false;
        if (to == null && params.to != null)
            return false;
        if (to != null && !to.equals(params.to))
            return false;
        if (via == null && params.via != null)
            return false;
        if (via != null && !via.equals(params.via))
            return false;
        if (name == null && params.name != null)
            return false;
        if (name != null && !name.equals(params.name))
            return false;
        if (address == null && params.address != null)
            return false;
         if (address != null && !address.equals(params.address))
            return false;
        if (category == null && params.category != null)
            return false;
         if (category != null && !category.equals(params.category))
            return false;

        if (mode != params.mode)
            return false;
        if (label == null && params.label != null)
            return false;
        if (label != null && !label.equals(params.label))
            return false;
        // This is the last check, so the result is true only after all fourteen compared fields
        // match.
        return enabled == params.enabled;
    }
    @Override
    public Object clone() {
        try {
            // Object.clone makes a shallow copy: primitives are copied, while the strings and
            // option are shared references.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Because the class implements Cloneable, super.clone does not throw here, so this
            // null is not returned in practice.
            return null;
        }
    }
}
