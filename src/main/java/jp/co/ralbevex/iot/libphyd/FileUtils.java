/*
 * Wraps java.io.File and Android's StatFs for creating and deleting files and directories,
 * checking free space and access, listing UUID-named entries, and reading or writing whole files.
 * ensureWritableWithSpace chains createDirectories, getAvailableSpaceKb and checkDirectoriesAccess
 * into one precondition check that throws SdkException. writeBytesToFile similarly creates parent
 * directories through getParentPath before opening its stream. The only shared state is the
 * minFreeKb floor used by the space check.
 */
package jp.co.ralbevex.iot.libphyd;

import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

class FileUtils {

	/**
	 * Free space must reach this many KB whatever size is requested, so asking for 5 KB with 8 KB
	 * free still fails because 8 < 10.
	 */
	private static int minFreeKb = 10;

	/**
	 * Creates a directory
	 *
	 * @param path directory path
	 * @return true if succeeded, otherwise returns false;
	 */
	public static boolean createDirectory(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			// mkdir creates only the last path component, so this returns false when the parent is
			// missing; createDirectories uses mkdirs for that case.
			return dir.mkdir();
		} else {
			return true;
		}
	}

	public static boolean createParentDirectories(String path) {
		// For "a/b/c.txt" this creates "a/b"; for a path with no slash getParentPath returns the
		// path unchanged, so a directory with that name is created.
		return createDirectories(getParentPath(path));
	}

	/**
	 * Creates directories
	 *
	 * @param path directory path
	 * @return true if succeeded, otherwise returns false;
	 */
	public static boolean createDirectories(String path) {
		File dir = new File(FileUtils.addTrailingSlash(path));
		if (!dir.exists()) {
			return dir.mkdirs();
		} else {
			return true;
		}
	}

	/**
	 * Deletes a file with specific path.
	 *
	 * @param path is a file path to delete.
	 * @return true it succeeded, otherwise returns false.
	 */
	public static boolean deleteFile(String path) {
		File file = new File(path);
		if (!file.exists()) {
			// No file exists, so we consider deleting succeeded.
			return true;
		} else if (file.isFile()) {
			return file.delete();
		} else {
			// Path is not a file (maybe a directory).
			return false;
		}
	}

	public static void deleteRecursively(File target) {
		if (target.isDirectory()) {
			// listFiles returns null when target cannot be listed, and then only target itself is
			// tried.
			File[] children = target.listFiles();
			if (children != null) {
				for (File child : children) {
					// Children go first because File.delete removes a directory only when it is
					// empty.
					deleteRecursively(child);
				}
			}
		}
		Logger.debug("deleting " + target.getAbsolutePath());
		// The result of delete is not checked, so the caller gets no signal when an entry remains.
		target.delete();
	}

	public static boolean isRegularFile(String path) {
		File file = new File(path);
        return file.exists() && file.isFile();
	}

	/**
	 * Checks if specific path is writable and have sufficient space. If not throws an exception.
	 *
	 * @param sizeKb Required size as kilo bytes
	 * @param path   directory path
	 */
	static void ensureWritableWithSpace(int sizeKb, String path) throws SdkException {

		// The checks run in order: non-empty path, directory creation, free space, then a probe
		// write.
		if (TextUtils.isEmpty(path)) {
			throw new SdkException(ErrorCode2.NOT_EXIST_FILE);
		}
		if (!createDirectories(path)) {
			throw new SdkException(ErrorCode2.FILE_ACCESS_ERROR);
		}
		int freeKbSize = getAvailableSpaceKb(path);
		// getAvailableSpaceKb returns -1 when StatFs rejects the path, which is below minFreeKb,
		// so that case also ends in FILE_ACCESS_ERROR.
		if (freeKbSize < sizeKb || freeKbSize < minFreeKb) {
			throw new SdkException(ErrorCode2.FILE_ACCESS_ERROR);
		}
		// An empty base path leaves rootPath as "", so the probe file is created directly inside
		// path.
		ErrorCode2 result = checkDirectoriesAccess("", new String[]{path});
		if (result != ErrorCode2.NO_ERROR) {
			throw new SdkException(result);
		}
	}

	/**
	 * Probes each directory by creating, checking and deleting a file named dummy.txt, returning
	 * at the first failure. If a dummy.txt already exists, createNewFile leaves it in place and
	 * the final delete removes it.
	 */
	public static ErrorCode2 checkDirectoriesAccess(String basePath, String[] extraPaths) {
		try {
			String rootPath = "";
			if (!TextUtils.isEmpty(basePath)) {
				rootPath = basePath + "/";
			}
			// A null or empty list is treated as a failure rather than passing with nothing
			// checked.
			if ((extraPaths == null) || (extraPaths.length <= 0)) {
				return ErrorCode2.FILE_ACCESS_ERROR;
			}
			for (String path : extraPaths) {
				path = addTrailingSlash(path);
				String filePath = rootPath + path + "dummy.txt";
				File mFile = new File(filePath);
				mFile.createNewFile();
				if (!mFile.canWrite()) {
					return ErrorCode2.FILE_ACCESS_ERROR;
				}
				if (!mFile.canRead()) {
					return ErrorCode2.FILE_ACCESS_ERROR;
				}
				if (!mFile.delete()) {
					return ErrorCode2.FILE_ACCESS_ERROR;
				}
			}
		} catch (SecurityException e) {
			return ErrorCode2.FILE_ACCESS_ERROR;
		} catch (NullPointerException e) {
			return ErrorCode2.FILE_ACCESS_ERROR;
		} catch (IOException e) {
			return ErrorCode2.FILE_ACCESS_ERROR;
		}
		return ErrorCode2.NO_ERROR;
	}

	/**
	 * "dir" becomes "dir/" and "dir/" is unchanged; a null argument throws NullPointerException.
	 */
	public static String addTrailingSlash(String inStr) {
		if (!inStr.endsWith("/")) {
			inStr += "/";
		}
		return inStr;
	}

	/**
	 * Returns the UUIDs of regular files named "<uuid>.zip", with the oldest modification time
	 * first.
	 */
	public static UUID[] listZipFileIds(String directoryPath) {
		File[] files = new File(directoryPath).listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if (!pathname.isFile()) {
					return false;
				}
				String name = pathname.getName();
				if (!name.endsWith(".zip")) {
					return false;
				}
				try {
					// split takes a regular expression in which "." matches any character; UUID
					// text never contains "zip", so the first piece is the whole UUID part.
					String[] splitedFilename = name.split(".zip");
					if (splitedFilename.length < 1) {
						return false;
					}
					// The parse only validates the name, and IllegalArgumentException rejects the
					// file.
					UUID.fromString(splitedFilename[0]);
					return true;
				} catch (IllegalArgumentException e) {
					return false;
				}
			}
		});

		if (files != null) {
			List<File> fileList = Arrays.asList(files);
			// Arrays.asList is backed by files, so this sorts the array in place. The comparator
			// returns -1, 0 or 1 instead of subtracting two long timestamps.
			Collections.sort(fileList, new Comparator<File>() {
				@Override
				public int compare(File lhs, File rhs) {
					if (lhs.lastModified() < rhs.lastModified()) { return -1; }
					return lhs.lastModified() > rhs.lastModified() ? 1 : 0;
				}
			});
			files = fileList.toArray(new File[fileList.size()]);
		}

		if (files == null || files.length <= 0) {
			return new UUID[0];
		}

		UUID[] result = new UUID[files.length];
		int index = 0;
		for (File file : files) {
			String filename = file.getName();
			// This uses the same split as the filter, so every accepted file parses here without
			// error.
			String splited = filename.split(".zip")[0];
			result[index] = UUID.fromString(splited);
			index++;
		}

		return result;
	}

	/**
	 * Returns UUIDs of subdirectories whose names parse as UUIDs, in whatever order listFiles
	 * gives, which File does not define.
	 */
	public static UUID[] listDirectoryIds(String path) {
		File[] files = new File(path).listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {

				if (!pathname.isDirectory()) {
					return false;
				}

				String name = pathname.getName();
				try {
					UUID.fromString(name);
				} catch (IllegalArgumentException e) {
					return false;
				}
				return true;
			}
		});

		if (files == null || files.length <= 0) {
			return new UUID[0];
		}

		UUID[] result = new UUID[files.length];
		int index = 0;
		for (File file : files) {
			String filename = file.getName();
			result[index] = UUID.fromString(filename);
			index++;
		}

		return result;
	}

	/**
	 * Returns available size of file directory in KB. Returns -1 if some exception occurred.
	 *
	 * @param path directory path
	 */
	public static int getAvailableSpaceKb(String path) {
		try {
			StatFs stat = new StatFs(path);
            // The long product is divided before the cast, so 1000 blocks of 4096 bytes give
            // 4096000 / 1024 = 4000 KB.
            return (int) (stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / 1024);
		} catch (IllegalArgumentException ex) {
			return -1;
		}
	}

	public static byte[] readFileBytes(String filePath) throws SdkException {
		if (filePath == null) {
			throw new SdkException(ErrorCode2.PARAMETER_ERROR);
		}
		if (!FileUtils.isRegularFile(filePath)) {
			throw new SdkException(ErrorCode2.NOT_EXIST_FILE);
		}
		byte[] out;
		try {
			// The array is sized from the file length at this moment.
			out = new byte[(int) (new File(filePath).length())];
			try (FileInputStream fin = new FileInputStream(filePath)) {
				int offset = 0;
				int count;
				// read may return fewer bytes than asked, so offset advances until the array is
				// full or read returns -1.
				while (offset < out.length && (count = fin.read(out, offset, out.length - offset)) > 0) {
					offset += count;
				}
			}
		} catch (FileNotFoundException e) {
			throw new SdkException(ErrorCode2.NOT_EXIST_FILE);
		} catch (IOException e) {
			throw new SdkException(ErrorCode2.FILE_ACCESS_ERROR);
		}
		return out;
	}

	/**
	 * Returns true for a missing path and false for a directory or a failed delete.
	 */
	public static boolean deleteFileIfExists(String path) {
		File file = new File(path);
		if (!file.exists()) {
			// The file is already deleted.
			return true;
		}
		if (!file.isFile()) {
			return false;
		}
		boolean isSucceeded = file.delete();
		if (isSucceeded) {
			return true;
		} else {
			return false;
		}
	}

	public static String getParentPath(String path) {
		// "a/b/c" gives "a/b", "/c" gives "" and "c" is returned unchanged.
		int index = path.lastIndexOf("/");
		if (index >= 0) {
			return path.substring(0, index);
		} else {
			return path;
		}
	}

	public static void writeStringToFile(String path, String str) throws SdkException {
		writeStringToFileMode(path, str, false);
	}

	public static void writeStringToFileMode(String path, String str, boolean isAppendMode) throws SdkException {
		// getBytes uses the platform default charset, which is UTF-8 on Android.
		writeBytesToFile(path, str.getBytes(), isAppendMode);
	}

	public static void writeBytesToFile(String filePath, byte[] bytes, boolean isAppendMode) throws SdkException {
		if (filePath == null || bytes == null) {
			throw new SdkException(ErrorCode2.PARAMETER_ERROR);
		}
		Logger.debug("writeToFile: filePath=" + filePath);
		// FileOutputStream does not create missing directories, so the parents are made first.
		if (!FileUtils.createParentDirectories(filePath)) {
			Logger.info("writeToFile: failed to create dirs...");
			throw new SdkException(ErrorCode2.FILE_ACCESS_ERROR);
		}
		// Append mode adds to the end of an existing file, and otherwise the file is truncated.
		try (FileOutputStream fout = new FileOutputStream(filePath, isAppendMode)) {
			fout.write(bytes);
		} catch (FileNotFoundException e) {
			throw new SdkException(ErrorCode2.FILE_ACCESS_ERROR);
		} catch (IOException e) {
			throw new SdkException(ErrorCode2.FILE_ACCESS_ERROR);
		}
	}
}
