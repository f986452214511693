/*
 * Holds a native result handle; loading the JNI library in the static block must happen first.
 * Data getters forward the handle and a ResultDataType value.
 */
package jp.co.ralbevex.iot.libphyd;

public class ProcessResult {
    private long nativeHandle = 0;

    static {
        System.loadLibrary("phydsdk-core-jni");
    }

    public ProcessResult(long handle) {
        this.nativeHandle = handle;
    }

    private native int getTypesNative(long nativeHandle);

    private native String getDataOfNative(long nativeHandle, int type);

    private native byte[] getDataOfBinaryNative(long nativeHandle, int type);

    private native void deleteNativeInstance(long nativeHandle);

    /**
     * A zeroed handle marks the instance as freed, so repeated release calls are harmless.
     */
    public void release() {
        if (nativeHandle != 0) {
            deleteNativeInstance(nativeHandle);
            nativeHandle = 0;
        }
    }

    public String getData(ResultDataType dataType) {
        return getDataOfNative(nativeHandle, dataType.getValue());
    }

    public byte[] getBinaryData(ResultDataType dataType) {
        return getDataOfBinaryNative(nativeHandle, dataType.getValue());
    }

    public int getTypes() {
        return getTypesNative(nativeHandle);
    }
}
