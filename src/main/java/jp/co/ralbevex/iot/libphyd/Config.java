/*
 * Wraps a native configuration handle held in the JNI library loaded when the class initializes.
 * create builds the handle from an environment code and client certificate and key. The other
 * methods pass the stored pointer into native calls. release frees the handle, sets the pointer to
 * 0 and empties the settings map, so it should be called last.
 */
package jp.co.ralbevex.iot.libphyd;

import java.util.HashMap;
import java.util.Map;

import jp.co.ralbevex.iot.libphyd.KeyUtils.EncryptKeyPair;

public class Config {
    static {
        // Loaded once per class load; if the library is missing, class initialization fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("phydsdk-core-jni");
    }

    public static Config create(EnvType env, byte[] clientCert, byte[] clientKey){
        // The returned pointer is stored as is; a zero result is not rejected here.
        long ptr = Config.fromNative(env.getValue(), clientCert, clientKey);
        Config instance = new Config();
        instance.nativePtr = ptr;
        return instance;
    }

    public void release(){
        // The zero check plus resetting to 0 keep a second release from deleting the native
        // instance twice.
        if (this.nativePtr != 0){
            deleteNativeInstance(this.nativePtr);
            this.nativePtr = 0;
        }
        this.settings.clear();
    }

    /**
     * Returns the live map, not a copy, so caller changes affect this config.
     */
    public HashMap<String, Object> getSettings() {
        return this.settings;
    }

    public EncryptKeyPair<String, String> deriveKeyAndIv(String uid){
        // getBytes uses the platform default charset; a null uid throws NullPointerException.
        byte[] bytes = uid.getBytes();
        String[] strings = this.getKeyAndIVNative(this.nativePtr, bytes);
        // Expects at least two native results: index 0 becomes the key and index 1 the IV.
        return new EncryptKeyPair<String, String>(strings[0], strings[1]);
    }
    public long getLastError(){
        return getLastErrorNative(this.nativePtr);
    }
    long getNativePtr() {
        return nativePtr;
    }

    private long nativePtr;
    private HashMap<String, Object> settings = new HashMap<String, Object>();

    private static native long fromNative(int envValue, byte[] clientCert, byte[] clientKey);
    private static native long asDefaultNative();
    private native String[] getVersionNative(long nativePtr);
    private native String[] getKeyAndIVNative(long nativePtr, byte[] uid);
    private native void deleteNativeInstance(long nativePtr);
    private native long getLastErrorNative(long nativePtr);


    public Map<VersionType, String> getVersions(){
        HashMap<VersionType, String> res = new HashMap<VersionType, String>();
        String[] versions = this.getVersionNative(this.nativePtr);
        // Positions 0, 1 and 2 of the native array map to SDK, drive detector and risk factor.
        res.put(VersionType.SDK, versions[0]);
        res.put(VersionType.DRIVE_DETECTOR, versions[1]);
        res.put(VersionType.RISK_FACTOR, versions[2]);
        return res;
    }
}
