/*
 * Cancellation handle returned by AjaxRequests. Each constructor sets one of the three
 * package-private task fields, and cancel forwards to the one that is set.
 */
package ajax;

import android.os.AsyncTask;

/**
 * JsonTask、BitmapTask、BytesTaskのいずれかを保持し、キャンセルを仲介する
 */
public class AjaxTask {
    BytesTask bytesTask;

    JsonTask jsonTask;

    BitmapTask bitmapTask;

    AjaxTask(BytesTask bytesTask) {
        this.bytesTask = bytesTask;
    }

    AjaxTask(JsonTask jsonTask) {
        this.jsonTask = jsonTask;
    }

    AjaxTask(BitmapTask bitmapTask) {
        this.bitmapTask = bitmapTask;
    }

    /**
     * @param mayInterruptIfRunning
     *
     * @return AsyncTask#cancel()の戻り値をそのまま返す。タスクがなければfalse
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Checked in the order json, bitmap, bytes; a handle with no task set returns false.
        if (jsonTask != null) {
            return jsonTask.cancel(mayInterruptIfRunning);
        } else if (bitmapTask != null) {
            return bitmapTask.cancel(mayInterruptIfRunning);
        } else if (bytesTask != null) {
            return bytesTask.cancel(mayInterruptIfRunning);
        }
        return false;
    }
}
