/*
 * Sends one HTTP request described by an HttpRequest2 and keeps the opened connection in the
 * public field, so connect must succeed before readResponse is called. connect returns false and
 * leaves the field null on a malformed URL or any IOException. readResponse then drains the
 * response body into a UTF-8 string.
 */
package jp.co.lorrara.networkreachability.throughput.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * Base on {@link HttpURLConnection}
 */
public final class HttpClient {
    
    /**
     * Set by each connect call; null after a failed one.
     */
    public HttpURLConnection connection = null;
    
    /**
     * Returns null if the body stream cannot be opened or closed. Read errors partway through are
     * swallowed, so a partial body may be returned.
     */
    public String readResponse() {
        final InputStream is;
        try {
            is = connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            final byte[] buffer = new byte[256];
            int length;
            // Loops until read returns -1; zero-length reads write nothing.
            while ((length = is.read(buffer)) >= 0) {
                if (length > 0) {
                    baos.write(buffer, 0, length);
                }
            }
        } catch (Exception e) {
            // ignore
        }
        
        String content = null;
        try {
            try {
                content = baos.toString("UTF-8");
            } catch (UnsupportedEncodingException e) {
                // ignore
            }
            is.close();
        } catch (IOException e) {
            return null;
        }
        return content;
    }
    
    public boolean connect(final HttpRequest2 request) {
        
        // A malformed URL leaves url null, which skips the whole request and makes connect return
        // false.
        URL url = null;
        try {
            url = new URL(request.url);
        } catch (MalformedURLException e) {
            // ignore
        }
        
        HttpURLConnection connection = null;
        OutputStream os = null;
        
        if (url != null) {
            try {
                connection = (HttpURLConnection) url.openConnection();
                connection.setUseCaches(false);
                // Redirects are not followed, so a 3xx response reaches the caller as is.
                connection.setInstanceFollowRedirects(false);
                // The request's timeouts in milliseconds; 0 means no timeout.
                connection.setConnectTimeout(request.connectionTimeout);
                connection.setReadTimeout(request.readTimeout);
                
                // method, doInput, doOutput
                if (request.isGet) {
                    connection.setRequestMethod("GET");
                    connection.setDoOutput(false);
                }
                // The HttpRequest2 constructor makes exactly one of isGet and isPost true.
                if (request.isPost) {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                }
                
                // header
                final Map<String, String> headers = request.headers;
                if (headers != null) {
                    for (final String key : headers.keySet()) {
                        connection.setRequestProperty(key, request.headers.get(key));
                    }
                }
                
                // connect
                connection.connect();
                
                // body
                if (request.isPost) {
                    // The body is written only after connect(). A POST with a null body still
                    // opens, flushes and closes the stream, sending an empty body.
                    os = connection.getOutputStream();
                    if (request.body != null) {
                        os.write(request.body);
                    }
                    os.flush();
                    os.close();
                }
                
            } catch (IOException e) {
                // ignore
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException ignored) {
                        // ignore
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
                connection = null;
            }
        }
        
        this.connection = connection;
        return this.connection != null;
    }
}
