/*
 * Holds a handle to a native wakeup object and forwards each call to a JNI method together with
 * that handle. The constructor first asks LibraryLoaderRegistry's loader to load the native
 * library if it reports not loaded, and calls jniCreate only when that succeeds; otherwise, or
 * when jniCreate returns 0, the handle stays 0 and an error is logged. Every public method checks
 * the handle first and, when it is 0, returns without calling native code: -32768 in most cases,
 * false from isWakeUpRunning, null from getResult and 0 from destroy. destroy clears the handle
 * before freeing it, so later calls take that same path.
 */
package jp.co.weltalin.android.velvovik.wakeup;

import android.util.Log;

import java.nio.ByteBuffer;

import jp.co.weltalin.android.velvovik.LibraryNotFoundException;
import jp.co.weltalin.android.velvovik.LibraryLoaderRegistry;

/**
 * ウェイクアップのJNIのラッパークラス。
 */
class WUWrap {
    /**
     * Native handle from jniCreate; 0 means there is no usable object and is the value isValid
     * tests.
     */
    private long _objPtr = 0;

    public WUWrap() {
        boolean exec = true;
        // The registry is asked for its loader twice; a load failure is swallowed here and only
        // shows up later as an invalid handle.
        if (!LibraryLoaderRegistry.getLoader().isLoaded()) {
            try {
                LibraryLoaderRegistry.getLoader().loadLibrary();
            } catch(LibraryNotFoundException e) {
                exec = false;
            }
        }
        if (exec) {
            this._objPtr = this.createNative();
            if (!this.isValid()) {
                Log.e("VELVOVIK:WUWrap:", "error: invalid wakeup");
            }
        } else {
            this._objPtr = 0;
            Log.e("VELVOVIK:WUWrap:", "error: failed in creating of wakeup");
        }
    }

    private long createNative() {
        return jniCreate();
    }

    private boolean isValid() {
        return this._objPtr != 0;
    }

    public final int init(String modelPath, String vocPath, String dicPath) {
        if (!this.isValid()) {
            return -32768;
        }

        return jniInit(this._objPtr, modelPath, vocPath, dicPath);
    }

    public final int getBufferSize() {
        if (!this.isValid()) {
            return -32768;
        }

        return jniGetBufferSize(this._objPtr);
    }

    /**
     * Two overloads: this one passes _forClose to the two-argument native stop, while the other
     * calls the one-argument native form.
     */
    public int stopAsync(final boolean _forClose) {
        if (!this.isValid()) {
            return -32768;
        }
        return jniWakeupStopAsync(this._objPtr, _forClose);
    }

    public final int getState() {
        if (!this.isValid()) {
            return -32768;
        }

        return jniGetState(this._objPtr);
    }

    public final int getStateError() {
        if (!this.isValid()) {
            return -32768;
        }

        return jniGetStateError(this._objPtr);
    }

    public final boolean isWakeUpRunning() {
        if (!this.isValid()) {
            return false;
        }

        return jniIsRunning(this._objPtr);
    }

    public final int resetData() {
        if (!this.isValid()) {
            return -32768;
        }

        return jniResetData(this._objPtr);
    }

    public int stopAsync() {
        if (!this.isValid()) {
            return -32768;
        }

        return jniWakeupStopAsync(this._objPtr);
    }

    public final int destroy() {
        if (!this.isValid()) {
            return 0;
        }

        // The handle is copied and zeroed before the native call, so a second destroy returns 0
        // and does not pass the same handle again, even if jniDestroy reports an error.
        final long ptr = this._objPtr;
        this._objPtr = 0;
        return jniDestroy(ptr);
    }

    public final int setWakeUpParam(final String key, final String value) {
        if (!this.isValid()) {
            return -32768;
        }

        return jniSetWakeUpParam(this._objPtr, key, value);
    }

    public final YJVOWakeUpResult getResult() {
        if (!this.isValid()) {
            // Callers must handle null, which is returned when there is no native object.
            return null;
        }

        return jniGetResult(this._objPtr);
    }

    public int startAsync(final boolean _displayName) {
        if (!this.isValid()) {
            return -32768;
        }

        return jniWakeupStartAsync(this._objPtr, _displayName);
    }

    public final int setApplicationData(final String source, final String destination) {
        if (!this.isValid()) {
            return -32768;
        }

        return jniSetApplicationData(this._objPtr, source, destination);
    }

    public final int setBufferSize(final int size) {
        if (!this.isValid()) {
            return -32768;
        }

        return jniSetBufferSize(this._objPtr, size);
    }

    public final int setData(final ByteBuffer data, final int sampleRate, final int resolution, final int channels,
                             final int readSize, final int readSamples, final short leftDegree, final short rightDegree) {
        if (!this.isValid()) {
            return -32768;
        }

        return jniSetData(this._objPtr, data, sampleRate, resolution, channels, readSize, readSamples, leftDegree, rightDegree);
    }

    public final int getData(final ByteBuffer funnel, final int timeout) {
        if (!this.isValid()) {
            return -32768;
        }

        // On a positive byte count the buffer's limit is set to that count so readers see only the
        // returned bytes; zero or a negative code leaves the limit as it was and is returned as
        // is.
        final int bytes = jniGetData(this._objPtr, funnel, timeout);
        if (bytes > 0) {
            funnel.limit(bytes);
        }
        return bytes;
    }

    public final int setWakeUpLogger(final boolean exec) {
        if (!this.isValid()) {
            return -32768;
        }

        return jniSetWakeUpLogger(this._objPtr, exec);
    }

    public final int setParam(final int flag, final String filePath) {
        if (!this.isValid()) {
            return -32768;
        }

        return jniSetParam(this._objPtr, flag, filePath);
    }


    //
    // JNI methods.
    //
    private native long jniCreate();
    /**
     * Every native method except jniCreate takes the handle as its first argument, named funnel
     * here.
     */
    private native int jniDestroy(final long funnel);
    private native int jniInit(final long funnel, final String modelPath, final String vocPath, final String dicPath);
    private native int jniGetBufferSize(final long funnel);
    private native int jniWakeupStopAsync(final long funnel, final boolean _forClose);
    private native int jniWakeupStartAsync(final long funnel, final boolean _displayName);
    private native int jniWakeupStopAsync(final long funnel);
    private native int jniGetState(final long funnel);
    private native int jniGetStateError(final long funnel);
    private native int jniSetWakeUpParam(final long funnel, final String key, final String value);
    private native int jniSetApplicationData(final long funnel, final String source, final String destination);
    private native boolean jniIsRunning(final long funnel);
    private native int jniResetData(final long funnel);
    private native int jniSetBufferSize(final long funnel, final int size);
    private native int jniSetData(final long funnel, final ByteBuffer data, final int sampleRate, final int resolution, final int channels, final int readSize, final int readSamples, final short leftDegree, final short rightDegree);
    private native int jniGetData(final long funnel, final ByteBuffer data, final int timeout);
    private native YJVOWakeUpResult jniGetResult(final long funnel);
    private native int jniSetWakeUpLogger(final long funnel, final boolean exec);
    /**
     * The int key here receives the flag argument of setParam.
     */
    private native int jniSetParam(final long funnel, final int key, final String value);
}
