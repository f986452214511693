/*
 * Copies the files of the velvovik asset folder into a fresh velvovik directory under the app's
 * files directory and returns that directory's absolute path. Any failure is rethrown as
 * WakeUpException.FileNotFoundException.
 */
package jp.co.weltalin.android.velvovik2.wakeup

import android.content.Context
import android.content.res.AssetManager
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

internal object AssetExtractor {

    /**
     * 既存のディレクトリを削除してからmkdirする
     * @param dir 作成するディレクトリ
     * @throws IOException 作成失敗時に発生
     */
    private fun ensureDirectory(dir: File) {
        // Any earlier copy is wiped first, so each extract starts from an empty directory; mkdirs
        // returning false throws.
        dir.deleteRecursively()
        if (!dir.mkdirs()) throw IOException()
    }

    /**
     * アセットディレクトリからカレントへ各ファイルを丸コピー
     * @param assets AssetManager
     * @param path 相対パス
     * @param rootFile ディレクトリのFile
     */
    private fun copyAssets(assets: AssetManager, path: String, rootFile: File) {
        ensureDirectory(rootFile)
        // Copies only the folder's top-level entries, without recursing; a null list leaves the
        // directory empty.
        assets.list(path)?.let { names ->
            names.forEach { name ->
                assets.open("$path/$name").use { inputStream ->
                    FileOutputStream(File(rootFile, name)).use { outputStream ->
                        inputStream.copyTo(outputStream)
                        outputStream.flush()
                    }
                }
            }
        }
    }

    /**
     * アセットを取り出し、データリソースパスを生成して返します
     * @param context Context
     */
    @Throws
    fun extract(context: Context): String {
        return try {
            val root = File(context.filesDir, "velvovik")
            val assets = context.assets
            copyAssets(assets, "velvovik", root)
            root.absolutePath
        } catch (e: Exception) {
            throw WakeUpException.FileNotFoundException(e)
        }
    }
}
