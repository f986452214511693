package jp.co.weltalin.android.yjtostts;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds one data file as bytes, read at construction from a file path or an asset name.
 */
abstract class DataResource {
    long offset = 0;
    byte[] data = null;

    DataResource(Context context, String filePath, boolean fromFile) {
        if (fromFile) {
            // fromFile true treats filePath as a filesystem path, false as a name inside the app's
            // assets.
            loadFile(filePath);
        } else {
            loadAsset(context, filePath);
        }
    }

    /**
     * Load assets.
     *
     * @param filePath    filePath
     */
    private void loadAsset(Context context, String filePath) {
        // Create a reader
        AssetManager assetManager = context.getAssets();

        // Read
        InputStream reader = null;
        try {
            // Load
            reader = assetManager.open(filePath);
            // The buffer is sized from available() and read until full. A missing asset leaves data
            // null without throwing.
            data = new byte[reader.available()];
            new DataInputStream(reader).readFully(data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

            // If you fail
            data = null;
        } finally {
            // Close
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Load file.
     *
     * @param filePath    filePath
     */
    private void loadFile(String filePath) {
        // Create a reader
        File file = new File(filePath);
        FileInputStream reader = null;

        // Read
        try {
            // Load
            reader = new FileInputStream(file);
            // A missing file leaves data at its null default; other I/O errors also set it to
            // null.
            data = new byte[(int)file.length()];
            new DataInputStream(reader).readFully(data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

            // If you fail
            data = null;
        } finally {
            // Close
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Clears the data.
     */
    public void clear() {
        // Drops the reference and resets offset.
        data = null;
        offset = 0;
    }

    DataResource(byte[] data) {
        // Keeps the caller's array as given; no copy is made.
        this.data = data;
    }
}
