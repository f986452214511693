package jp.co.ralbevex.iot.libphyd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

class ZipUtils {

	/**
	 * Generates a ZIP file from multiple files
	 * @param fileList a list of full path name for files to be zipped. A parameter is used as entry name by
	 *                 removing path of it.
	 * @param zipPath file path for output ZIP file
	 */
	public static void zipFiles(ArrayList<String> fileList, String zipPath) throws SdkException {

        try (FileOutputStream fos = new FileOutputStream(zipPath);
             ZipArchiveOutputStream zipOs = new ZipArchiveOutputStream(fos)) {
            for (String file : fileList) {
                File inputFile = new File(file);
                long totalSize = inputFile.length();
                long totalBytesRead = 0;
                // The entry name drops the directory part of the path.
                ZipArchiveEntry entry = new ZipArchiveEntry(inputFile, inputFile.getName());
                zipOs.putArchiveEntry(entry);
                try (FileInputStream fin = new FileInputStream(inputFile)) {
                    int size = 5120;
                    byte[] buf = new byte[size];
                    // Stops at end of stream, or once exactly the length measured before opening
                    // has been copied. An empty file breaks on the first read.
                    do {
                        int bytesRead = fin.read(buf);
                        if (bytesRead <= 0) {
                            break;
                        }
                        totalBytesRead += bytesRead;
                        zipOs.write(buf, 0, bytesRead);
                    } while (totalSize != totalBytesRead);

                }
                // Each entry must be closed before the next putArchiveEntry.
                zipOs.closeArchiveEntry();
            }
        } catch (final FileNotFoundException e) {
            throw new SdkException(ErrorCode2.LIB_INTERNAL_ERROR, e);
        } catch (final IOException e) {
            throw new SdkException(ErrorCode2.LIB_INTERNAL_ERROR, e);
        }
	}
}
