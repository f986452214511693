/*
 * Builds the JSON strings for the log pipeline. buildLogJson turns one event into a payload that
 * is kept in the buffer. splitBatches groups buffered payloads by id into batches under a byte
 * limit, and buildQueryJson wraps one batch's payloads into the request body. 256000 UTF-8 bytes
 * is the limit both for a single payload and for the payloads of one batch. Failures are logged
 * and reported by returning null instead of throwing.
 */
package jp.co.weltalin.android.yas.core;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONの生成を担当するクラス。
 */
class PayloadBuilder {

    /**
     * ログのペイロードJSONを生成する。
     *
     * @return ペイロードJSON 失敗するとnull
     */
    static String buildLogJson(String tid, String path, String eventType, String metaData, Map<String, String> bpMap,
            long cqt) {
        // tid, path and event type are required; metaData and bpMap may be null.
        if (tid == null || path == null || eventType == null) {
            return null;
        }
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("tk", tid);
            dataJson.put("p", path);
            dataJson.put("d", eventType);
            JSONObject inner;
            try {
                // Example: metaData "{\"a\":1}" with cqt 5 gives data {"a":1,"cex_cqt":5}. Null or
                // non-object metaData falls back to an empty object, and cqt is then left out.
                inner = new JSONObject(metaData);
                inner.put("cex_cqt", cqt);
            } catch (JSONException | NullPointerException ex) {
                inner = new JSONObject();
            }
            if (bpMap != null) {
                for (Map.Entry<String, String> entry : bpMap.entrySet()) {
                    if (entry.getKey() == null) {
                        continue;
                    }
                    // Map entries overwrite metaData keys of the same name; with org.json, a null
                    // value removes the key instead of storing null.
                    inner.put(entry.getKey(), entry.getValue());
                }
            }
            dataJson.put("data", inner);
        } catch (JSONException e) {
            Logger.logError("送信データがJSONフォーマットではありません。このデータは送信されません。");
            Logger.logError("データ: " + metaData);
            Logger.logStackTrace(e);
            ErrorReporter.getInstance().reportError("JSON変換エラー",
                    "送信データがJSONフォーマットではありません。このデータは送信されません。", e);
            return null;
        }
        try {
            // The check measures the whole serialized payload, including the envelope fields, not
            // just the data part.
            if (dataJson.toString().getBytes("UTF-8").length > 256000) {
                Logger.logError("送信データのサイズが大きすぎます。ログの最大サイズは" + String.valueOf(256000)
                        + "バイトです。");
                return null;
            }
        } catch (UnsupportedEncodingException e) {
            Logger.logStackTrace(e);
            return null;
        }
        return dataJson.toString();
    }

    /**
     * ログ送信用のクエリを生成する。
     *
     * @return ペイロードのJSON文字列。フォーマットが不正な場合はnull
     */
    static String buildQueryJson(List<String> buffers, Map<String, Object> bpData) {
        if (buffers == null || buffers.size() == 0) {
            return null;
        }
        String query = null;
        try {
            JSONObject json = new JSONObject();
            JSONArray array = new JSONArray();
            for (String buffer : buffers) {
                // Each buffer must itself be a JSON object; a single malformed buffer makes the
                // whole query null.
                JSONObject item = new JSONObject(buffer);
                array.put(item);
            }
            json.put("r", array);
            // "bp" is added only for a non-empty map; otherwise the body is just {"r":[...]}.
            if (bpData != null && bpData.size() > 0) {
                json.put("bp", new JSONObject(bpData));
            }
            query = json.toString();
        } catch (JSONException e) {
            Logger.logError("送信クエリ生成に失敗しました。情報がJSONフォーマットではありません。このデータは送信されません。");
            Logger.logStackTrace(e);
            ErrorReporter.getInstance().reportError("JSON変換エラー",
                    "送信クエリ生成に失敗しました。情報がJSONフォーマットではありません。このデータは送信されません", e);
        }
        return query;
    }

    /**
     * ログを最大サイズごとのバッチに分割する。
     *
     * @return バッチのリスト。失敗するとnull
     */
    static List<LogBatch> splitBatches(Map<Long, String> bufferMap) {
        if (bufferMap == null) {
            return null;
        }
        List<LogBatch> batches = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        List<Long> ids = new ArrayList<>();
        List<String> buffers = new ArrayList<>();
        try {
            for (Map.Entry<Long, String> entry : bufferMap.entrySet()) {
                // Entries with a null id or an empty payload are skipped and end up in no batch.
                if (entry.getKey() == null || TextUtils.isEmpty(entry.getValue())) {
                    continue;
                }

                builder.append(entry.getValue());
                // Example with 100000-byte payloads A, B and C: after A and B, the text is 200000
                // bytes. Adding C makes 300000, so A and B close a batch, the text restarts as C
                // alone, and C ends up in the final batch. LogBatch copies the lists, so clearing
                // them here does not empty the closed batch.
                if (builder.toString().getBytes("UTF-8").length > 256000) {
                    batches.add(new LogBatch(ids, buffers));
                    ids.clear();
                    buffers.clear();
                    builder = new StringBuilder(entry.getValue());
                }
                ids.add(entry.getKey());
                buffers.add(entry.getValue());
            }
            // Adds the last batch, which is still open; the map's iteration order decides which
            // entries share a batch.
            if (ids.size() > 0 && buffers.size() > 0) {
                batches.add(new LogBatch(ids, buffers));
            }
        } catch (UnsupportedEncodingException e) {
            Logger.logStackTrace(e);
            return null;
        }
        return batches;
    }

}
