/*
 * Describes one table column: its datum type, its name, and primary key, unique and index flags.
 * The constructor repairs bad input rather than failing, defaulting a null type to INT and
 * replacing a name that is not a plain identifier with an underscore plus an MD5 string of it,
 * logging both cases. The flags are set by chaining the mark methods, each returning this, and the
 * copy constructor duplicates all five fields. Equality and hashing use only name and type.
 */
package app.database;

import java.util.regex.Pattern;

import jp.co.weltalin.android.apps.navi.database.DatabaseDatumType;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;
import jp.co.weltalin.android.apps.navi.utility.UiUtils;

/**
 * カラム説明クラス
 * 
 */
public class ColumnDef {
    private DatabaseDatumType type = null;      // データ型の指定
    private String name = null;                 // カラム名
    private boolean primaryKey = false;         // プライマリ・キー
    private boolean unique = false;             // ユニーク制約あり
    private boolean indexed = false;            // インデックスあり

    
    /**
     * コンストラクタ
     * @param type 型
     * @param name 名前
     */
    ColumnDef(DatabaseDatumType type, String name) {

        if (type != null) {
            this.type = type;
        } else {
            this.type = DatabaseDatumType.INT;
            DebugLog.logInfoMessage("DatabaseDatumType \u304cnull: INT \u3067\u52d5\u304b\u3057\u307e\u3059");
            DebugLog.logException(new Throwable());
        }
        
        // 命名規則違反対策
        if (name != null && Pattern.matches("[_a-zA-Z][_a-zA-Z0-9]*", name)) {
            this.name = name;
        } else {
            this.name = "_" + UiUtils.md5String(name);
            DebugLog.logInfoMessage("\u547d\u540d\u898f\u5247\u9055\u53cd: \u30cf\u30c3\u30b7\u30e5\u5316\u3057\u305f\u5225\u540d\u306b\u5909\u63db\u3057\u307e\u3059");
            DebugLog.logException(new Throwable());
        }
    }
    
    /**
     * タイプ取得
     * @return タイプ
     */
    DatabaseDatumType getType() {
        return this.type;
    }
    
    /**
     * 名前取得
     * @return 名前
     */
    String getName() {
        return this.name;
    }
    
    /**
     * ユニーク判定
     * @return ユニークの場合 true
     */
    boolean isUnique() {
        return this.unique;
    }
    
    /**
     * インデックス付与判定
     * @return インデックス付与の場合 true
     */
    boolean isIndexed() {
        return this.indexed;
    }
    
    /**
     * プライマリキー設定済み判定
     * @return プライマリキー設定済みの場合 true
     */
    boolean isPrimaryKey() {
        return this.primaryKey;
    }
    
    /*
     * (非 Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        // Flags are ignored here, so two definitions with the same name and type but different
        // primary key, unique or index settings are equal.
        if (obj instanceof ColumnDef) {
            if (this.name.equals(((ColumnDef)obj).getName())) {
                ColumnDef other = (ColumnDef) obj;

                if (this.type == other.getType()) {
                    return true;
                }
            }
        }
        
        return false;
    }

    /**
     * ユニーク化
     * @return 自分自身
    */
    ColumnDef markUnique() {
        this.unique = true;
        return this;
    }
    
    /**
     * インデックス指定
     * @return 自分自身
     */
    ColumnDef markIndexed() {
        this.indexed = true;
        return this;
    }

    /**
     * プライマリキー指定
     * @return 自分自身
     */
    ColumnDef markPrimaryKey() {
        this.primaryKey = true;
        return this;
    }

    /*
     * (非 Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal definitions always hash alike.
        int result = 17;
        result = 31 * result + this.name.hashCode(); 
        result = 31 * result + this.type.hashCode();
        return result;                       
    }

    /*
     * (非 Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        switch (this.type) {
            case INT:
                // The INT and REAL tags are padded so that every tag, TEXT and UNKN included,
                // takes five characters before the name.
                return "INT  " + this.name;
            case REAL:
                return "REAL " + this.name;
            case TEXT:
                return "TEXT " + this.name;
            default:
                return "UNKN " + this.name;
        }
    }

    /**
     * コピーコンストラクタ 
     * @param other コピー元
     */
    ColumnDef(ColumnDef other) {
        // Copies every field, flags included, so later mark calls on the copy do not touch the
        // original.
        this.type = other.getType();
        this.name = other.getName();
        this.primaryKey = other.isPrimaryKey();
        this.unique = other.isUnique();
        this.indexed = other.isIndexed();
    }
}
