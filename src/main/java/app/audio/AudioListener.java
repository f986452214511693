/*
 * Receives recording events: start, each data buffer with its size, stop, errors.
 */
package app.audio;

import java.nio.ByteBuffer;

public interface AudioListener {
    public void onStart();
    public void onData(ByteBuffer data, int dataSize);
    public void onStop();
    public void onError(Throwable error);
}
