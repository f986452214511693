package app.emg.auth;

/**
 * Receives the steps of an {@link ApiRequestTask} on the main thread. Written from its callers (the
 * favourites list, the POI detail's keep button and the voice search of saved spots).
 */
public interface ApiCallback {
    /** Before the request is sent. */
    void onPreExecute();

    /** The request finished: its status, body and the error, if any. */
    void onPostExecute(ApiResponse response);

    /** Progress of the request, 0 to 100. */
    void onProgress(int progress);

    /** The task was cancelled before it finished. */
    void onCancelled();
}
