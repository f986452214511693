/*
 * Stores encrypted data files for each UUID under a root directory, with one subdirectory per UUID
 * and one file name per DataType, and reads them back. initialize must run first. Until then, and
 * again after terminate, every method that calls checkInitialized throws an undeclared
 * SdkException. Reads and writes get the UUID's symmetric key from CryptoHelper, using the
 * KEY_INTERMEDIATE file path and a KeyAlias for that UUID. Series data is gzipped before
 * encryption and gunzipped after decryption. restoreAll returns BackupContainer handles that
 * decrypt on first use and cache the result.
 */
package jp.co.ralbevex.iot.libphyd;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.crypto.SecretKey;

class BackupRestoreManager {

    /**
     * Set by initialize and cleared by terminate; checkInitialized tests it together with rootDir.
     */
    private Context context;
    private String rootDir;

    /**
     * The space check runs before either field is assigned, so if it throws, context and rootDir
     * keep their previous values.
     */
    void initialize(Context context, int storeRemain, String rootDir, String btopConfigRootDir) throws SdkException {
        Logger.debug("BackupRestoreManager: initialize");
        FileUtils.ensureWritableWithSpace(storeRemain, rootDir);
        this.context = context;
        this.rootDir = rootDir;
    }

    /**
     * Afterwards checkInitialized fails, so every method that calls it throws until initialize
     * runs again.
     */
    void terminate() {
        Logger.debug("BackupRestoreManager: terminate");
        this.context = null;
        this.rootDir = null;
    }

    /**
     * Encodes with String.getBytes(), which uses the platform default charset, then stores the
     * bytes like any other payload.
     */
    void backupString(DataType dataType, UUID uuid, String text) throws SdkException {
        backup(dataType, uuid, text.getBytes());
    }

    void backup(DataType dataType, UUID uuid, byte[] data) throws SdkException {
        checkInitialized();
        Logger.debug("BackupRestoreManager: backup: dataType=" + dataType.name() + ", uuid=" + uuid + ", data=" + data.length);
        String path;
        // SERIES_SENSOR gets a millisecond timestamp suffix, so each call writes a new file such
        // as root/<uuid>/series_sensor.bin-1234. Every other type overwrites its single fixed
        // file.
        if (dataType == DataType.SERIES_SENSOR) {
            path = getFilePathWithSuffix(dataType, uuid, String.format("%d", System.currentTimeMillis()));
        } else {
            path = getFilePath(dataType, uuid);
        }
        // If deleting the existing file at the target path fails, nothing is written and
        // FILE_ACCESS_ERROR is thrown.
        if (!FileUtils.deleteFile(path)) {
            throw new SdkException(ErrorCode2.FILE_ACCESS_ERROR, new Exception("failed to delete: " + path));
        }
        // restoreData and BackupContainer.getData derive the key the same way, so data written
        // here can be read back only under the same UUID.
        String filePath = getFilePath(DataType.KEY_INTERMEDIATE, uuid);
        KeyAlias keyAlias = new KeyAlias(uuid.toString());
        SecretKey symmetricKey = CryptoHelper.getSymmetricKey(context, filePath, keyAlias);
        // Series payloads are compressed first and then encrypted; restoreData reverses this for
        // the same two types by decrypting and then gunzipping.
        if (dataType == DataType.SERIES_SENSOR || dataType == DataType.SERIES_GEO) {
            CryptoHelper.encryptToFile(path, symmetricKey, CompressionUtils.gzip(data));
        } else {
            CryptoHelper.encryptToFile(path, symmetricKey, data);
        }
    }

    byte[] restore(DataType dataType, UUID uUId) throws SdkException {
        return restoreData(dataType, uUId, true);
    }

