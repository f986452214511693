package app.database;

/**
 * 住所のペア
 * 
 */
public class AreaPair {
    /**
     * Both codes are kept exactly as given, null included, and never change after construction.
     */
    private final String areaCode;
    private final String azaCode;
    
    /**
     * コンストラクタ
     * @param area areaコード
     * @param aza azaコード
     */
    public AreaPair(String area, String aza) {
        areaCode = area;
        azaCode = aza;
    }

    /**
     * areaコード取得
     * @return areaコード
     */
    public String getAreaCode() {
        return areaCode;
    }

    /**
     * azaコード取得
     * @return azaコード
     */
    public String getAzaCode() {
        return azaCode;
    }
}
