/*
 * Reads a whole file into a UTF-8 string, returning null when File.length reports 0, which also
 * covers a missing file.
 */
package jp.co.weltalin.android.apps.navi.utility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class FileUtils2 {
    public static String readTextFile(String path) throws IOException {
        File file = new File(path);
        if (file.length() == 0) {
            return null;
        }
        // The buffer is sized from the file length cast to int, filled by one read call.
        byte[] tmpBuf = new byte[((int) file.length())];
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
        bis.read(tmpBuf);
        bis.close();
        return new String(tmpBuf, "utf-8");
    }
}
