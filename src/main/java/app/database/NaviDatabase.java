package app.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import app.navi.history.NaviController;
import app.keystore.LocalKeyStore;
import jp.co.weltalin.android.apps.navi.NaviApplication;
import jp.co.weltalin.android.apps.navi.model.HistoryLocation;
import jp.co.weltalin.android.apps.navi.model.MyRouteDataModel;
import jp.co.weltalin.android.apps.navi.ui.brandIconConfig.BrandIcon;

/**
 * ナビのデータベース
 * 
 */
public class NaviDatabase {
    
    private DbOpenHelper helper = null;
    private LocalKeyStore dataStore;

    /**
     * コンストラクタ
     * @param context コンテクスト
     */
    public NaviDatabase(final Context context) {
        // Opens navi.db at schema version 38. AddressStore and BrandIconStore return recreate
        // statements for an upgrade from below 39 to 39 or more.
        helper = new DbOpenHelper(this, context, "navi.db", 38);
        // keystore 取得
        dataStore = ((NaviApplication) context.getApplicationContext()).getComponent();
    }
    
    /**
     * 住所履歴で保存
     * @param addr 住所
     * @return 保存できたらtrue
     */
    public boolean saveAddress(final AreaPair addr) {
        // Stores are created per call and not kept; each one works through this instance.
        return (new AddressStore(this)).save(addr);
    }
    
    /**
     * ポイントを保存
     * @param pt ポイント
     * @return 保存できたらtrue
     */
    public boolean savePoint(final KeywordHistoryItem pt) {
        return (new KeywordSelectHistoryMigration(this)).insert(pt);
    }
    
    /**
     * 住所をクリア
     * @return テーブルが有効ならtrue
     */
    public boolean clearAddress() {
        return (new AddressStore(this)).clear();
    }
    
    /**
     * ポイントをクリア
     * @return 成功したらtrue
     */
    public boolean clearPoint() {
        return (new KeywordSelectHistoryMigration(this)).clear();
    }
    
    /**
     * 立ち寄りの有無判定
     * @return 立ち寄りが登録されている場合 true
     */
    public boolean hasVia() {
        return new NotificationTable(this).hasNotifications();
    }
    
    /**
     * ポイントを更新
     * @param pt ポイント
     * @return 成功したらtrue
     */
    public boolean removePoint(final KeywordHistoryItem pt) {
        return (new KeywordSelectHistoryMigration(this)).update(pt);
    }
    
    /**
     * ブランドアイコンの件数取得
     * <ul>
     *  <li>1件以上のエントリがある=>件数</li>
     *  <li>0件 => 0</li>
     *  <li>テーブルが無い => 0</li>
     * </ul>
     * 
     * @return 件数
     */
    public int countBrandIcons() {
        return (new BrandIconStore(this)).countRows();
    }
    
    /**
     * テーブル一覧を取得する。
     * 
     * @return テーブル一覧
     */
    Collection<Migration> getTables() {
        // One instance per Migration table. A table class not listed here is left out of whatever
        // iterates this collection.
        ArrayList<Migration> list = new ArrayList<Migration>();
        list.add(new KeywordSelectHistoryMigration(this));
        list.add(new GenreSelectHistoryMigration(this));
        list.add(new AddressStore(this));
        list.add(new NotificationTable(this));
        list.add(new DriveLogGroupMigration(this));
        list.add(new BrandIconStore(this));
        list.add(new DebugLogMigration(this));
        list.add(new DestinationHistoryMigration(this));
        list.add(new MyRouteTable(this));
        return list;
    }
    
    /**
     * 住所の読み込み
     * @return アドレス
     */
    public AreaPair loadAddress() {
        return (new AddressStore(this)).load();
    }

    /**
     * ポイントの読み込み
     * @param num 読み込み数
     * @return ポイント
     */
    public List<KeywordHistoryItem> loadPoints(final int num) {
        return (new KeywordSelectHistoryMigration(this)).queryRecent(num);
    }

    /**
     * via地の読み込み
     * @param via via地
     * @return via地
     */
    public List<NotificationEntry> loadVias(final int via) {
        return (new NotificationTable(this)).queryEntries(via);
    }

    /**
     * 読み込み専用
     * @return 読み込み専用
     */
    public SqlDatabase getReadableDb() {
        return new SqlDatabase(helper.getReadableDatabase());
    }

