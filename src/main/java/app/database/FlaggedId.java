package app.database;

/**
 * フラグ付きidクラス
 * 
 */
public class FlaggedId {
    /**
     * Flag values as written by BrandIconStore are 0 hidden, 1 selected and 2 pinned. Any other
     * value is neither selected nor pinned.
     */
    private final Long rowId;
    private long flag;
    
    
    FlaggedId(long rowId, long flag) {
        this.rowId = rowId;
        this.flag = flag;
    }


    /**
     * ID取得
     * @return ID
     */
    public Long getRowId() {
        return rowId;
    }


    /**
     * フラグ取得
     * @return フラグ
     */
    long getFlag() {
        return flag;
    }


    /**
     * 選択済みか判定
     * @return 選択済みの場合 true
     */
    public boolean isSelected() {
        return flag == 1L;
    }
    
    /**
     * 固定済みか判定
     * @return 固定済みの場合 true
     */
    public boolean isPinned() {
        return flag == 2L;
    }
    
}