    /**
     * Returns null when no file or more than one file matches, which happens once several
     * SERIES_SENSOR backups exist. With deleteAfterRead true the file is deleted only after decryption
     * succeeded; an exception leaves it in place.
     */
    byte[] restoreData(DataType dataType, UUID uUId, boolean deleteAfterRead) throws SdkException {
        checkInitialized();
        Logger.debug("BackupRestoreManager: restore: dataType=" + dataType.name() + ", uuid=" + uUId);
        ArrayList<BackupContainer> backupContainers = getBackupContainers(dataType, uUId);
        if (backupContainers == null || backupContainers.size() != 1) {
            return null;
        }
        BackupContainer backupContainer = backupContainers.get(0);
        String filePath = getFilePath(DataType.KEY_INTERMEDIATE, uUId);
        KeyAlias keyAlias = new KeyAlias(uUId.toString());
        SecretKey symmetricKey = CryptoHelper.getSymmetricKey(context, filePath, keyAlias);
        byte[] decryptFromFile;
        if (dataType == DataType.SERIES_SENSOR || dataType == DataType.SERIES_GEO) {
            decryptFromFile = CompressionUtils.gunzip(CryptoHelper.decryptFromFile(backupContainer.getPath(), symmetricKey));
        } else {
            decryptFromFile = CryptoHelper.decryptFromFile(backupContainer.getPath(), symmetricKey);
        }
        if (deleteAfterRead) {
            FileUtils.deleteFile(backupContainer.getPath());
        }
        return decryptFromFile;
    }

    /**
     * Nothing is decrypted or deleted here. A type with no matching file is left out of the map,
     * so an empty map means nothing is stored for the UUID.
     */
    Map<DataType, ArrayList<BackupContainer>> restoreAll(UUID uUId) throws SdkException {
        checkInitialized();
        HashMap hashMap = new HashMap();
        for (DataType dataType : DataType.values()) {
            ArrayList<BackupContainer> backupContainers = getBackupContainers(dataType, uUId);
            if (backupContainers != null && backupContainers.size() > 0) {
                hashMap.put(dataType, backupContainers);
            }
        }
        Logger.debug("BackupRestoreManager: restoreAll: size=" + hashMap.size());
        return hashMap;
    }

    /**
     * Deletes the whole root directory, covering every UUID, then asks CryptoHelper to drop the
     * aliases it considers stale.
     */
    void clearAllData() throws SdkException {
        checkInitialized();
        Logger.debug("BackupRestoreManager: clearAllData");
        FileUtils.deleteRecursively(new File(this.rootDir));
        CryptoHelper.deleteStaleAliases();
    }

    /**
     * The UUID's directory is renamed into TOBEREMOVED before being deleted. If deletion stops
     * partway, the leftovers sit under TOBEREMOVED, which clearToBeRemoved wipes, rather than
     * under the UUID's own directory. The keys are deleted last.
     */
    void clearData(UUID uUId) throws SdkException {
        checkInitialized();
        Logger.debug("BackupRestoreManager: clearData uuid=" + uUId);
        File toBeRemovedDir = new File(FileUtils.addTrailingSlash(this.rootDir) + "TOBEREMOVED");
        if (!toBeRemovedDir.exists()) {
            toBeRemovedDir.mkdir();
        }
        File dataDir = new File(FileUtils.addTrailingSlash(this.rootDir) + uUId.toString());
        File removedDataDir = new File(FileUtils.addTrailingSlash(toBeRemovedDir.getAbsolutePath()) + uUId.toString());
        // Removes any leftover from an earlier clear of the same UUID, so the rename target is
        // free.
        if (removedDataDir.exists()) {
            FileUtils.deleteRecursively(removedDataDir);
        }
        dataDir.renameTo(removedDataDir);
        FileUtils.deleteRecursively(removedDataDir);
        CryptoHelper.deleteKeys(new KeyAlias(uUId.toString()));
    }

    void clearToBeRemoved() {
        Logger.debug("BackupRestoreManager: clearToBeRemoved");
        FileUtils.deleteRecursively(new File(FileUtils.addTrailingSlash(this.rootDir) + "TOBEREMOVED"));
    }

    UUID[] getUuids() {
        checkInitialized();
        return FileUtils.listDirectoryIds(this.rootDir);
    }

    /**
     * Returns null rather than an empty array, both when the UUID directory is missing and when no
     * file name matches.
     */
    File[] getFiles(final DataType dataType, UUID uUId) {
        checkInitialized();
        Logger.debug("BackupRestoreManager: getFiles: dataType=" + dataType.name() + ", uuid=" + uUId);
        File file = new File(getDataDir(uUId));
        if (!file.isDirectory()) {
            return null;
        }
        File[] listFiles = file.listFiles(new FilenameFilter() {
            @Override // java.io.FilenameFilter
            public boolean accept(File file, String name) {
                // This is a prefix match, so every timestamped file such as series_sensor.bin-1234
                // is found along with the plain fixed name.
                return !TextUtils.isEmpty(name) && name.startsWith(dataType.getFileName());
            }
        });
        if (listFiles == null || listFiles.length == 0) {
            return null;
        }
        Logger.debug("BackupRestoreManager: getFiles: files=" + listFiles.length);
        return listFiles;
    }

