/*
 * Holds the state of one location search: what to search by, the lists of candidates, history and
 * results, and which screen layout is shown. Constructors and null-ignoring setters keep most
 * string fields non-null. getSearchModeParam reads the filled fields to pick the kind of search.
 * setScreenMode and getDisplayScreenMode together remember the list layout to return to while the
 * mini POI view is open.
 */
package jp.co.weltalin.android.apps.navi.model;

import java.util.ArrayList;

import org.json.JSONObject;

import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.ui.locationSearch.LocationSearchFragment.ScreenMode;
import jp.co.weltalin.android.apps.navi.ui.locationSearch.SearchModeParam;
import jp.co.weltalin.android.apps.navi.ui.locationSearch.SearchType;
import jp.co.weltalin.android.apps.navi.ui.locationSearch.SearchedData;

/**
 * 検索条件クラス
 */
public class SearchCondition {
    private ArrayList<SearchedData> candidates;
    private int count;
    private String genre = "";
    private String gid = "";
    private ArrayList<SearchedData> history;
    private LatLng latLng;
    private String notate = "";
    private String placeName = "";
    private int position;
    private String searchWord;
    private String section = "";
    private boolean pinned;
    /**
     * Holds the list layout (HALF_LIST or ALL_LIST) in force when MINI_POI was entered. It is null
     * at any other time.
     */
    private ScreenMode savedScreenMode;
    private ScreenMode screenMode;
    private ArrayList<SearchedData> results;
    private String address = "";
    private String alias;
    private String label = "";
    private boolean visible;
    private String sourceName;
    private String area;
    private SearchType searchType;
    private SearchedData lastSearched;
    /**
     * Set to true by the LatLng constructor, so a search started from a coordinate is marked as
     * direct.
     */
    private boolean direct;
    // A place picked from the map's markers, and results taken from the saved spots or the cache
    // (the POI detail reads them; no screen sets them, so they keep these).
    private boolean markerMode = false;
    private ArrayList<SearchedData> markerResults = null;
    private JSONObject markerDetail = null;
    private boolean savedResult = false;
    private boolean cachedResult = false;

    /**
     * Each constructor starts from these defaults: HALF_LIST, SearchType.None, empty strings, null
     * lists, visible, not pinned and not direct. address, notate and placeName stay "" from their
     * initialisers, while searchWord stays null.
     */
    public SearchCondition() {
        ScreenMode initialScreenMode = ScreenMode.HALF_LIST;
        this.label = "";
        this.gid = "";
        this.genre = "";
        this.searchType = SearchType.None;
        this.alias = "";
        this.sourceName = "";
        this.area = "";
        this.lastSearched = null;
        this.history = null;
        this.results = null;
        this.pinned = false;
        this.count = 0;
        this.latLng = null;
        this.candidates = null;
        this.direct = false;
        this.visible = true;
        this.screenMode = initialScreenMode;
        this.savedScreenMode = null;
    }

    public boolean hasLatLng() {
        return latLng != null;
    }

    /**
     * Like hasAddress, hasNotate and hasGid, this treats only a non-empty string as present.
     */
    public boolean hasGenre() {
        return !genre.equals("");
    }

    public boolean hasGid() {
        return !gid.equals("");
    }

    public boolean hasAddress() {
        return !address.equals("");
    }

    public boolean hasNotate() {
        return !notate.equals("");
    }

    public boolean isDirect() {
        return direct;
    }

    public boolean hasLastSearched() {
        return lastSearched != null;
    }

    public void setNotate(String notate) {
        this.notate = notate;
    }

    /**
     * A null is ignored and the previous value kept. setAlias, setLabel, setDisplayName and
     * setSourceName follow the same rule, which keeps these fields non-null.
     */
    public void setArea(String area) {
        if (area != null) {
            this.area = area;
        }
    }

    public void setSearchWord(String searchWord) {
        this.searchWord = searchWord;
    }

