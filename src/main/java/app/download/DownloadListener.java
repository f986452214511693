/*
 * Callbacks through which PackDownloader reports progress points, completion and failure.
 */
package app.download;

public interface DownloadListener {
    void onProgress(float progress);
    void onComplete();
    void onFailure();
}
