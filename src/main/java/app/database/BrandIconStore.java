/*
 * Keeps a display state for each brand icon code, 0 hidden, 1 selected or 2 pinned, in a
 * two-column table driven by BaseTable with the code column as key and the show column as flag.
 * setSelected, setHidden and setPinned build one record per ID carrying that flag value and pass
 * the batch to BaseTable's primary-set, primary-clear and secondary-set calls. The readers fetch
 * every row and filter by flag through FlaggedId. syncBrandIcons rebuilds the table from a given
 * icon list, carrying over stored rows whose code matches and adding fresh rows for new codes. The
 * writers return false and the readers return empty results when the BaseTable field is null.
 */
package app.database;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.apps.navi.database.DatabaseDatumType;
import jp.co.weltalin.android.apps.navi.ui.brandIconConfig.BrandIcon;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;

/**
 * ブランドIconの選択状態を保持するテーブル
 * BaseTableを使い、選択・固定・非表示の状態を取り扱う
 * 
 */
public class BrandIconStore implements Migration {
    
    // テーブル
    private BaseTable table = null;
    
    // テーブル定義
    private final ColumnDef codeColumn; // ブランドID
    private final ColumnDef showColumn; // 0:非表示 1:選択 2:固定
    private final TableSchema schema;
    
    BrandIconStore(NaviDatabase dbHelper) {
        codeColumn = new ColumnDef(DatabaseDatumType.INT, "code").markPrimaryKey();
        showColumn = new ColumnDef(DatabaseDatumType.INT, "show");
        schema = new TableSchema("brand_icon_show", codeColumn, showColumn);
        this.table = new BaseTable(dbHelper, schema, codeColumn.getName(), showColumn.getName(), -1);
    }

    @Override
    public List<String> getCreateStatements() {
        return schema.getCreateStatements();
    }
    
    @Override
    public List<String> getUpgradeStatements(int oldVersion, int newVersion) {
        // The table is recreated only when upgrading across version 39.
        if (oldVersion < 39 && newVersion >= 39) {
            return schema.getRecreateStatements();
        }
        return null;
    }
    
