/*
 * Loads one fixed native library through System.loadLibrary and records success, turning an
 * UnsatisfiedLinkError into a LibraryNotFoundException. The flag is set only after the load
 * returns, so a failed attempt leaves isLoaded false and a caller may try again.
 */
package jp.co.weltalin.android.velvovik.wakeup;

import jp.co.weltalin.android.velvovik.LibraryNotFoundException;
import jp.co.weltalin.android.velvovik.NativeLibraryLoader;

/**
 * ネイティブライブラリをロードするクラス。
 *
 */
public class WULibraryLoader implements NativeLibraryLoader {

    /**
     * ロードするライブラリ名
     */
    private final String libraryName;

    /**
     * ライブラリがロードされたかのフラグ
     */
    private boolean loaded = false;

    WULibraryLoader() {
        this.libraryName = "velvovik-wakeup-5.1.1";
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public void loadLibrary() throws LibraryNotFoundException {
        try {
            System.loadLibrary(libraryName);
            loaded = true;
        } catch (final UnsatisfiedLinkError e) {
            throw new LibraryNotFoundException(e);
        }
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
