/*
 * Backs up selected entries of three SharedPreferences files and writes them back on restore.
 * onCreate opens the files. onBackup has buildBackupStream read each key into one map, serialize
 * it as JSON behind a 2-byte length prefix, and send it as a single entity under BACKUP_KEY.
 * onRestore finds that entity, drops the prefix, parses the JSON with Gson and hands the map to
 * restorePreferences, which writes each field through writePreference. The key lists in
 * buildBackupStream and restorePreferences are matched by hand, so a key added to one needs adding
 * to the other.
 */
package jp.co.weltalin.android.apps.navi

import android.annotation.SuppressLint
import android.app.backup.BackupAgent
import android.app.backup.BackupDataInput
import android.app.backup.BackupDataOutput
import android.content.SharedPreferences
import android.os.ParcelFileDescriptor
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.IOException
import java.nio.charset.StandardCharsets
import jp.co.weltalin.android.apps.navi.utility.DebugLog
import org.json.JSONObject

/**
 * SharedPreferences のバックアップ・リストアを行う。
 */
class CarnaviBackupAgent : BackupAgent() {
    /**
     * Set in onCreate and dereferenced with !! on both the backup and the restore path, so neither
     * path may run before onCreate.
     */
    private var guidancePrefs: SharedPreferences? = null
    private var driveScoreHistoryPrefs: SharedPreferences? = null
    private var basicConfigPrefs: SharedPreferences? = null

    /**
     * プリファレンスの値を map に読み込む。
     * valueType: 0 = String, 1 = Int (既定値 0), 2 = Int (既定値 -1)
     */
    private fun readPreferenceIntoMap(
        map: MutableMap<String, Any>, preferences: SharedPreferences,
        key: String, valueType: Int
    ): Map<String, Any> {
        // Fills the caller's map in place and also returns it; a valueType outside 0..2 adds
        // nothing, so that key is then absent from the backup.
        when (valueType) {
            // A missing key is stored as an empty string; getString is typed nullable in Kotlin,
            // hence the cast to Any.
            0 -> map[key] = preferences.getString(key, "") as Any
            1 -> map[key] = preferences.getInt(key, 0)
            2 -> map[key] = preferences.getInt(key, -1)
            else -> {}
        }
        return map
    }

    /**
     * バックアップするデータをバッファに入れる。
     * @return SharedPreferencesの内容をまとめたストリーム。
     */
    private fun buildBackupStream(): ByteArrayOutputStream {
        // HashMap keeps no key order, so the JSON field order can vary; restore looks each field
        // up by name, so the order does not matter.
        val map: MutableMap<String, Any> = HashMap()

        // 保険情報登録
        readPreferenceIntoMap(
            map,
            guidancePrefs!!,
            "backup_insurance_drive_data",
            0
        )
        readPreferenceIntoMap(
            map,
            guidancePrefs!!,
            "route_guide_drive_distance_total",
            1
        )
        // Cb進捗情報登録
        readPreferenceIntoMap(
            map,
            guidancePrefs!!,
            "progress_repeat_count",
            1
        )
        readPreferenceIntoMap(
            map,
            guidancePrefs!!,
            "progress_nice_count",
            1
        )
        // Cb運転記録
        readPreferenceIntoMap(
            map,
            guidancePrefs!!,
            "driving_log",
            1
        )
        // Cb資格状態情報
        readPreferenceIntoMap(
            map,
            guidancePrefs!!,
            "repeat",
            1
        )
        readPreferenceIntoMap(
            map,
            guidancePrefs!!,
            "last_drive_week_of_year",
            1
        )
        readPreferenceIntoMap(
            map,
            guidancePrefs!!,
            "tourer",
            1
        )
        readPreferenceIntoMap(
            map,
            guidancePrefs!!,
            "good_driver",
            1
        )
        readPreferenceIntoMap(
            map,
            guidancePrefs!!,
            "score_king",
            1
        )
        readPreferenceIntoMap(
            map,
            guidancePrefs!!,
            "pro_driver",
            1
        )
        readPreferenceIntoMap(
            map,
            guidancePrefs!!,
            "continuous",
            1
        )
        readPreferenceIntoMap(
            map,
            guidancePrefs!!,
            "share",
            1
        )
        readPreferenceIntoMap(
            map,
            guidancePrefs!!,
            "search",
            1
        )

        // The whole drive_score_history value is one string, so it travels as a single JSON string
        // field.
        readPreferenceIntoMap(
            map,
            driveScoreHistoryPrefs!!,
            "drive_score_history",
            0
        )

        readPreferenceIntoMap(
            map,
            basicConfigPrefs!!,
            "user_stage",
            1
        )
        // Type 2 stores an unset score as -1 rather than 0: a drive_score never written backs up
        // as -1, returns from Gson as -1.0 and is restored as -1.
        readPreferenceIntoMap(
            map,
            basicConfigPrefs!!,
            "drive_score",
            2
        )
        readPreferenceIntoMap(
            map,
            basicConfigPrefs!!,
            "before_drive_score",
            2
        )
        readPreferenceIntoMap(
            map,
            basicConfigPrefs!!,
            "cornering_score",
            2
        )
        readPreferenceIntoMap(
            map,
            basicConfigPrefs!!,
            "handling_score",
            2
        )
        readPreferenceIntoMap(
            map,
            basicConfigPrefs!!,
            "acceleration_score",
            2
        )
        readPreferenceIntoMap(
            map,
            basicConfigPrefs!!,
            "deceleration_score",
            2
        )
        readPreferenceIntoMap(
            map,
            basicConfigPrefs!!,
            "drive_insurance_score",
            2
        )
        //CB RANK管理用
        readPreferenceIntoMap(
            map,
            basicConfigPrefs!!,
            "cb_rank",
            1
        )
        // The map holds only String and Int values, so the JSON has only string and number fields;
        // Gson reads those numbers back as Double.
        val json = JSONObject(map)
        val buf = ByteArrayOutputStream()
        val outWrapper = DataOutputStream(buf)
        try {
            // A 2-byte length prefix, as writeUTF writes it, and then the text in UTF-8. Past 65535
            // bytes the prefix keeps only the length's low 16 bits; onRestore reads to the end.
            val bytes = json.toString().toByteArray(StandardCharsets.UTF_8)
            outWrapper.writeShort(bytes.size)
            outWrapper.write(bytes)
        } catch (e: IOException) {
            // DataOutputStream declares IOException, but writes into a ByteArrayOutputStream do
            // not fail in practice; the catch only logs.
            DebugLog.logException(e)
        }
        // Holds 2 + n bytes for n bytes of JSON text, e.g. 302 bytes for a 300-byte JSON.
        return buf
    }