    /**
     * 書き込み専用
     * @return 書き込み専用
     */
    public SqlDatabase getWritableDb() {
        return new SqlDatabase(helper.getWritableDatabase());
    }
    
    /**
     * ブランドアイコンの保存
     * @param brandIcons ブランドアイコン
     * @return 保存できたらtrue
     */
    public boolean saveBrandIcons(List<BrandIcon> brandIcons) {
        return (new BrandIconStore(this)).addBrandIcons(brandIcons);
    }
    
    /**
     * 固定済みブランドIDリストを取得
     * @return IDリスト
     */
    public List<Long> getPinnedBrandIcons() {
        return (new BrandIconStore(this)).getPinnedIds();
    }
    
    /**
     * 固定済み以外のブランドIDリストを取得
     * @return IDリスト
     */
    public List<Long> getSelectedBrandIcons() {
        return (new BrandIconStore(this)).getVisibleIds();
    }
    
    /**
     * お気に入り新へ移行
     * @param context Context
     */
    public void dropDestinationHistory(Context context) {
        try {
            DestinationHistoryMigration dhm = new DestinationHistoryMigration(this);
            // Copies at most 20 destinations into the destination history and reverses them first, so they are
            // added in the opposite order to the query's.
            List<HistoryLocation> list = dhm.queryDestinations(20, dataStore);
            	
            Collections.reverse(list);
            NaviController controller = new NaviController(context.getApplicationContext());

            for (HistoryLocation entry : list) {
                controller.addDestination(entry);
            }

            // The table is dropped only after every favorite has been added. An SQLException from
            // any step is swallowed, and if it happens before the drop the table stays in place.
            SQLiteDatabase db = this.helper.getWritableDatabase();
            if (db != null) {
                db.execSQL("drop table if exists destination_history_secure;");
                db.close();
            }
        } catch (SQLException e) {
        }
    }
    
    /**
     * マイルート新へ移行
     * @param context Context
     */
    public void dropRouteHistory(Context context) {
        try {
            MyRouteTable mrt = new MyRouteTable(this);
            // Same steps as dropDestinationHistory, for up to 20 routes.
            List<MyRouteDataModel> list = mrt.queryRoutes(20, dataStore);
            	
            Collections.reverse(list);
            NaviController controller = new NaviController(context.getApplicationContext());
            
            for (MyRouteDataModel entry : list) {
                controller.addMyRoute(entry);
            }
            
            SQLiteDatabase db = this.helper.getWritableDatabase();
            if (db != null) {
                db.execSQL("drop table if exists " + MyRouteTable.TABLE_NAME + ";");
                db.close();
            }
        } catch (SQLException e) {
        }
    }
    
    /**
     * 最後の住所保存を読み込む
      * @return 履歴(保存していなければnull)
     */
    public AreaPair loadLatestAddress() {
        // Unlike loadAddress, this removes the row it returns, so a second call yields the next
        // older entry or null.
        List<AreaPair> addresses = (new AddressStore(this)).loadAll();
        if (addresses != null && addresses.size() > 0) {
            return addresses.get(0);
        } else {
            return null;
        }
    }

    /**
     * ブランドアイコン保存状態を変更
     * @param selectedCodes 選択済みブランドID
     * @param unSelectedCodes 未選択ブランドID
     * @param likedCodes 固定済みブランドID
     * @return 成功したらtrue
     */
    public boolean saveBrandIconStates(List<Long> selectedCodes, List<Long> unSelectedCodes, List<Long> likedCodes) {
        BrandIconStore iconStore = new BrandIconStore(this);
        // Runs selected, hidden and pinned in that order and stops at the first false. Each call
        // returns false only when the table is missing.
        return (iconStore.setSelected(selectedCodes)) && iconStore.setHidden(unSelectedCodes) && iconStore.setPinned(likedCodes);
    }

    /**
     * 保持するブランドアイコン一覧と渡されたブランドアイコン一覧の同期をとる
     * @param newBrandIcons リスト
     * @return 同期成功可否
     */
    public boolean syncBrandIcons(List<BrandIcon> newBrandIcons) {
        BrandIconStore iconStore = new BrandIconStore(this);
        return iconStore.syncBrandIcons(newBrandIcons);
    }
}