     /**
      * Handle to one stored file of a UUID. The decrypted bytes are kept after the first getData
      * and dropped again by clearCache.
      */
     class BackupContainer {
        private final String dataPath;
        private byte[] cachedData;
        private final UUID uuid;

        BackupContainer(UUID uUId, String dataPath) {
            this.uuid = uUId;
            this.dataPath = dataPath;
            this.cachedData = null;
        }

        void clearCache() {
            BackupRestoreManager.this.checkInitialized();
            this.cachedData = null;
        }

        /**
         * Uses CryptoHelper.getCachedSymmetricKey and, unlike restoreData, applies no gunzip. For
         * SERIES_SENSOR and SERIES_GEO the bytes are therefore still gzip-compressed as backup
         * wrote them. The file is never deleted here.
         */
        byte[] getData() throws SdkException {
            if (this.cachedData == null) {
                BackupRestoreManager.this.checkInitialized();
                String filePath = BackupRestoreManager.this.getFilePath(DataType.KEY_INTERMEDIATE, this.uuid);
                KeyAlias keyAlias = new KeyAlias(this.uuid.toString());
                this.cachedData = CryptoHelper.decryptFromFile(this.dataPath, CryptoHelper.getCachedSymmetricKey(BackupRestoreManager.this.context, filePath, keyAlias));
            }
            return this.cachedData;
        }

        String getPath() {
            return this.dataPath;
        }
    }

    private String getDataDir(UUID uUId) {
        return FileUtils.addTrailingSlash(this.rootDir) + FileUtils.addTrailingSlash(uUId.toString());
    }

    private String getFilePath(DataType dataType, UUID uUId) {
        return getFilePathWithSuffix(dataType, uUId, null);
    }

    /**
     * A null or empty suffix gives the plain name, e.g. root/<uuid>/summary.json; otherwise the
     * suffix follows a dash.
     */
    private String getFilePathWithSuffix(DataType dataType, UUID uUId, String suffix) {
        if (!TextUtils.isEmpty(suffix)) {
            return FileUtils.addTrailingSlash(this.rootDir) + FileUtils.addTrailingSlash(uUId.toString()) + dataType.getFileName() + "-" + suffix;
        }
        return FileUtils.addTrailingSlash(this.rootDir) + FileUtils.addTrailingSlash(uUId.toString()) + dataType.getFileName();
    }

    private void checkInitialized() {
        if (this.context == null || TextUtils.isEmpty(this.rootDir)) {
            // SdkException is checked; it is thrown here without being declared
            throw sneakyThrow(new SdkException(ErrorCode2.LIB_INTERNAL_ERROR, new Exception("not initialized yet")));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Keeps only regular files and returns null when none remain, so callers must test for null,
     * not for an empty list.
     */
    private ArrayList<BackupContainer> getBackupContainers(DataType dataType, UUID uUId) {
        Logger.debug("BackupRestoreManager: getBackupContainers: dataType=" + dataType.name() + ", uuid=" + uUId);
        File[] files = getFiles(dataType, uUId);
        if (files == null || files.length == 0) {
            return null;
        }
        ArrayList<BackupContainer> arrayList = new ArrayList<>(files.length);
        for (File file : files) {
            if (file.isFile()) {
                arrayList.add(new BackupContainer(uUId, file.getAbsolutePath()));
            }
        }
        if (arrayList.size() == 0) {
            return null;
        }
        // Sorts by absolute path; for timestamp suffixes with the same digit count, this string
        // order is also the order of writing.
        Collections.sort(arrayList, new Comparator<BackupContainer>() {
            @Override
            public int compare(BackupContainer backupContainer, BackupContainer backupContainer2) {
                return backupContainer.dataPath.compareTo(backupContainer2.dataPath);
            }
        });
        Logger.debug("getBackupContainers: size=" + arrayList.size());
        Iterator<BackupContainer> it = arrayList.iterator();
        while (it.hasNext()) {
            Logger.debug("getBackupContainers: dataPath=" + it.next().dataPath);
        }
        return arrayList;
    }
}
