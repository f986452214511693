/*
 * Builds one encrypted zip archive per drive from buffered data containers, and finds, lists and
 * deletes those archives and their stats files in an archive directory. initialize must run first:
 * checkInitialized throws API_SEQUENCE_ERROR until the context, basePath and archiveDir are set,
 * and terminate clears them again. createOutput writes each required data type into a scratch
 * folder under basePath/archiveTmp and bundles the files as tar then gzip. It then encrypts the
 * bundle with the key and IV taken from the data map, adds a type.json descriptor, and zips both
 * into <uuid>.zip in archiveDir. The scratch folder is deleted whether the build succeeds or
 * fails.
 */
package jp.co.ralbevex.iot.libphyd;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ArchiveManager {
    /**
     * Root of the archiveTmp scratch tree; null before initialize and after terminate.
     */
    private String basePath;
    /**
     * Directory holding finished <uuid>.zip archives and <uuid>-STATS files.
     */
    private String archiveDir;
    private Context context;
    private static final ArrayList<DataType> allTypes = new ArrayList<>();
    private static final ArrayList<DataType> reducedTypes = new ArrayList<>();
    /**
     * Inside createOutput, the boolean parameter of the same name hides this list.
     */
    private static final ArrayList<DataType> capacitanceOnly = new ArrayList<>();
    private static final ArrayList<DataType> otherContractTypes = new ArrayList<>();
    private static final ArrayList<DataType> defaultTypes = new ArrayList<>();

    static {
        allTypes.add(DataType.CAPACITANCE);
        allTypes.add(DataType.ROUTE);
        allTypes.add(DataType.RISK_POINT);
        allTypes.add(DataType.SERIES_GEO);
        allTypes.add(DataType.SERIES_SENSOR);
        allTypes.add(DataType.SUMMARY);

        reducedTypes.add(DataType.CAPACITANCE);
        reducedTypes.add(DataType.SERIES_GEO);
        reducedTypes.add(DataType.SERIES_SENSOR);
        reducedTypes.add(DataType.SUMMARY);

        capacitanceOnly.add(DataType.CAPACITANCE);

        otherContractTypes.add(DataType.CAPACITANCE);
        otherContractTypes.add(DataType.SERIES_GEO);
        otherContractTypes.add(DataType.SERIES_SENSOR);
        otherContractTypes.add(DataType.SUMMARY);

        defaultTypes.add(DataType.CAPACITANCE);
    }

    /**
     * TextUtils.isEmpty treats both null and "" as unset, so an empty path also counts as not
     * initialized.
     */
    private void checkInitialized() throws SdkException {
        if (context == null || TextUtils.isEmpty(basePath) || TextUtils.isEmpty(archiveDir)) {
            throw new SdkException(ErrorCode2.API_SEQUENCE_ERROR,
                    new Exception("not initialized yet"));
        }
    }

    /**
     * Produces
     * {"files":[{"filename":fileName,"formatVersion":"V1","encrypted":isEncrypted,"encryptedDataKey":encryptDataKey}]};
     * a JSONException is rethrown as LIB_INTERNAL_ERROR.
     */
    private String buildTypeJson(boolean isEncrypted, String encryptDataKey, String fileName) throws SdkException {
        try {
            JSONObject file = new JSONObject();
            file.put("filename", fileName);
            file.put("formatVersion", "V1");
            file.put("encrypted", isEncrypted);
            file.put("encryptedDataKey", encryptDataKey);

            JSONArray fileList = new JSONArray();
            fileList.put(file);

            JSONObject json = new JSONObject();
            json.put("files", fileList);

            return json.toString();
        } catch (JSONException e) {
            throw new SdkException(ErrorCode2.LIB_INTERNAL_ERROR, e);
        }
    }

    /**
     * hasArchive and deleteArchive rebuild this same path, so this name is how they find an
     * archive.
     */
    private String archivePath(UUID uuid) {
        return FileUtils.addTrailingSlash(archiveDir) + uuid.toString() + ".zip";
    }

    /**
     * The stats file name is the uuid, a hyphen, and the STATS constant as text.
     */
    private String statsPath(UUID uuid) {
        return FileUtils.addTrailingSlash(archiveDir) + uuid.toString() + "-" + DataType.STATS;
    }

    /**
     * Deletes the whole archive directory, including every archive and stats file, as well as the
     * scratch tree.
     */
    void clearTemp() throws SdkException {
        checkInitialized();
        FileUtils.deleteRecursively(new File(archiveDir));
        FileUtils.deleteRecursively(new File(FileUtils.addTrailingSlash(basePath) + "archiveTmp"));
    }

    /**
     * Throws SdkException at the first failing step; files already written to the scratch folder
     * are then removed by the finally block.
     */
    public void createOutput(SdkManager.ContractType mode, boolean capacitanceOnly, UUID driveUuid, Map<DataType, ArrayList<BackupRestoreManager.BackupContainer>> dataMap) throws SdkException {
        checkInitialized();
        ArrayList<DataType> dataTypes;
        switch (mode) {
            case SONY_CONTRACT:
                // For this contract type, a true flag selects all six types, including route and
                // risk point; false selects the four in reducedTypes.
                dataTypes = capacitanceOnly ? ArchiveManager.allTypes : ArchiveManager.reducedTypes;
                break;
            case YAHOO_CONTRACT:
                dataTypes = ArchiveManager.otherContractTypes;
                break;
            // Any other mode fails with PARAMETER_ERROR before anything is written to disk.
            default:
                throw new SdkException(ErrorCode2.PARAMETER_ERROR, new Exception("invalid mode: " + mode.name()));
        }

        // The scratch folder is basePath/archiveTmp/<driveUuid>, and the parent is created before
        // the child.
        String parentPath = FileUtils.addTrailingSlash(basePath) + FileUtils.addTrailingSlash("archiveTmp");
        String filePath = parentPath + driveUuid.toString();
        try {
            FileUtils
                    .createDirectory(FileUtils.addTrailingSlash(basePath) + "archiveTmp");
            FileUtils.createDirectory(filePath);
            Logger.debug("ArchiveManager: createOutput: Step0: SUCCESS");

            // DriveLog.*を書き込み
            ArrayList<String> fileList = new ArrayList<String>();
            for (DataType dataType : dataTypes) {
                // Every required type must be in the map, or the build fails with
                // DETECT_BEHAVIOR_ERROR, naming the missing file.
                if (!dataMap.containsKey(dataType))
                    throw new SdkException(ErrorCode2.DETECT_BEHAVIOR_ERROR,
                            new RuntimeException(dataType.getFileName() + " not found."));

                String outPath = FileUtils
                        .addTrailingSlash(filePath) + dataType.getFileName();
                // Removing any stale file first means that only the containers written below end
                // up in outPath.
                FileUtils.deleteFileIfExists(outPath);
                // Sensor series chunks are gunzipped and written on a dedicated HandlerThread; its
                // looper runs posted tasks in order, so the chunks are appended in list order.
                if (dataType == DataType.SERIES_SENSOR) {
                    HandlerThread thread = null;
                    try {
                        thread = new HandlerThread("SdkArchive");
                        thread.start();
                        Handler handler = new Handler(thread.getLooper());
                        CountDownLatch latch = new CountDownLatch(1);
                        // The one-element array lets the tasks report a failure back; a later
                        // failure overwrites an earlier one.
                        final SdkException[] exceptionHolder = {null};

                        for (final BackupRestoreManager.BackupContainer container : dataMap
                                .get(dataType)) {
                            // Each task keeps its own byte array, so the container's cache can be
                            // cleared before the write runs.
                            final byte[] data = container.getData();
                            container.clearCache();

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        FileUtils.writeBytesToFile(
                                                outPath, CompressionUtils.gunzip(data), true);
                                    } catch (SdkException exception) {
                                        exceptionHolder[0] = exception;
                                    }
                                }
                            });
                        }

                        // This task is posted after every write task, so when it releases the
                        // latch, all writes have finished.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                latch.countDown();
                            }
                        });

                        try {
                            latch.await();
                        } catch (InterruptedException e) {
                        }

                        // The write failure is rethrown on the calling thread only after the queue
                        // has drained.
                        SdkException exception = exceptionHolder[0];
                        if (exception != null)
                            throw exception;
                    } finally {
                        // Runs on success and on failure; quitSafely lets already queued tasks
                        // finish before the looper stops.
                        if (thread != null)
                            thread.quitSafely();
                    }
                } else if (dataType == DataType.SERIES_GEO) {
                    // Geo series chunks are gunzipped inline on the calling thread.
                    for (BackupRestoreManager.BackupContainer container : dataMap.get(dataType)) {
                        FileUtils
                                .writeBytesToFile(outPath, CompressionUtils.gunzip(container.getData()), true);
                        container.clearCache();
                        CryptoHelper.clearCache();
                    }
                } else {
                    // Other types are written as stored, without gunzip.
                    for (BackupRestoreManager.BackupContainer container : dataMap.get(dataType)) {
                        FileUtils.writeBytesToFile(outPath, container.getData(), true);
                        container.clearCache();
                        CryptoHelper.clearCache();
                    }
                }
                // fileList follows dataTypes order and is the input to the tar step.
                fileList.add(outPath);
            }
            Logger.debug("ArchiveManager: createOutput: Step1: SUCCESS");
            CryptoHelper.clearCache();

            // tar.gzファイル作成
            String tarFile = FileUtils.addTrailingSlash(filePath) + "DriveLog.tar";
            CompressionUtils.tarFiles(fileList, tarFile);
            String tgzFile = FileUtils.addTrailingSlash(filePath) + "DriveLog.tgz";
            CompressionUtils.gzipFile(tarFile, tgzFile);

            Logger.debug("ArchiveManager: createOutput: Step2(make tar&gz): SUCCESS");

            // 暗号化＆type.json作成
            String outTypeJsonPath = FileUtils.addTrailingSlash(filePath) + "DriveLog";
            String dataKeyEncList = "";

            // KEY, IV and KEY_ATTR1 must all be present; otherwise the build fails with
            // NOT_EXIST_ENCRYPT_KEY and the tar work is discarded.
            if (!(dataMap.containsKey(DataType.KEY) && dataMap.containsKey(DataType.IV) && dataMap.containsKey(DataType.KEY_ATTR1))) {
                throw new SdkException(ErrorCode2.NOT_EXIST_ENCRYPT_KEY,
                        new RuntimeException("setEncryptKey is not called."));
            }

            // The KEY_ATTR1 bytes become the encryptedDataKey string in type.json; when they are
            // null, the value stays "".
            byte[] enableSecKeyEnc = dataMap.get(DataType.KEY_ATTR1).get(0).getData();
            if (enableSecKeyEnc != null)
                dataKeyEncList = new String(enableSecKeyEnc);

            // Each value is read before its container's cache is cleared, so after this point the
            // key material exists only in these locals.
            byte[] origKey = dataMap.get(DataType.KEY).get(0).getData();
            byte[] origIv = dataMap.get(DataType.IV).get(0).getData();

            CryptoHelper.clearCache();
            dataMap.get(DataType.KEY_ATTR1).get(0).clearCache();
            dataMap.get(DataType.KEY).get(0).clearCache();
            dataMap.get(DataType.IV).get(0).clearCache();

            // Encryption runs only when both the key and IV are non-null; they are turned into
            // Strings with the platform default charset.
            if (origKey != null && origIv != null) {
                CryptoHelper.encryptFile(tgzFile, outTypeJsonPath, new String(origKey), new String(origIv));
            }
            Logger.debug("ArchiveManager: createOutput: Step3(encrypt tgz): SUCCESS");
            // The filename "DriveLog" matches the last segment of outTypeJsonPath.
            String inTypeJsonStr = buildTypeJson(true, dataKeyEncList, "DriveLog");

            String typeJsonPath = FileUtils.addTrailingSlash(filePath) + "type.json";
            FileUtils.writeStringToFile(typeJsonPath, inTypeJsonStr);
            // The zip holds only the encrypted DriveLog and type.json, not the tar or tgz.
            ArrayList<String> outFiles = new ArrayList<String>();
            outFiles.add(outTypeJsonPath);
            outFiles.add(typeJsonPath);

            // アーカイブファイル圧縮
            String outZipPath = archivePath(driveUuid);
            // The zip is built under a .tmp name and renamed afterwards, so <uuid>.zip appears
            // only once zipping completes; an older archive for the same uuid is replaced.
            String tmpPath = outZipPath + ".tmp";
            // If the parent directories cannot be created, the build fails with FILE_ACCESS_ERROR.
            if (!FileUtils.createParentDirectories(outZipPath)) {
                throw new SdkException(ErrorCode2.FILE_ACCESS_ERROR);
            }
            ZipUtils.zipFiles(outFiles, tmpPath);
            File srcFile = new File(tmpPath);
            File dstFile = new File(outZipPath);
            if (dstFile.exists())
                dstFile.delete();
            srcFile.renameTo(dstFile);
            Logger.debug("ArchiveManager: createOutput: Step4: SUCCESS");
        } catch (SdkException e) {
            throw e;
        } finally {
            // The scratch folder and crypto cache are cleared on success and on failure alike.
            FileUtils.deleteRecursively(new File(filePath));
            CryptoHelper.clearCache();
        }
    }

    /**
     * Writes logStats to archiveDir/<uuid>-STATS and returns that path.
     */
    String writeStats(UUID driveLogUuid, String logStats) throws SdkException {
        String statsFilePath = statsPath(driveLogUuid);
        FileUtils.writeStringToFile(statsFilePath, logStats);
        return statsFilePath;
    }

    void deleteArchive(UUID driveLogUuid) throws SdkException {
        checkInitialized();
        FileUtils.deleteFile(archivePath(driveLogUuid));
    }

    void deleteStats(UUID driveLogUuid) throws SdkException {
        checkInitialized();
        FileUtils.deleteFile(statsPath(driveLogUuid));
    }

    boolean hasArchive(UUID driveLogUuid) throws SdkException {
        checkInitialized();
        return FileUtils.isRegularFile(archivePath(driveLogUuid));
    }

    UUID[] listArchives() throws SdkException {
        checkInitialized();
        return FileUtils.listZipFileIds(archiveDir);
    }

    /**
     * If the writable-space check throws, the fields keep their earlier values; after it passes,
     * any scratch data from an earlier run is removed.
     */
    void initialize(Context context, int needLimit, String usageCacheDir, String archiveDir) throws SdkException {
        Logger.debug("ArchiveManager: initialize");
        FileUtils.ensureWritableWithSpace(needLimit, archiveDir);
        this.context = context;
        this.basePath = usageCacheDir;
        this.archiveDir = archiveDir;

        if (basePath != null)
            FileUtils.deleteRecursively(new File(FileUtils.addTrailingSlash(basePath) + "archiveTmp"));
    }

    /**
     * Removes scratch data but keeps the archives; the nulled fields make checkInitialized fail
     * until initialize runs again.
     */
    void terminate() {
        Logger.debug("ArchiveManager: terminate");
        if (basePath != null)
            FileUtils.deleteRecursively(new File(FileUtils.addTrailingSlash(basePath) + "archiveTmp"));

        context = null;
        basePath = null;
        archiveDir = null;
    }
}
