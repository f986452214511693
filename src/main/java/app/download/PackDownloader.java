/*
 * Downloads a content pack in fragments, verifies each fragment's MD5, then joins and decrypts
 * them into a zip and extracts it under the app's files directory. start requests a JSON manifest;
 * its callback issues one byte request per fragment, each handled by a SplitCallback that writes
 * the fragment to split_files, checks it and retries on mismatch. Once the verified count equals
 * the fragment count, fragments are joined in manifest order, decrypted through CryptoHelper,
 * trimmed to the manifest size, written to combined_file and unzipped into download_file. Progress
 * is 20 for the manifest plus a share of 80 per fragment, and requests are tracked by URL so
 * cancelAll can stop them.
 */
package app.download;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import ajax.AjaxConfig;
import ajax.AjaxRequests;
import ajax.AjaxTask;
import ajax.ByteArrayCallback;
import ajax.JsonCallback;

import jp.co.weltalin.android.apps.navi.connection.specific.APIFile;
import jp.co.weltalin.android.apps.navi.connection.specific.APIFreeDownload;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;
import jp.co.weltalin.android.apps.navi.utility.UiUtils;

import org.json.JSONObject;

public class PackDownloader implements Parcelable{

    public final String region;
    public final String serviceId;
    public final String contentId;
    /**
     * Written as decimal text to the meta file after each extracted entry; it is not saved in the
     * parcel.
     */
    private long version = 0;

    private ContentManifest manifest;

    /**
     * failedSplits gains an entry on every MD5 mismatch, so one fragment can appear several times;
     * verifiedSplits grows once per passing response and its size decides completion.
     */
    final ArrayList<ManifestEntry> failedSplits = new ArrayList<>();
    final ArrayList<ManifestEntry> verifiedSplits = new ArrayList<>();

    /**
     * In-flight requests keyed by URL; each callback removes its own key, and a retry of a
     * fragment puts a new task under the same key.
     */
    private final HashMap<String, AjaxTask> tasks = new HashMap<>();
    private DownloadListener listener;

    // キャンセル
    private boolean cancelled = false;

    // 進捗
    private float progress;
    /**
     * Integer division fills this, so 3 fragments give 26 each and fragment progress totals 78,
     * reaching 98 with the manifest's 20.
     */
    private float progressStep;
    private int splitCount;
    // リトライ
    private int maxRetries;
    /**
     * Counts MD5 failures across all fragments together, compared against maxRetries, which is set
     * to three times the fragment count.
     */
    private int retryCount;
    // 展開失敗
    private boolean extractFailed = false;

    /**
     * Restores only the three identifiers, in the order writeToParcel writes them; manifest,
     * listener, progress and tasks start empty, so start must be called again.
     */
    private PackDownloader(Parcel in) {

        this.region = in.readString();
        this.serviceId = in.readString();
        this.contentId = in.readString();

    }

    /**
     * The callback sets splitCount, progressStep and maxRetries before issuing any fragment
     * request, since every SplitCallback reads them.
     */
    private void startDownload(final Activity activity) {
        final String densityCode = getDensityCode(activity);
        AjaxConfig config = APIFreeDownload.API.createDefaultSetting(serviceId)
                .addQueryParam("contentId", contentId)
                .addQueryParam("deviceType", densityCode)
                .addQueryParam("output", "json");

        final AjaxTask task = AjaxRequests.execJson(activity, config, new JsonCallback() {
            @Override
            public void onCallbackAjax(JSONObject result, Exception e, AjaxConfig config) {
                try {
                    manifest = new ContentManifest(result);
                    String path = manifest.path;
                    splitCount = manifest.fragments.length;
                    // An empty fragment list divides by zero here; the ArithmeticException is
                    // caught below and reported through onFailure.
                    progressStep = 80 / splitCount;
                    maxRetries = splitCount * 3;

                    for (ManifestEntry entry : manifest.fragments) {
                        downloadSplit(activity, entry, densityCode, path);
                    }

                    // The manifest's 20 points are added after every fragment request has been
                    // issued.
                    progress += 20;
                    listener.onProgress(progress);
                } catch (Exception ex) {
                    DebugLog.logException(ex);
                    listener.onFailure();
                }
                // Runs after both success and the catch, so the manifest request does not stay in
                // tasks.
                tasks.remove(config.getUrl());
            }

            @Override
            public void onCancelledAjax(AjaxConfig config) {
                tasks.remove(config.getUrl());
            }
        });

        tasks.put(config.getUrl(), task);
    }

    /**
     * Handles one fragment response; keeping the downloader and request parameters lets RetryTask
     * reissue the identical request.
     */
    private static class SplitCallback implements ByteArrayCallback {
        final PackDownloader downloader;
        final Context context;
        final String directory;
        final ManifestEntry entry;
        final String densityCode;
        final String path;

