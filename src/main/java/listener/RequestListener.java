package listener;

/**
 * Told by http.HttpRequestExecutor just before a request goes out and just after its response
 * has been read.
 */
public interface RequestListener {
    void beforeRequest();

    void afterRequest();
}