    public void setResults(ArrayList<SearchedData> results) {
        this.results = results;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setAlias(String alias) {
        if (alias != null) {
            this.alias = alias;
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public void setCandidates(ArrayList<SearchedData> candidates) {
        this.candidates = candidates;
    }

    public void setDirect(boolean direct) {
        this.direct = direct;
    }

    public void setLabel(String label) {
        if (label != null) {
            this.label = label;
        }
    }

    /** The name shown for the place while it is searched (a tapped favourite's name). */
    public void setDisplayName(String displayName) {
        if (displayName != null) {
            this.placeName = displayName;
        }
    }

    public void setSourceName(String sourceName) {
        if (sourceName != null) {
            this.sourceName = sourceName;
        }
    }

    // Switching to the mini POI view remembers the list mode to return to.
    public void setScreenMode(ScreenMode newScreenMode) {
        if (newScreenMode != ScreenMode.MINI_POI) {
            this.savedScreenMode = null;
        } else if (this.screenMode == ScreenMode.HALF_LIST || this.screenMode == ScreenMode.ALL_LIST) {
            this.savedScreenMode = this.screenMode;
        }
        this.screenMode = newScreenMode;
    }

    public void setHistory(ArrayList<SearchedData> history) {
        this.history = history;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSection(String section) {
        this.section = section;
    }

    /**
     * Returns "" in place of null, as does getPlaceName, so callers can use the value without a
     * null check.
     */
    public String getAddress() {
        String value = this.address;
        return value != null ? value : "";
    }

    public String getPlaceName() {
        String value = this.placeName;
        return value != null ? value : "";
    }

    public String getNotate() {
        return this.notate;
    }

    public String getArea() {
        return this.area;
    }

    public String getSearchWord() {
        return this.searchWord;
    }

    public ArrayList<SearchedData> getResults() {
        return this.results;
    }

    public int getPosition() {
        return this.position;
    }

    /**
     * Falls back to the label when no alias is set. For example, alias "" and label "Home" gives
     * "Home".
     */
    public String getAlias() {
        return this.alias.isEmpty() ? this.label : this.alias;
    }

    public String getGid() {
        return this.gid;
    }

    public String getGenre() {
        return this.genre;
    }

    public boolean isPinned() {
        return this.pinned;
    }

    public LatLng getLatLng() {
        return this.latLng;
    }

    public ArrayList<SearchedData> getCandidates() {
        return this.candidates;
    }

    /**
     * While MINI_POI is open, this reports the list layout saved on entry. Otherwise it reports
     * the current mode.
     */
    public ScreenMode getDisplayScreenMode() {
        ScreenMode saved = this.savedScreenMode;
        return saved != null ? saved : this.screenMode;
    }

    public String getLabel() {
        return this.label;
    }

    public String getSourceName() {
        return this.sourceName;
    }

    public ScreenMode getScreenMode() {
        return this.screenMode;
    }

    /**
     * The first match in a fixed order wins: coordinate, genre, address, notate, gid, last
     * searched (NEAR_PARK), then plain QUERY. For example, a condition with both a gid and an
     * address searches by ADDRESS, and a coordinate beats everything.
     */
    public SearchModeParam getSearchModeParam() {
        return hasLatLng() ? SearchModeParam.LATLNG : hasGenre() ? SearchModeParam.GENRE : hasAddress() ? SearchModeParam.ADDRESS : hasNotate() ? SearchModeParam.NOTATE : hasGid() ? SearchModeParam.GID : hasLastSearched() ? SearchModeParam.NEAR_PARK : SearchModeParam.QUERY;
    }

    public ArrayList<SearchedData> getHistory() {
        return this.history;
    }

    public SearchType getSearchType() {
        return this.searchType;
    }

    public int getCount() {
        return this.count;
    }

    public String getSection() {
        return this.section;
    }

    public boolean isVisible() {
        return this.visible;
    }

    /**
     * Each null argument leaves its default in place, and a null searchType stays None. latLng is
     * left null, so getSearchModeParam only picks among the string fields here.
     */
    public SearchCondition(String gid, String genre, String address, String placeName, String alias, SearchType searchType) {
        ScreenMode initialScreenMode = ScreenMode.HALF_LIST;
        this.label = "";
        this.gid = "";
        this.genre = "";
        this.searchType = SearchType.None;
        this.alias = "";
        this.sourceName = "";
        this.area = "";
        this.lastSearched = null;
        this.history = null;
        this.results = null;
        this.pinned = false;
        this.count = 0;
        this.latLng = null;
        this.candidates = null;
        this.direct = false;
        this.visible = true;
        this.screenMode = initialScreenMode;
        this.savedScreenMode = null;
        if (gid != null) {
            this.gid = gid;
        }
        if (genre != null) {
            this.genre = genre;
        }
        if (address != null) {
            this.address = address;
        }
        if (placeName != null) {
            this.placeName = placeName;
        }
        if (alias != null) {
            this.alias = alias;
        }
        if (searchType != null) {
            this.searchType = searchType;
        }
    }

    public SearchCondition(String address, String placeName, String alias) {
        ScreenMode initialScreenMode = ScreenMode.HALF_LIST;
        this.label = "";
        this.gid = "";
        this.genre = "";
        this.searchType = SearchType.None;
        this.alias = "";
        this.sourceName = "";
        this.area = "";
        this.lastSearched = null;
        this.history = null;
        this.results = null;
        this.pinned = false;
        this.count = 0;
        this.latLng = null;
        this.candidates = null;
        this.direct = false;
        this.visible = true;
        this.screenMode = initialScreenMode;
        this.savedScreenMode = null;
        if (address != null) {
            this.address = address;
        }
        if (placeName != null) {
            this.placeName = placeName;
        }
        if (alias != null) {
            this.alias = alias;
        }
    }

    /**
     * The coordinate is stored as given. If it is null, hasLatLng is false and the search mode
     * falls through to the other fields.
     */
    public SearchCondition(LatLng latLng) {
        ScreenMode initialScreenMode = ScreenMode.HALF_LIST;
        this.label = "";
        this.gid = "";
        this.genre = "";
        this.searchType = SearchType.None;
        this.alias = "";
        this.sourceName = "";
        this.area = "";
        this.lastSearched = null;
        this.history = null;
        this.results = null;
        this.pinned = false;
        this.count = 0;
        this.latLng = null;
        this.candidates = null;
        this.direct = false;
        this.visible = true;
        this.screenMode = initialScreenMode;
        this.savedScreenMode = null;
        this.latLng = latLng;
        this.direct = true;
    }

    /**
     * Goes through setLabel, so a null label leaves "". getAlias then returns this label as long
     * as no alias is set.
     */
    public SearchCondition(String label) {
        ScreenMode initialScreenMode = ScreenMode.HALF_LIST;
        this.label = "";
        this.gid = "";
        this.genre = "";
        this.searchType = SearchType.None;
        this.alias = "";
        this.sourceName = "";
        this.area = "";
        this.lastSearched = null;
        this.history = null;
        this.results = null;
        this.pinned = false;
        this.count = 0;
        this.latLng = null;
        this.candidates = null;
        this.direct = false;
        this.visible = true;
        this.screenMode = initialScreenMode;
        this.savedScreenMode = null;
        setLabel(label);
    }

    public boolean isMarkerMode() {
        return markerMode;
    }

    public ArrayList<SearchedData> getMarkerResults() {
        return markerResults;
    }

    public JSONObject getMarkerDetail() {
        return markerDetail;
    }

    public boolean isSavedResult() {
        return savedResult;
    }

    public boolean isCachedResult() {
        return cachedResult;
    }
}
