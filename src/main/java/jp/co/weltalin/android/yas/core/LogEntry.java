/*
 * One buffered log row: the payload JSON string, its process state (0 pending and 1 in progress,
 * as LogManager uses them), its creation time in milliseconds, and an id that stays 0 until setId
 * is called.
 */
package jp.co.weltalin.android.yas.core;

class LogEntry {

    private long id;
    private String log;
    private int processState;
    private long createdDate;

    LogEntry(String log, int state, long createdDate) {
        this.log = log;
        this.processState = state;
        this.createdDate = createdDate;
    }

    long getCreatedDate() {
        return createdDate;
    }

    void setId(long id) {
        this.id = id;
    }

    long getId() {
        return this.id;
    }

    String getLog() {
        return log;
    }

    int getProcessState() {
        return processState;
    }

    @Override
    public String toString() {
        return "id = " + id + ", log = " + log + ", mProcessState = " + processState + ", mCreatedDate = " +
                createdDate;
    }

}
