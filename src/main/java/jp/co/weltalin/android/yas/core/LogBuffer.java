/*
 * In-memory first-in, first-out queue of payload JSON strings, each wrapped in a LogEntry with
 * state 0, the current time and a random id. Every method synchronizes on the instance, so adding
 * from one thread and draining from another do not interleave.
 */
package jp.co.weltalin.android.yas.core;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Random;

/**
 * ログデータ（ペイロードJSON）を一時的に保存するバッファ。<BR>
 * 内部はDequeでキューの操作をする。
 */
class LogBuffer {

    private Deque<LogEntry> buffer = new ArrayDeque<>();

    /**
     * バッファ内のデータを全て取得する。スレッドセーフ。
     *
     * @return バッファ内のリスト
     */
    synchronized List<LogEntry> drainBuffer() {
        // Polling exactly the size read under the lock empties the queue in insertion order; when
        // nothing is buffered, an empty list is returned.
        List<LogEntry> tmp = new ArrayList<>();
        int size = buffer.size();
        for (int i = 0; i < size; i++) {
            tmp.add(buffer.poll());
        }
        return tmp;

    }

    /**
     * 新しいデータをバッファする。
     *
     * @param buffers JSON文字列のリスト
     * @return バッファに挿入されたID。自動生成IDではなくランダムに割り振ったIDなので注意。
     */
    synchronized List<Long> bufferLogs(List<String> buffers) {
        List<Long> ids = new ArrayList<>();
        int bufferSize = buffers.size();
        for (int i = 0; i < bufferSize; i++) {
            Long createdDate = Long.valueOf(System.currentTimeMillis());
            // The id is random, not a sequence, so its value says nothing about insertion order;
            // the returned id list follows the order of the input strings.
            Long id = Long.valueOf(new Random().nextLong());
            LogEntry entry = new LogEntry(buffers.get(i), 0, createdDate.longValue());
            entry.setId(id.longValue());
            buffer.add(entry);
            ids.add(id);
        }

        if (ids.size() == 0) {
            List<Long> noIds = new ArrayList<>();
            return noIds;
        }
        return ids;
    }

    /**
     * バッファが空かどうか。
     *
     * @return 空ならtrue
     */
    synchronized boolean isBufferEmpty() {
        return buffer.isEmpty();
    }

}