        SplitCallback(PackDownloader downloader,
                      Context context, String directory, ManifestEntry entry,
                      String densityCode, String path) {

            this.downloader = downloader;
            this.context = context;
            this.directory = directory;
            this.entry = entry;
            this.densityCode = densityCode;
            this.path = path;
        }

        private static class RetryTask implements Runnable {
            final SplitCallback callback;

            RetryTask(SplitCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                // Starts a fresh request for the same entry, with a new SplitCallback and a new
                // tasks entry.
                callback.downloader.downloadSplit(callback.context, callback.entry, callback.densityCode, callback.path);
            }
        }

        @Override
        public void onCallbackAjax(ArrayList<Byte> result, Exception e, AjaxConfig config) {
            // A null result ends the whole download through onFailure, without retrying.
            if (result == null) {
                downloader.tasks.remove(config.getUrl());
                downloader.listener.onFailure();
                return;
            }

            // Unboxes the byte list into an array for writing and hashing.
            byte[] arrResult = new byte[result.size()];
            for (int i = 0; i < result.size(); i++) {
                arrResult[i] = result.get(i);
            }

            // The fragment is written before it is verified; a retry overwrites the same file, so
            // only the last response stays on disk.
            downloader.writeFile(context, arrResult, directory, entry.file);
            if (!downloader.verifyMd5(arrResult, entry.hash)) {
                downloader.failedSplits.add(entry);

                downloader.retryCount++;
                // Example: with 4 fragments maxRetries is 12, so failures 1-11 schedule a retry
                // one second later on the calling thread's Looper, and the 12th reports onFailure.
                if(downloader.maxRetries > downloader.retryCount){
                    // failになる場合は１秒間隔でリトライする
                    new Handler().postDelayed(new RetryTask(this), 1000);
                }else {
                    downloader.listener.onFailure();
                }

            } else {
                downloader.verifiedSplits.add(entry);
                downloader.progress += downloader.progressStep;
                downloader.listener.onProgress(downloader.progress);
            }

            // Checked after every response, failures included; reaching splitCount triggers join,
            // decryption, writing and extraction on this callback's thread.
            if (downloader.verifiedSplits.size() == downloader.splitCount) {
                byte[] joinData = downloader.joinSplits(context, densityCode);
                downloader.writeCombinedFile(context, joinData, downloader.manifest.size);
                downloader.extractCombinedFile(context);
                // unzip sets extractFailed instead of throwing; the key is removed here because
                // returning skips the removal at the end.
                if (downloader.extractFailed) {
                    downloader.tasks.remove(config.getUrl());
                    downloader.listener.onFailure();
                    return;
                }
                // Adds nothing, so the last onProgress repeats the fragments' total, e.g. 98 with
                // 3 fragments, just before onComplete.
                downloader.progress += 0;
                downloader.listener.onProgress(downloader.progress);
                downloader.listener.onComplete();
            }

            downloader.tasks.remove(config.getUrl());
        }

        @Override
        public void onCancelledAjax(AjaxConfig config) {
            downloader.tasks.remove(config.getUrl());
        }
    }

    /**
     * Reads fragment files in manifest order, not arrival order; a missing or unreadable file
     * reads as null and concat skips it, so the joined data is shorter.
     */
    private byte[] joinSplits(Context context, String densityCode) {
        byte[] joinData = null;

        String directory = "carnavi/" + region + "/" + serviceId + "/" + contentId + "/split_files";

        for (int i = 0; i < manifest.fragments.length; i++) {
            byte[] b = readFile(context, directory, manifest.fragments[i].file);
            joinData = concat(joinData, b);
        }

        return joinData;
    }

    /**
     * Keeps only the first fileSize decrypted bytes, e.g. a 1000-byte zip decrypted from 1008
     * bytes keeps 1000.
     */
    private void writeCombinedFile(Context context, byte[] encrypted, int fileSize) {
        byte[] decrypted = CryptoHelper.decrypt(encrypted);
        byte[] truncated = truncate(decrypted, fileSize);
        String directory = "carnavi/" + region + "/" + serviceId + "/" + contentId + "/combined_file";
        String fileName = serviceId + "_" + contentId + ".zip";

        writeFile(context, truncated, directory, fileName);
    }

    /**
     * The code is sent with both the manifest request and each fragment's path. Bounds are
     * inclusive, e.g. 2.0 gives 202 and 2.625 gives 203; densities above 5.0 give 200.
     */
    private String getDensityCode(Activity activity){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        float density = displayMetrics.density;
        String result;
        if( density <= 1.5 ){
            result = "201";
        }else if( density <= 2.0){
            result = "202";
        }else if( density <= 3.0){
            result = "203";
        }else if( density <= 4.0){
            result = "204";
        }else if( density <= 5.0){
            result = "205";
        }else{
            result = "200";
        }

        return result;
    }