    /**
     * 選択済みのブランドIconを設定する。
     * @param likedIds 選択済みブランドID
     * @return 成功可否
     */
    public boolean setSelected(List<Long> likedIds) {
        if (this.table != null) {
            List<Record> recordList = new ArrayList<Record>();
            // Each ID becomes a record with flag 1; an empty list still reaches setPrimaryFlag and
            // the method returns true.
            for (long id : likedIds) {
                recordList.add(this.toRow(new FlaggedId(id, 1L)));
            }
            this.table.setPrimaryFlag(recordList);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 内部のレコードを外部のフラグへ変換する。
     * @param record 内側のレコード
     * @return 外部のフラグ
     */
    public FlaggedId toFlagged(final Record record) {
        return new FlaggedId(
                record.getLongByColumn(this.codeColumn),
                record.getLongByColumn(this.showColumn));
    }

    /**
     * 外部のフラグを内部のレコードへ変換する。
     * @param flaggedId フラグアイテム
     * @return 内部レコード
     */
    public Record toRow(final FlaggedId flaggedId) {
        Record row = new Record(schema);
        row.putLong(codeColumn, flaggedId.getRowId());
        row.putLong(showColumn, flaggedId.getFlag());
        return row;
    }
    
    /**
     * 固定済み以外のブランドIDを全件取得する。
     * @return IDリスト
     */
    public List<Long> getVisibleIds() {
        List<Long> idList = new ArrayList<Long>();
        if (this.table != null) {
            List<Record> records = this.table.queryAll();
            FlaggedId flagId;
            for (Record r : records) {
                flagId = toFlagged(r);
                // 固定済みの場合は除去
                if (!flagId.isSelected() || flagId.isPinned()) continue;
                idList.add(flagId.getRowId());
            }
        }
        return idList;
    }
    
    /**
     * 現在のレコード数を返す。
     * 
     * @return カウント数（テーブルが無い場合 => 0)
     */
    public int countRows() {
        int cnt = 0;
        if (this.table != null) {
            // The count is taken by loading every row rather than by a count query.
            List <Record> records = this.table.queryAll();
            cnt = records.size();
        }
        return cnt;
    }

    /**
     * 固定されたIDのみ取り出す
     * 
     * @return List<Long>
     *      <ul>
     *          <li>IDが存在する場合は、そのIDリスト</li>
     *          <li>テーブルが無いもしくは存在しない場合は空のリストを返す</li>
     *      </ul>
     */
    public List<Long> getPinnedIds() {
        List<Long> idList = new ArrayList<Long>();
        if (this.table != null) {
            List<Record> records = this.table.queryAll();
            FlaggedId flagId;
            for (Record r : records) {
                flagId = toFlagged(r);
                // Only flag 2 rows are collected; hidden and selected rows are left out.
                if (flagId.isPinned()) {
                    idList.add(flagId.getRowId());
                }
            }
        }
        return idList;
    }

    /**
     * ブランドIconの固定をセットする。
     * @param likedIds 固定済みブランドID
     * @return 成功可否
     */
    public boolean setPinned(List<Long> likedIds) {
        if (this.table != null) {
            List<Record> recordList = new ArrayList<Record>();
            for (long id : likedIds) {
                // Pinned IDs get flag 2 and go through setSecondaryFlag rather than the
                // primary-flag calls used for selected and hidden IDs.
                recordList.add(this.toRow(new FlaggedId(id, 2L)));
            }
            this.table.setSecondaryFlag(recordList);
            return true;
        } else {
            return false;
        }
    }

    /**
     * db登録用
     * List<BrandIcon>からRecordへ変換する
     * @param brandIcons 一覧
     */
    private void insertBrandIcons(List<BrandIcon> brandIcons) {
        // This loop does not check the table field; addBrandIcons checks it before calling. Only
        // the code is put into each record, the show column is left unset, and codes that are not
        // decimal longs are skipped without notice.
        for (BrandIcon icon : brandIcons) {
            Record record = new Record(schema);
            try {
                record.putLong(codeColumn, Long.parseLong(icon.getCode()));
                this.table.update(record, true);
            } catch (NumberFormatException e) {
                // ignore
            }
        }
    }
    
    /**
     * ブランドアイコン一覧を追加する。
     * @param brandIcons ブランドアイコン一覧
     * @return 成功可否
     */
    public boolean addBrandIcons(List<BrandIcon> brandIcons) {
        if(this.table != null) {
            insertBrandIcons(brandIcons);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 非表示に変更する
     * @param hiddenIds 非表示に設定するブランドID
     * @return boolean 成功可否
     */
    public boolean setHidden(List<Long> hiddenIds) {
        if (this.table != null) {
            List<Record> recordList = new ArrayList<Record>();
            for (long id : hiddenIds) {
                // Hidden IDs get flag 0 and are handed to clearPrimaryFlag.
                recordList.add(this.toRow(new FlaggedId(id, 0L)));
            }
            this.table.clearPrimaryFlag(recordList);
            return true;
        } else {
            return false;    
        }
    }

    /**
     * 保持したブランドアイコン一覧を、渡されたブランドアイコン一覧と同じにする
     * @param existingBrandIcons 既存リスト
     * @return 成功失敗
     */
    public boolean syncBrandIcons(List<BrandIcon> existingBrandIcons) {
        boolean localFlag = false;
        Record localTmpRecord = null;
        if (this.table == null) return false;
        // 1. 保持してたIDが存在するか調べる
        // 2-1. ある場合はそのレコードを指定してupdate()
        // 2-2. ない場合はそのブランドIDで新規にupdate()
        List<Record> localCodeRecords = this.table.queryAll();
        // 一度全部削除して、再設定する
        this.table.clear();
        // The stored rows were read before the clear, so matching uses that snapshot; any stored
        // code that is not in the given list is not written back and so disappears from the table.
        for (BrandIcon eIcon : existingBrandIcons) {
            // 1
            localFlag = false;
            for(Record localRecord : localCodeRecords) {
                String existingCode = eIcon.getCode();
                // Codes are matched as strings against the decimal form of the stored long, so an
                // icon code "007" does not match a stored 7; it then takes the new-row path, where
                // parseLong gives 7 and a row with no show value is written, dropping the old
                // flag.
                String localCode =  Long.toString(localRecord.getLongByColumn(this.codeColumn));
                if (existingCode.equals(localCode)) {
                    localFlag = true;
                    localTmpRecord = localRecord;
                    break;
                }
            }
            
            // On a match the stored record, flag included, is written back so the icon keeps its
            // hidden, selected or pinned state.
            if (localFlag) {
                // 2-1.
                this.table.update(localTmpRecord, false);
            } else {
                // 2-2.
                Record record = new Record(schema);
                try {
                    record.putLong(codeColumn, Long.parseLong(eIcon.getCode()));
                    this.table.update(record, true);
                } catch (NumberFormatException e) {
                    // A code that does not parse as a long is skipped and the remaining icons
                    // are still written.
                    DebugLog.clearLog();
                }
            }
        }
        // Returns true whenever the table exists, even if some codes were skipped.
        return true;
    }
}
