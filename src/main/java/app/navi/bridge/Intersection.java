package app.navi.bridge;

/**
 * A road link of the map (mesh and its two nodes) that the guidance refers to.
 */
public class Intersection {
    public int meshId;
    public int startNode;
    public int endNode;
    public int length;
    public String zoneName;
    /** The link attribute and the map data version of a link that a search result names (SearchedData). */
    public int attribute;
    public String version;
}
