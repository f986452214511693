/*
 * Static helpers for map data: directory paths set up by init(Context), a fixed download location
 * and mesh number, file names derived from a download path, the current time in seconds and
 * recursive deletion. The path getters return empty strings until init has run, so init has to
 * come first.
 */
package jp.co.garmeno.palocctrl;

import android.content.Context;

import java.io.File;

public class PALocUtil {

    public static final String MAP_DL_PATH = "http://203.0.113.1:81/sefs/cgi-bin/pamapdata.cgi?type=000D0013&code=";
    public static final String MAP_DATA_PATH_L1 = "/000D0013";
    public static final String MAP_DATA_PATH = "MapData";
    public static final String MAP_VER_FILE = "MapVerFile";

    public static final int FLS_MM_STD_MESH1 = 851987;

    private static String mapDataRootPath_ = "";
    private static String mapDataPath_ = "";

    /**
     * Returns the root directory path itself; MAP_VER_FILE is not appended here.
     */
    public static String getMapVerFilePath() {
        return mapDataRootPath_;
    }

    public static String getMapDownloadURL() {
        return MAP_DL_PATH;
    }

    public static String getMapDataPath() {
        return mapDataPath_;
    }

    public static String getMapDataPathL1() {
        String mapDataPathL1_ = getMapDataPath()
                + MAP_DATA_PATH_L1;
        return mapDataPathL1_;
    }

    public static int getL1Mesh() {
        return FLS_MM_STD_MESH1;
    }

    public static String getMapDataPathPlist() {
        String mapDataPathPlist_ = getMapDataPath()
                + "/MapData.plist";
        return mapDataPathPlist_;
    }

    /**
     * Takes the last path segment, upper-cases it, keeps at most its last 8 characters and appends
     * 00.STD; the segment map12345678.bin gives 5678.BIN00.STD, and shorter names are kept whole.
     */
    public static String createMapDataFilenameByUrl( String url ) {
        if (null == url) {
            return null;
        }
        String fileName;
        try {
            File file = new File(url);

            fileName = file.getName();
        }
        catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
        fileName = fileName.toUpperCase();
        fileName = fileName.substring(Math.max(0, fileName.length() - 8));

        fileName = fileName + "00.STD";

        return fileName;
    }

    public static double getTimeIntervalSince1970() {

        // Milliseconds divided by 1000 with the fraction kept, so 1500 ms gives 1.5.
        double ocurrenceTime = System.currentTimeMillis(); // (ミリ秒)

        // (秒) （ミリ秒を1/1000）
        ocurrenceTime = ocurrenceTime / 1000.0;

        return ocurrenceTime;
    }

    protected static void init(Context context) {
        try {
            // The private app directory named MapData holds the data in a further MapData
            // subfolder; if this fails, both paths keep their earlier values.
            mapDataRootPath_ = context.getDir(MAP_DATA_PATH, Context.MODE_PRIVATE).getAbsolutePath();
            mapDataPath_ = mapDataRootPath_ + "/"
                    + MAP_DATA_PATH;
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
     }

    // ディレクトリ・ファイルを削除する
    public static void remove(File file) {
        // Files are deleted directly and directories depth first, children before the directory
        // itself; a directory whose listing returns null is left in place.
        if (null == file) {
            return;
        }
        if (!file.exists()) {
            return;
        }
        if (file.isFile()) {
            file.delete();
        }
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles == null) {
                return;
            }
            for (int i = 0; i < childFiles.length; i++) {
                if ( childFiles[i] != null ) {
                    remove(childFiles[i]);
                }
            }
            file.delete();
        }
    }
}