    /**
     * length must not exceed data.length; bytes past length are dropped.
     */
    private byte[] truncate(byte[] data, int length) {
        byte[] result = new byte[length];

        for (int i = 0; i < length; i++) {
            result[i] = data[i];
        }

        return result;
    }

    /**
     * 結合済みのzipファイルをdownload_fileディレクトリに展開する
     */
    private void extractCombinedFile(Context context) {
        // Absolute path of the zip that writeCombinedFile writes; the directory and name pattern
        // must match the ones used there.
        String fromDir = context.getFilesDir().toString() + "/carnavi/" + region
                + "/" + serviceId
                + "/" + contentId
                + "/combined_file/"
                + serviceId + "_" + contentId + ".zip";  // zipファイルのパス
        // Relative to the files directory, as unzip expects for its target.
        String toDir = "carnavi/" + region
                + "/" + serviceId
                + "/" + contentId
                + "/download_file";                      // unzipするフォルダ名
        unzip(context, fromDir, toDir );
    }

    /**
     * Writes version as decimal text, e.g. 0 becomes the single byte '0', replacing any earlier
     * meta file.
     */
    private void writeMeta(Context context) {
        byte[] versionByte = String.valueOf(version).getBytes();
        String dir = "carnavi/" + region
                + "/" + serviceId
                + "/" + contentId;
        String fileName = "meta";

        writeFile(context,versionByte, dir, fileName);
    }

    /**
     * Cancels every request still tracked and empties the map, so later calls see no tasks.
     */
    public void cancelAll() {
        for (AjaxTask task : tasks.values()) {
            task.cancel(true);
        }
        tasks.clear();
    }

    /**
     * Uses String.equals, so the manifest hash must match md5Hex's output exactly, letter case
     * included.
     */
    public boolean verifyMd5(byte[] readData, String expectedMd5) {
        boolean result = false;

        String md5 = UiUtils.md5Hex(readData);
        DebugLog.writeDebug("jdoe","読み込みデータmd5 " + md5);

        if(md5.equals(expectedMd5)){
            result = true;
        }

        return result;
    }

