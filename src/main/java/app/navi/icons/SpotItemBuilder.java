/*
 * Holds the fields of one spot list row, set through chained setters that each return this and
 * read back through getters; create() starts an empty one. viewType carries the layout resource id
 * that SpotListAdapter inflates and looks up in its own layout list.
 */
package app.navi.icons;

import jp.co.weltalin.android.apps.mic.navi.naviwrapper.RouteParams;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;

public class SpotItemBuilder {
    private String name;
    private String[] lines;
    private String[] codes;
    /**
     * Null means the adapter shows no restriction icon for this row.
     */
    private YNNaviWrapper.RegulationInfo restriction;
    private RouteParams category;
    private int viewType;
    private boolean selected;
    private boolean showRoute;

    public static SpotItemBuilder create() {
        return new SpotItemBuilder();
    }

    public SpotItemBuilder setLines(String[] lines) {
        this.lines = lines;
        return this;
    }

    public SpotItemBuilder setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public SpotItemBuilder setShowRoute(boolean showRoute) {
        this.showRoute = showRoute;
        return this;
    }

    public SpotItemBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public SpotItemBuilder setRestriction(YNNaviWrapper.RegulationInfo restriction) {
        this.restriction = restriction;
        return this;
    }

    /**
     * Takes an Integer but stores an int, so passing null throws NullPointerException on unboxing;
     * an unset view type reads back as 0.
     */
    public SpotItemBuilder setViewType(Integer viewType) {
        this.viewType = viewType;
        return this;
    }

    public SpotItemBuilder setCategory(RouteParams category) {
        this.category = category;
        return this;
    }

    public SpotItemBuilder setCodes(String[] codes) {
        this.codes = codes;
        return this;
    }

    public String[] getLines() {
        return lines;
    }

    public String getName() {
        return name;
    }

    public YNNaviWrapper.RegulationInfo getRestriction() {
        return restriction;
    }

    /**
     * Boxes the stored int, so this never returns null.
     */
    public Integer getViewType() {
        return viewType;
    }

    public RouteParams getCategory() {
        return category;
    }

    public String[] getCodes() {
        return codes;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isShowRoute() {
        return showRoute;
    }
}