    /**
     * プリファレンスへデータを設定する。
     * valueType が 0 のとき String、それ以外は Int として設定する。
     */
    @SuppressLint("CommitPrefEdits")
    private fun writePreference(
        map: Map<String, Any?>,
        preferences: SharedPreferences,
        fieldName: String,
        valueType: Int,
    ) {
        // Each call opens its own editor and applies it, so every field is a separate write; apply
        // updates the in-memory values at once and writes to disk asynchronously.
        val editor = preferences.edit()
        // Only 0 selects the String path; every other valueType takes the Int path.
        if (valueType == 0) {
            // 保険走行データはバックアップ用キーから読み込む
            if ("insurance_drive_data" == fieldName) {
                // Backup reads backup_insurance_drive_data from guidance, while restore writes
                // that value to insurance_drive_data in the same file, so it lands under a
                // different key than the one it was read from.
                editor.putString(fieldName, map["backup_insurance_drive_data"].toString())
            } else {
                editor.putString(fieldName, map[fieldName].toString())
            }
        } else if (map[fieldName] != null) {
            // With Any as the target type Gson parses JSON numbers into Double, hence the cast;
            // toInt truncates, e.g. 12.0 becomes 12.
            val value = map[fieldName] as Double
            editor.putInt(fieldName, value.toInt())
        }
        editor.apply()
    }

