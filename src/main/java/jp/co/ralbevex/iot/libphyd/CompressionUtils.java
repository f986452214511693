/*
 * Compresses and decompresses gzip data held in memory, gzips one file into another, and packs a
 * list of files into a tar archive. Each method copies data through a fixed-size buffer until a
 * read returns zero or less, so none needs the input length in advance. The methods are static,
 * share no state and can be called in any order.
 */
package jp.co.ralbevex.iot.libphyd;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

/**
 * Gzip helpers for byte arrays and files, plus tar packing. gunzip and the file variants report
 * I/O failures as SdkException with LIB_INTERNAL_ERROR.
 */
class CompressionUtils {

	public static byte[] gunzip(byte[] bytes) throws SdkException {
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        // The starting capacity is twice the compressed size, so a 1000-byte input starts with
        // 2000 bytes, and the stream grows past that when the data inflates further.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(bytes.length * 2);
        try (GZIPInputStream gi = new GZIPInputStream(bais)) {
            byte[] buf = new byte[4096];
            do {
                final int read = gi.read(buf);
                // A read of -1 marks the end of the decompressed data and ends the loop.
                if (read <= 0) {
                    break;
                }
                baos.write(buf, 0, read);
            } while (true);
        } catch (IOException e) {
            // Damaged or non-gzip input is reported to the caller rather than returned as data
            throw new SdkException(ErrorCode2.LIB_INTERNAL_ERROR, e);
        }
        final byte[] array = baos.toByteArray();
        // toByteArray returns a copy, so clearing the buffer afterwards leaves the returned array
        // intact.
        baos.reset();
        return array;
	}

	public static byte[] gzip(byte[] bytes) {
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        // The starting capacity is one fifth of the input, so 1000 bytes start at 200; inputs
        // under 5 bytes start at 0 and the buffer grows as output arrives.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(bytes.length / 5);
        try (GZIPOutputStream go = new GZIPOutputStream(baos)) {
            byte[] buf = new byte[4096];
            do {
                final int read = bais.read(buf);
                if (read <= 0) {
                    break;
                }
                go.write(buf, 0, read);
            } while (true);
        } catch (IOException e) {
            // On error, whatever was compressed so far is returned
        }
        // Read only after the gzip stream is closed so the trailer is included
        final byte[] array = baos.toByteArray();
        baos.reset();
        return array;
	}

	public static void gzipFile(String inputFilePath, String outputFilePath) throws SdkException {
        // Resources close in reverse order, so the input file closes first and the gzip stream
        // closes last, which writes the gzip trailer into the output file.
        try (GZIPOutputStream gos = new GZIPOutputStream(new FileOutputStream(outputFilePath));
             FileInputStream fis = new FileInputStream(inputFilePath)) {
            // The buffer holds 4048 bytes per read; the value sets only the chunk size, not the
            // output.
            int size = 4048;
            byte[] buf = new byte[size];
            do {
                int read = fis.read(buf);
                if (read <= 0) {
                    break;
                }
                gos.write(buf, 0, read);
            } while (true);
        } catch (IOException e) {
            throw new SdkException(ErrorCode2.LIB_INTERNAL_ERROR, e);
        }
	}

	/**
	 * Each path becomes one entry named only by its last path component, so two paths ending in
	 * the same file name give two entries with the same name.
	 */
	public static void tarFiles(ArrayList<String> pathList, String outputFilePath) throws SdkException {
        try (FileOutputStream fos = new FileOutputStream(outputFilePath);
             TarArchiveOutputStream out = new TarArchiveOutputStream(fos)){
            for (String file : pathList) {
                File inputFile = new File(file);
                // The entry takes its size from the file at this point, and the bytes written
                // before closeArchiveEntry must match that size or the tar stream raises an
                // IOException.
                TarArchiveEntry entry = new TarArchiveEntry(inputFile, inputFile.getName());
                out.putArchiveEntry(entry);
                try (FileInputStream fin = new FileInputStream(inputFile)) {
                    int size = 4048;
                    byte[] buf = new byte[size];
                    do {
                        int read = fin.read(buf);
                        if (read <= 0) {
                            break;
                        }
                        out.write(buf, 0, read);
                    } while (true);
                }
                // Each entry must be closed after its data and before the next putArchiveEntry.
                out.closeArchiveEntry();
            }
        } catch (final FileNotFoundException e) {
            throw new SdkException(ErrorCode2.LIB_INTERNAL_ERROR, e);
        } catch (final IOException e) {
            throw new SdkException(ErrorCode2.LIB_INTERNAL_ERROR, e);
        }
	}
}
