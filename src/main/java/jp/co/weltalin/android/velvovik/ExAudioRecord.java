/*
 * Wraps AudioRecord so that, while the static nativeEnabled switch is nonzero, starting, stopping,
 * reading and releasing go through a native handle, and each successful read also fetches a degree
 * value. While the switch is 0, read, startRecording and stop go straight to AudioRecord and
 * degree is -1. The switch is checked on every call, so the constructor and later calls must see
 * the same setting for the handle to be used consistently.
 */
package jp.co.weltalin.android.velvovik;

import android.media.AudioRecord;
import android.util.Log;

import java.nio.ByteBuffer;

class ExAudioRecord extends AudioRecord {
    
    /**
     * 0 means no native instance exists; it is set only in the constructor and cleared in
     * finalize.
     */
    private long nativeHandle;
    private int degree;
    /**
     * Shared by all instances and 0 by default; it must be set before construction for a handle to
     * be created.
     */
    public static int nativeEnabled;
    
    static
    {
        nativeEnabled = 0;
    }
    
    public ExAudioRecord(int audioSource, int sampleRateInHz,
                         int channelConfig, int audioFormat,
                         int bufferSizeInBytes) {
        super(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
        
        nativeHandle = 0;
        degree = -1;
        
        if (0 == nativeEnabled)
        {
            return;
        }
        
        // The native instance gets the fixed values 16000, 4 and 16, not the arguments given to
        // this constructor.
        nativeHandle = ExAudioRecord_create(nativeEnabled, 16000, 4, 16);
        
        // On failure the handle stays 0, so native-path reads return -1 and start and stop do
        // nothing.
        if (0 == nativeHandle)
        {
            Log.e("ExAudioRecord", "mHandle: error");
            return;
        }
    }
    
    public int getDegree()
    {
        return degree;
    }
    
    @Override
    protected void finalize()
    {
        // The handle is zeroed after destroy so it is not freed a second time.
        if (0 != nativeEnabled && 0 != nativeHandle)
        {
            ExAudioRecord_destroy(nativeHandle);
            nativeHandle = 0;
        }
        super.finalize();
    }
    
    @Override
    public int read(ByteBuffer audioBuffer, int sizeInBytes)
    {
        int retval;
        
        if (0 == nativeEnabled)
        {
            degree = -1;
            return super.read(audioBuffer, sizeInBytes);
        }
        
        if (0 == nativeHandle)
        {
            retval = -1;
            degree = -1;
            return retval;
        }
        
        retval = ExAudioRecord_read(nativeHandle, audioBuffer, sizeInBytes);
        
        // A zero or negative native result is reported as -1, and degree is reset so no stale
        // value remains.
        if (retval <= 0)
        {
            retval = -1;
            Log.e("ExAudioRecord", "ExAudioRecord_read: error");
            degree = -1;
            return retval;
        }
        
        // Degree changes only after a successful native read; getDegree returns -1 otherwise.
        degree = ExAudioRecord_getDegree(nativeHandle);
        
        return retval;
    }
    
    @Override
    public void release()
    {
        if (0 != nativeEnabled && 0 != nativeHandle)
        {
            ExAudioRecord_release(nativeHandle);
        }
        super.release();
    }
    
    @Override
    public void startRecording()
    {
        if (0 == nativeEnabled)
        {
            super.startRecording();
            return;
        }
        
        // With the switch on but no handle, recording does not start on either the native or the
        // AudioRecord path.
        if (0 == nativeHandle)
        {
            return;
        }
        
        ExAudioRecord_startRecording(nativeHandle);
    }
    
    @Override
    public void stop()
    {
        if (0 == nativeEnabled)
        {
            super.stop();
            return;
        }
        
        if (0 == nativeHandle)
        {
            return;
        }
        
        ExAudioRecord_stop(nativeHandle);
    }
    
    private native long ExAudioRecord_create(int nativeEnabled, int sampleRate, int channelConfig, int bitsPerSample);
    
    private native int ExAudioRecord_destroy(long handle);
    
    private native int ExAudioRecord_getDegree(long handle);
    
    private native int ExAudioRecord_read(long handle, ByteBuffer buffer, int sizeInBytes);
    
    private native int ExAudioRecord_release(long handle);
    
    private native int ExAudioRecord_startRecording(long handle);
    
    private native int ExAudioRecord_stop(long handle);
}