    /**
     * Treats null as empty and returns the other argument as is, so joinSplits can start from
     * null; both null gives null.
     */
    public byte[] concat(byte[] a, byte[] b) {
        if (a == null) {
            return b;
        }

        if (b == null) {
            return a;
        }

        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    /**
     * The listener is stored before the manifest request because every callback calls it without a
     * null check.
     */
    public void start(final Activity activity,
                      DownloadListener listener) {
        this.listener = listener;
        this.progress = 0;
        this.extractFailed = false;
        startDownload(activity);
    }

    /**
     * The fragment URL comes from the entry's file name and the manifest path; SplitCallback
     * writes the response under split_files.
     */
    public void downloadSplit(Context context, ManifestEntry entry, String densityCode, String path) {

        String directory = "carnavi/" + region + "/" + serviceId + "/" + contentId + "/split_files";

        AjaxConfig config = APIFile.API.createDefaultSetting(entry.file, path)
                .addQueryParam("output", "json");

        AjaxTask ajaxTask = AjaxRequests.execBytes(context, config,
                new SplitCallback(this, context, directory, entry, densityCode, path));

        tasks.put(config.getUrl(), ajaxTask);
    }

    /**
     * zipファイルの圧縮を指定されたパスで解凍する
     */
    public void unzip(Context context, String fromDir, String toDir){

        FileInputStream fis = null;

        // An empty toDir extracts straight into the files directory.
        String path = context.getFilesDir().toString();

        // 指定パスがある場合
        if (!toDir.isEmpty()) {
            path = context.getFilesDir() + "/" + toDir;
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        try {
            fis = new FileInputStream(fromDir);
            ZipInputStream in = new ZipInputStream(fis);
            ZipEntry zip = null;

            // Names ending in / are directories and are only created. Any other entry is written
            // as a file whose parent must already exist; otherwise FileOutputStream throws
            // FileNotFoundException and extraction stops with extractFailed set.
            while((zip = in.getNextEntry()) != null) {
                if (zip.getName().endsWith("/")) {

                    // resolveEntry returns null for names that resolve outside path, and such
                    // entries are skipped.
                    File dir = resolveEntry(path, zip.getName()); // フォルダ名とファイル名でパス生成
                    if (dir == null) {
                        continue;
                    }
                    if(!dir.exists()){
                        dir.mkdirs();
                    }
                } else {
                    File outFile = resolveEntry(path, zip.getName());
                    if (outFile == null) {
                        continue;
                    }
                    BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outFile));

                    // Copies in 1 KB chunks; read returns -1 at the end of the current entry, not
                    // at the end of the zip.
                    byte[] buf = new byte[1024];
                    int size = 0;

                    // バッファーサイズの読み取り
                    while ((size = in.read(buf)) != -1) {
                        // ファイルに書き込み
                        out.write(buf, 0, size);
                    }

                    // closeEntry moves on to the next entry; meta is then rewritten after every
                    // file entry.
                    in.closeEntry();
                    out.close();

                    // バージョン番号を書き込む
                    writeMeta(context);
                }
            }
        } catch (FileNotFoundException e) {
            DebugLog.logException(e);
            // Either exception ends extraction; files written before it stay on disk.
            extractFailed = true;
        } catch (IOException e) {
            DebugLog.logException(e);
            extractFailed = true;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    DebugLog.logException(e);
                }
            }
        }
    }

    /**
     * Canonicalises both paths, resolving .. and symbolic links, and accepts only the base itself
     * or a path under it. Appending the separator stops a sibling such as /files/app2 from passing
     * the prefix test for /files/app; a name like ../x resolves outside and returns null.
     */
    private static File resolveEntry(String base, String name) throws IOException {
        File baseDir = new File(base).getCanonicalFile();
        File target = new File(baseDir, name).getCanonicalFile();
        if (!target.equals(baseDir)
                && !target.getPath().startsWith(baseDir.getPath() + File.separator)) {
            return null;
        }
        return target;
    }

    /**
     * ダウンロードタスクのキャンセル
    */
    public void cancel(){
        // Only records the flag that isCancelled reads; requests in flight are stopped by
        // cancelAll.
        this.cancelled = true;
    }

    public boolean isCancelled(){
        return this.cancelled;
    }

    /**
     * ファイルからデータを読み込む
     */
    public byte[] readFile(Context context, String dir, String fileName){

        byte[] result = null;

        // An empty dir reads fileName straight from the files directory.
        String path = context.getFilesDir().getPath() + "/" + fileName;
        if(!dir.isEmpty()){
            path = context.getFilesDir().getPath() + "/" + dir + "/" + fileName;
        }

        DebugLog.writeDebug("jdoe","readFile =:" + path);

        File file = new File(path);

        // A missing file returns null, as does any read error below; joinSplits treats null as no
        // data.
        if(!file.exists()){
            // ファイルがなければ終了
            DebugLog.writeDebug("jdoe","ファイルないよ");
            return result;
        }

        FileInputStream inStream = null;
        ByteArrayOutputStream outStream = null;

        byte[] buf = new byte[1024];
        int size = 0;
        try {
            inStream = new FileInputStream(path);
            outStream = new ByteArrayOutputStream();

            while (true) {
                size = inStream.read(buf);
                if (size == -1) {
                    // 終了
                    break;
                }
                outStream.write(buf, 0, size);
            }
            // 戻り値に読み込みデータ設定
            result = outStream.toByteArray();
        } catch (Exception e) {
            // エラー
            result = null; // 返り値はnullにする
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
            } catch (Exception ignored) {
                DebugLog.logException(ignored);
            }
        }
        return result;
    }

    /**
     * ファイルにデータを書き込む
     */
    public void writeFile(Context context, byte[] bytes, String dir, String fileNema){
        // Creates the target directory and overwrites any existing file; errors are logged, not
        // thrown, so callers get no signal of a failed write.
        OutputStream outputStream = null;

        // 保存ディレクトリ
        String path = context.getFilesDir().toString();

        // 指定パスがある場合
        if (!dir.isEmpty()) {
            path = context.getFilesDir() + "/" + dir;
            File directory  = new File(path);
            if (!directory .exists()) {
                directory.mkdirs();
            }
        }

        try{
            outputStream = new FileOutputStream(path + "/" + fileNema);
            try {
                outputStream.write(bytes , 0, bytes.length);
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        } catch(Exception e) {
            DebugLog.logException(e);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch(Exception e) {
                    DebugLog.logException(e);
                }
            }
        }
    }

    /**
     * Writes only region, serviceId and contentId; their order must match the reads in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(region);
        out.writeString(serviceId);
        out.writeString(contentId);
    }

    public static final Parcelable.Creator<PackDownloader> CREATOR =
            new Parcelable.Creator<PackDownloader>(){
                public PackDownloader createFromParcel(Parcel in){
                    return new PackDownloader(in);
                }

                public PackDownloader[] newArray(int size){
                    return new PackDownloader[size];
                }
            };

    public int describeContents(){
        return 0;
    }
}
