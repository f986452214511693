/*
 * Deletes and looks up rows of the SpeedParameter table through the shared
 * SpeedParameterDatabaseHelper and turns a matching row into a SpeedParameter. Exceptions are
 * caught and logged, so callers see a failed lookup only as a null result.
 */
package jp.co.lorrara.networkreachability.throughput.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.lorrara.networkreachability.utils.DebugLog;

/**
 * 速度測定パラメータテーブル用Dao
 *
 */
public class SpeedParameterDao {
    /**
     * Lazily created shared instance; the class keeps no other state.
     */
    public static SpeedParameterDao instance;

    /**
     * シングルトンパターン
     *
     * <pre>
     * 生成したインスタンスを返す
     * </pre>
     *
     * @return 生成したインスタンス
     */
    public static SpeedParameterDao getInstance() {
        if (instance == null) {
            instance = new SpeedParameterDao();
        }

        return instance;
    }

    /**
     * パラメータテーブルの削除
     *
     * @param context コンテキスト
     * @param countryCode 国コード
     */
    public void deleteByCountryCode(Context context, String countryCode) {
        try {
            SpeedParameterDatabaseHelper helper = SpeedParameterDatabaseHelper.getInstance(context);
            SQLiteDatabase db = helper.getWritableDatabase();
            // Removes the country's row; zero matches is not treated as an error.
            long insertRow = db.delete("SpeedParameter", "countryCode= ?", new String[] { countryCode });
            if (insertRow == -1) {
                DebugLog.debug("SpeedParameterDao", "Error. failed to deleteByCountryCode Database.");
            }
        } catch (Exception e) {
            // The caller is not told about the failure.
            DebugLog.error("SpeedParameterDao", e.getMessage());
        }
    }

    /**
     * 国コードから速度測定パラメータテーブルを取得
     *
     * @param context コンテキスト
     * @param countryCode 国コード
     */
    public SpeedParameter findByCountryCode(Context context, String countryCode) {
        List<SpeedParameter> list = new ArrayList<SpeedParameter>();

        Cursor cursor = null;
        try {
            SpeedParameterDatabaseHelper helper = SpeedParameterDatabaseHelper.getInstance(context);
            //SpeedParameterテーブルから国コードに該当するレコードを取得
            SQLiteDatabase db = helper.getReadableDatabase();
            // No sort order is given; because countryCode is the primary key, at most one row can
            // match.
            cursor = db.query("SpeedParameter", SpeedParameter.COLUMNS, "countryCode= ?", new String[] { countryCode }, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(new SpeedParameter(cursor));
                }
            }
        } catch (Exception e) {
            // A failed query is logged and then falls through to the null return.
            DebugLog.error("SpeedParameterDao", e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // Returns the single matching row, or null when nothing matched or the query failed.
        return list.size() > 0 ? list.get(0) : null;
    }
}