    /**
     * 読み込んだデータをSharedPreferencesへ設定する。
     */
    private fun restorePreferences(map: Map<String, Any?>) {
        // 保険情報登録
        writePreference(
            map,
            guidancePrefs!!,
            "insurance_drive_data",
            0
        )
        writePreference(
            map,
            guidancePrefs!!,
            "route_guide_drive_distance_total",
            1
        )
        // Cb進捗情報登録
        writePreference(
            map,
            guidancePrefs!!,
            "progress_repeat_count",
            1
        )
        writePreference(
            map,
            guidancePrefs!!,
            "progress_nice_count",
            1
        )
        // Cb運転記録
        writePreference(
            map,
            guidancePrefs!!,
            "driving_log",
            1
        )
        // Cb資格状態情報
        writePreference(
            map,
            guidancePrefs!!,
            "repeat",
            1
        )
        writePreference(
            map,
            guidancePrefs!!,
            "last_drive_week_of_year",
            1
        )
        writePreference(
            map,
            guidancePrefs!!,
            "tourer",
            1
        )
        writePreference(
            map,
            guidancePrefs!!,
            "good_driver",
            1
        )
        writePreference(
            map,
            guidancePrefs!!,
            "score_king",
            1
        )
        writePreference(
            map,
            guidancePrefs!!,
            "pro_driver",
            1
        )
        writePreference(
            map,
            guidancePrefs!!,
            "continuous",
            1
        )
        writePreference(
            map,
            guidancePrefs!!,
            "share",
            1
        )
        writePreference(
            map,
            guidancePrefs!!,
            "search",
            1
        )

        writePreference(
            map,
            driveScoreHistoryPrefs!!,
            "drive_score_history",
            0
        )

        writePreference(
            map,
            basicConfigPrefs!!,
            "user_stage",
            1
        )

        // The score fields were backed up with type 2; passing 1 here gives the same Int handling,
        // since writePreference only tests for 0.
        writePreference(
            map,
            basicConfigPrefs!!,
            "drive_score",
            1
        )
        writePreference(
            map,
            basicConfigPrefs!!,
            "before_drive_score",
            1
        )
        writePreference(
            map,
            basicConfigPrefs!!,
            "cornering_score",
            1
        )
        writePreference(
            map,
            basicConfigPrefs!!,
            "handling_score",
            1
        )
        writePreference(
            map,
            basicConfigPrefs!!,
            "acceleration_score",
            1
        )
        writePreference(
            map,
            basicConfigPrefs!!,
            "deceleration_score",
            1
        )
        writePreference(
            map,
            basicConfigPrefs!!,
            "drive_insurance_score",
            1
        )
        //CB RANK管理用
        writePreference(
            map,
            basicConfigPrefs!!,
            "cb_rank",
            1
        )
    }

    @Throws(IOException::class)
    override fun onBackup(
        oldState: ParcelFileDescriptor,
        data: BackupDataOutput,
        newState: ParcelFileDescriptor
    ) {
        // The whole backup is one entity whose size is the full buffer, length prefix included.
        val buf = buildBackupStream()
        val bufArray = buf.toByteArray()
        val len = bufArray.size
        // The header announces the exact byte count that writeEntityData then writes.
        data.writeEntityHeader(BACKUP_KEY, len)
        data.writeEntityData(bufArray, len)
    }

    override fun onCreate() {
        // getSharedPreferences creates a file whose name matches no existing one, so a wrong name
        // would back up every key with its default.
        guidancePrefs = applicationContext.getSharedPreferences(
            "guidance",
            MODE_PRIVATE
        )
        driveScoreHistoryPrefs = applicationContext.getSharedPreferences(
            "drive_score_history", MODE_PRIVATE)
        basicConfigPrefs = applicationContext.getSharedPreferences(
            "basic_config", MODE_PRIVATE)
        super.onCreate()
    }

    @Throws(IOException::class)
    override fun onRestore(data: BackupDataInput, appVersionCode: Int, newState: ParcelFileDescriptor) {
        while (data.readNextHeader()) {
            val key = data.key
            if (BACKUP_KEY == key) {
                // dataSize covers the prefix plus the JSON text, e.g. 302 bytes for 300 bytes of
                // JSON.
                val buf = ByteArray(data.dataSize)
                data.readEntityData(buf, 0, data.dataSize)
                // The bytes are decoded as standard UTF-8, as onBackup writes them. This matches an
                // older writeUTF backup's modified UTF-8 except for NUL and supplementary characters.
                if (buf.size < 2) continue

                // 先頭の2バイトの長さを取り除く
                val jsonCache = String(buf, 2, buf.size - 2, StandardCharsets.UTF_8)
                // HashMapTypeToken carries the full generic type through erasure, so Gson returns
                // a HashMap of String keys to Double and String values.
                val buffJson = Gson().fromJson<HashMap<String, Any>>(
                    jsonCache,
                    HashMapTypeToken().type
                )
                // Writes the fields back into the three files opened in onCreate, in
                // restorePreferences order.
                restorePreferences(buffJson)
            } else {
                // Entities under any other key are discarded unread.
                data.skipEntityData()
            }
        }
    }

    // Gson でリストアするためのトークン
    internal class HashMapTypeToken : TypeToken<HashMap<String, Any>>()

    /**
     * BACKUP_KEY names the one entity both sides share; data stored under any other key is skipped
     * on restore.
     */
    companion object {
        // バックアップデータ用キー
        private const val BACKUP_KEY = "myprefs"
    }
}
