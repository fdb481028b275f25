/*
 * Resolves the app's storage folders, creating them on demand, and offers helpers to read, write,
 * copy, size, list and delete files. The folder getters build on two roots: AECacheDir, the app's
 * external cache folder, and AEFilesDir, its external files folder. When the app folder can't be
 * had, each root falls back to an AnimalElimination folder on the external storage root. The
 * folder getters rebuild their root and call mkdirs on every access, so reading a path also
 * creates it and nothing is kept between calls. Text moves in and out of private app files through
 * write, read and readInStream, while the path, size and delete helpers work on raw path strings,
 * several of them joined directly onto the external storage root.
 */
package com.sytemex.player.utils

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.os.StrictMode
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import com.blankj.utilcode.util.Utils
import com.orhanobut.logger.Logger
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.nio.channels.FileChannel
import java.text.DecimalFormat
import java.util.ArrayList

/**
 * Holds no mutable state, so every property below is recomputed per read and may touch the disk
 * each time.
 */
object FileUtils {
    /**
     *文件目录
     */
    //文件目录
    val AE_FILE_NAME = "AnimalElimination"
    //图片目录
    val AE_IMG_PATH = "images"
    //图片素材目录
    val AE_IMG_MATERIAL_PATH = "imageMaterial"
    //log目录
    val AE_LOG_PATH = "log"
    //点播路径
    val AE_VOD_PATH = "playingCache"
    //视频剪辑路径
    val AE_VIDEO_CLIP_PATH = "videoClip"
    //apk下载
    val AE_DOWNLOAD_PATH = "download"
    //音乐路径
    val AE_MUSIC_PATH = "music"
    //字体文件路径
    val AE_FONT_PATH = "font"
    //输出文件路径
    val AE_OUTPUT_PATH = "output"
    //转换输出文件路径
    val AE_CONVERT_OUTPUT_PATH = "convertOutput"
    //合成参数缓存路径
    val AE_TEMPLATE_PATH = "template"
    //拍摄的素材路径
    val AE_SHOOT_MATERIAL_PATH = "shootMaterial"
    //贴纸缓存路径
    val AE_SHOOT_STICKER_PATH = "sticker"
    //拍摄的音乐路径
    val AE_SHOOT_MUSIC_PATH = "shootMusic"
    //拍摄模板路径
    val AE_SHOOT_THEME_PATH = "shootTheme"
    //网络请求缓存文件夹
    val AE_NET_WORK_PATH = "date_cache"

    /**
     * 拍摄生成的背景图片
     */
    val AE_TEMP_IMAGE_NAME = "IMG_FINEVIDEO_TEMP.jpg"

    /**
     * 拍摄生成的全屏背景图片名称
     */
    val AE_FULL_SCREEN_BG = "FULL_SCREEN_BG.png"

    /**
     * 图标缓存路径
     */
    val AE_ICON_PATH = "icon"
    /**
     * 广告弹窗缓存路径
     */
    val AE_AD_POPUP_PATH = "popup"
    /**
     * 启动图广告缓存
     */
    val AE_ADIMG_LAUNCH = "AE_ADIMG_LAUNCH"

    /**
     * 启动稀有称号获得分享图片
     */
    val AE_MEDAL_SHARE_BITMAP = "AE_SHARE_MEDAL"

    /**
     * Tab3 默认和选中的Icon
     */
    val AE_TAB3_DEFAULT_ICON = "AE_TAB3_DEFAULT_ICON"
    /**
     * Kept beside AE_TAB3_DEFAULT_ICON because deleteTab3Image removes both names from the
     * AEImageDirPath folder together.
     */
    val AE_TAB3_SELECT_ICON = "AE_TAB3_SELECT_ICON"

    //返回应用存储根目录
    val AECacheDir: String
        get() {
            var externalFilePath: String
            // The app's external cache folder is tried first; it can be null when external storage
            // isn't available.
            val externalCacheDir = Utils.getApp().externalCacheDir
            if (externalCacheDir != null) {
                // mkdirs runs only when the path isn't already a folder, so an existing cache
                // folder is left as is.
                if (!externalCacheDir.isDirectory || !externalCacheDir.exists()) {
                    externalCacheDir.mkdirs()
                }
            }
            // The null and exists checks are repeated because mkdirs may have failed; only a
            // folder that really exists is used.
            if (externalCacheDir != null && externalCacheDir.exists()) {
                externalFilePath = externalCacheDir.absolutePath
            } else {
                // Fallback root: an AnimalElimination folder directly under the external storage
                // root, created if missing.
                val path = File(Environment.getExternalStorageDirectory(), AE_FILE_NAME)
                if (!path.isDirectory || !path.exists()) {
                    path.mkdirs()
                }
                externalFilePath = path.absolutePath
            }
            return externalFilePath
        }

    val AEFilesDir: String
        get() {
            // Same scheme as AECacheDir but on the external files folder, which holds longer-lived
            // data such as logs, downloads, music, fonts and outputs.
            var externalCacheDir = Utils.getApp().getExternalFilesDir(null)
            if (externalCacheDir != null) {
                if (!externalCacheDir.isDirectory || !externalCacheDir.exists()) {
                    externalCacheDir.mkdirs()
                }
            }
            // If the files folder is null or couldn't be created, the shared AnimalElimination
            // folder on the storage root takes its place, so both roots can end up as the same
            // folder.
            if (externalCacheDir == null || !externalCacheDir.exists()) {
                val dir = File(Environment.getExternalStorageDirectory(), AE_FILE_NAME)
                if (!dir.isDirectory || !dir.exists()) {
                    dir.mkdirs()
                }
                externalCacheDir = dir
            }
            return externalCacheDir.absolutePath
        }

    //获取sd卡目录sdcard路径
    fun getExternalStorageDirectoryPath(): String {
        return Environment.getExternalStorageDirectory().absolutePath
    }

    /**
     * 图片素材保存路径。
     */
    val AEImageMaterialDir: String
        get() {
            // Each sub-folder getter joins one of the name constants onto a root with
            // File.separator and runs mkdirs on every read; for example, AE_IMG_MATERIAL_PATH
            // gives "<files root>/imageMaterial".
            val file = File(AEFilesDir + File.separator + AE_IMG_MATERIAL_PATH)
            if (!file.isDirectory || !file.exists()) {
                file.mkdirs()
            }
            return file.absolutePath
        }

    /**
     * 拍摄的音乐文件保存路径。
     */
    val AEShootMusicDir: String
        get() {
            val file = File(AEFilesDir + File.separator + AE_SHOOT_MUSIC_PATH)
            if (!file.isDirectory || !file.exists()) {
                file.mkdirs()
            }
            return file.absolutePath
        }

    /**
     * 模板文件保存路径。
     */
    val AEShootThemeDir: String
        get() {
            val file = File(AEFilesDir + File.separator + AE_SHOOT_THEME_PATH)
            if (!file.isDirectory || !file.exists()) {
                file.mkdirs()
            }
            return file.absolutePath
        }

    /**
     * 拍摄输入的素材保存路径。
     */
    val AEShootMaterialDir: String
        get() {
            val file = File(AEFilesDir + File.separator + AE_SHOOT_MATERIAL_PATH)
            if (!file.isDirectory || !file.exists()) {
                file.mkdirs()
            }
            return file.absolutePath
        }

    /**
     * 拍摄时的贴纸缓存
     */
    val AEShootStickerDir: String
        get() {
            val file = File(AEFilesDir + File.separator + AE_SHOOT_STICKER_PATH)
            if (!file.isDirectory || !file.exists()) {
                file.mkdirs()
            }
            return file.absolutePath
        }

    /**
     * 文件保存路径。
     * @return图片目录
     */
    val AEImageDirPath: String
        get() {
            // Built on the cache root, unlike AEImageFileDirPath and AEImageWaterMaskFile, which
            // use the files root, so there are two separate "images" folders.
            val file = File(AECacheDir + File.separator + AE_IMG_PATH)
            if (!file.isDirectory || !file.exists()) {
                file.mkdirs()
            }
            return file.absolutePath
        }

    /**
     * log路径。
     */
    val AELogDirPath: String
        get() {
            val file = File(AEFilesDir + File.separator + AE_LOG_PATH)
            if (!file.isDirectory || !file.exists()) {
                file.mkdirs()
            }
            return file.absolutePath
        }

    /**
     * 获取图标缓存目录
     */
    val AEIconDirPath: String
        get() {
            val file = File(AEFilesDir + File.separator + AE_ICON_PATH)
            if (!file.isDirectory || !file.exists()) {
                file.mkdirs()
            }
            return file.absolutePath
        }

    /**
     * 获取广告弹框图片
     */
    val AEADPopupDirPath: String
        get() {
            val file = File(AEFilesDir + File.separator + AE_AD_POPUP_PATH)
            if (!file.isDirectory || !file.exists()) {
                file.mkdirs()
            }
            return file.absolutePath
        }

    //图片文件目录
    val AEImageFileDirPath: String
        get() {
            // Same name as AEImageDirPath but under AEFilesDir, so files saved here are kept apart
            // from those under the cache root.
            val file = File(AEFilesDir + File.separator + AE_IMG_PATH)
            if (!file.isDirectory || !file.exists()) {
                file.mkdirs()
            }
            return file.absolutePath
        }

    /**
     * 大分辨率设备全屏显示的处理图片
     */
    val fullScreenBgPath: String
        get() = AEImageDirPath + File.separator + AE_FULL_SCREEN_BG

    /**
     * 水印图片文件
     */
    val AEImageWaterMaskFile: String
        get() {
            // Only the folder is created; the returned ic_water.png path may not exist yet.
            val dir = File(AEFilesDir + File.separator + AE_IMG_PATH)
            if (!dir.isDirectory || !dir.exists()) {
                dir.mkdirs()
            }
            return dir.absolutePath + File.separator + "ic_water.png"
        }

    //点播缓存目录
    val AEPlayDirPath: String
        get() {
            // Video-on-demand cache under the cache root, as are AENetWorkDirPath and
            // AEVideoClipPath.
            val file = File(AECacheDir + File.separator + AE_VOD_PATH)
            if (!file.isDirectory || !file.exists()) {
                file.mkdirs()
            }
            return file.absolutePath
        }

    // 获取网络请求缓存目录
    val AENetWorkDirPath: String
        get() {
            val file = File(AECacheDir + File.separator + AE_NET_WORK_PATH)
            if (!file.isDirectory || !file.exists()) {
                file.mkdirs()
            }
            return file.absolutePath
        }

    //保存位图到本地
    fun saveBitmap(bitmap: Bitmap, path: String) {
        // createNewFile leaves an existing file in place and returns false; an IOException from it
        // is not caught here and reaches the caller.
        val file = File(path)
        file.createNewFile()
        var fos: FileOutputStream? = null
        try {
            // A missing or unwritable target is printed and then rethrown, so the caller sees the
            // failure and no compress is tried.
            fos = FileOutputStream(file)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            throw e
        }
        // PNG is lossless, so the quality of 100 doesn't reduce the image; compress writes
        // straight into the open stream.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
        try {
            // flush and close failures are only printed; the method returns normally after them.
            fos!!.flush()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        try {
            fos!!.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    //获取文件名+后缀类型
    fun getFileNameWithSuffix(url: String): String? {
        var url = url
        val start = url.lastIndexOf("/")
        if (start != -1) {
            url = url.substring(start + 1)
            return url
        } else {
            return null
        }
    }

    /**
     * 视频导出目录。
     */
    val AEExportVideoPath: String
        get() {
            // Unlike the other folders, exports go to a public AnimalElimination folder inside
            // DCIM, so they sit outside the app's own storage.
            val file = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    .absolutePath + File.separator + AE_FILE_NAME
            )
            if (!file.isDirectory || !file.exists()) {
                file.mkdirs()
            }
            return file.absolutePath
        }

    //获取文件下载目录
    val AEDownloadPath: String
        get() {
            val file = File(AEFilesDir + File.separator + AE_DOWNLOAD_PATH)
            if (!file.isDirectory || !file.exists()) {
                file.mkdirs()
            }
            return file.absolutePath
        }

    //获取下载目录下指定文件的路径
    fun getAEDownloadPath(fileName: String): String {
        // Same folder as AEDownloadPath, with fileName appended; only the folder is created, not
        // the file.
        val file = File(AEFilesDir + File.separator + AE_DOWNLOAD_PATH)
        if (!file.isDirectory || !file.exists()) {
            file.mkdirs()
        }
        return file.absolutePath + File.separator + fileName
    }

    //视频剪辑输出目录
    val AEVideoClipPath: String
        get() {
            val file = File(AECacheDir + File.separator + AE_VIDEO_CLIP_PATH)
            if (!file.isDirectory || !file.exists()) {
                file.mkdirs()
            }
            return file.absolutePath
        }

    //获取音乐目录
    fun getAEMusicPath(audioFileName: String): String {
        // Only the music folder is created; the returned file path may not exist yet.
        // getAEFontPath works the same way for fonts.
        val file = File(AEFilesDir + File.separator + AE_MUSIC_PATH)
        if (!file.isDirectory || !file.exists()) {
            file.mkdirs()
        }
        return file.absolutePath + File.separator + audioFileName
    }

    //获取字体目录
    fun getAEFontPath(fontFileName: String): String {
        val file = File(AEFilesDir + File.separator + AE_FONT_PATH)
        if (!file.isDirectory || !file.exists()) {
            file.mkdirs()
        }
        return file.absolutePath + File.separator + fontFileName
    }

    //获取视频输出目录
    val AEOutputPath: String
        get() {
            val file = File(AEFilesDir + File.separator + AE_OUTPUT_PATH)
            if (!file.isDirectory || !file.exists()) {
                file.mkdirs()
            }
            return file.absolutePath
        }

    //获取视频转换输出目录
    val AEConvertOutputPath: String
        get() {
            val file = File(AEFilesDir + File.separator + AE_CONVERT_OUTPUT_PATH)
            if (!file.isDirectory || !file.exists()) {
                file.mkdirs()
            }
            return file.absolutePath
        }

    //获取启动图广告图片路径
    val AEStartAdImagePath: String
        get() = AEImageDirPath + File.separator + AE_ADIMG_LAUNCH

    //获取获取启动图用户分享图片路径
    val AEStartShareImagePath: String
        get() = AEImageDirPath + File.separator + AE_MEDAL_SHARE_BITMAP

    //判断启动图广告图片路径
    val isStartAdImageValid: Boolean
        get() {
            // True only for an existing regular file; a folder at that path counts as invalid.
            val file = File(AEStartAdImagePath)
            return file.exists() && file.isFile
        }

    //获取下载文件路径名称
    fun getDownloadFileNamePath(versionName: String): String {
        // With versionName "1.2.0" this gives "<download folder>/AnimalElimination_1.2.0.apk", the
        // same name getDownloadFileName builds.
        return AEDownloadPath + File.separator + AE_FILE_NAME + "_" + versionName + ".apk"
    }

    //获取下载目录下指定文件的路径
    fun getQZXDownloadFilePath(fileName: String): String {
        return AEDownloadPath + File.separator + fileName
    }

    //获取下载文件名
    fun getDownloadFileName(versionName: String): String {
        return AE_FILE_NAME + "_" + versionName + ".apk"
    }

    // 获取拍摄图片素材背景图
    val TempImageName: String
        get() = AECacheDir + File.separator + AE_TEMP_IMAGE_NAME

    // 删除Tab 默认和选中的Icon
    fun deleteTab3Image() {
        // deleteFileWithPath returns false when an icon is absent, and that result is ignored
        // here, so missing icons are not an error.
        deleteFileWithPath(AEImageDirPath + File.separator + AE_TAB3_DEFAULT_ICON)
        deleteFileWithPath(AEImageDirPath + File.separator + AE_TAB3_SELECT_ICON)
    }

    //存数据到文件
    fun write(fileName: String, content: String?) {
        var content = content
        val out: FileOutputStream
        // A null content writes an empty file rather than skipping the write.
        if (content == null) content = ""
        try {
            // MODE_PRIVATE replaces any earlier contents of the file in the app's private files
            // folder; use closes the stream even if the write throws, and any failure is only
            // printed.
            out = Utils.getApp().openFileOutput(fileName, Context.MODE_PRIVATE)
            out.use { it.write(content.toByteArray()) }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    //从文件读取数据
    fun read(fileName: String): String? {
        return try {
            // Returns "" when the file can't be opened and null when readInStream fails mid-read,
            // so callers must handle both.
            readInStream(Utils.getApp().openFileInput(fileName))
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }

    }

    /**
     * Reads the whole stream in 512-byte chunks and closes it through use, even on failure.
     */
    fun readInStream(inStream: InputStream): String? {
        try {
            val outStream = ByteArrayOutputStream()
            val buffer = ByteArray(512)
            inStream.use { `is` ->
                outStream.use { os ->
                    while (true) {
                        val count = `is`.read(buffer)
                        if (count == -1) break
                        os.write(buffer, 0, count)
                    }
                }
            }
            // Closing a ByteArrayOutputStream has no effect on its data, so toString still works
            // after use, decoding with the platform's default charset.
            return outStream.toString()
        } catch (e: IOException) {
            // Read errors are logged and end in a null return; the partly read data is dropped.
            Logger.i("FileUtils.readInStream = " + e.message)
        }
        return null
    }

    /**
     * Makes sure the folder exists but never creates the file itself; the caller gets a File
     * object to open or create.
     */
    fun createFile(folderPath: String, fileName: String): File {
        val myFolderPath = File(folderPath)
        if (!myFolderPath.exists()) {
            myFolderPath.mkdirs()
        }
        return File(folderPath, fileName)
    }

    //写入文件到sdcard目录
    fun writeFile(buffer: ByteArray, folder: String, fileName: String): Boolean {
        var writeSucc: Boolean
        writeSucc = false
        // Targets the external storage root only when it is mounted.
        val sdCardExist = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
        var folderPath: String
        if (sdCardExist) {
            folderPath =
                Environment.getExternalStorageDirectory().toString() + File.separator + folder + File.separator
        } else {
            // With no mounted storage, folderPath is empty and the file is opened by fileName
            // alone, relative to the process's working directory.
            folderPath = ""
        }
        val fileDir = File(folderPath)
        if (!fileDir.exists()) {
            fileDir.mkdirs()
        }
        // folderPath already ends with a separator, so plain concatenation gives
        // "<root>/<folder>/<fileName>".
        val filePath = File(folderPath + fileName)
        try {
            FileOutputStream(filePath).use { out ->
                out.write(buffer)
                writeSucc = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // true only when the write returned without throwing; an earlier failure leaves false and
        // is only printed.
        return writeSucc
    }

    //获取文件名（包含大小写后缀）
    fun getFileName(filePath: String): String {
        // For "/a/b.mp4" this gives "b.mp4"; with no separator, lastIndexOf gives -1, so the whole
        // string is returned.
        return if (TextUtils.isEmpty(filePath)) "" else filePath.substring(filePath.lastIndexOf(File.separator) + 1)
    }

    //获取文件名（不包含后缀）
    fun getFileNameNoFormat(filePath: String): String {
        return if (TextUtils.isEmpty(filePath)) "" else {
            // A '.' before the last separator is not an extension. For example, "/a/b.mp4" gives
            // "b", and "/a.b/c" gives "c".
            val point = filePath.lastIndexOf('.')
            val start = filePath.lastIndexOf(File.separator) + 1
            filePath.substring(start, if (point < start) filePath.length else point)
        }
    }

    //获取文件后缀名
    fun getFileFormat(fileName: String): String {
        // Takes the text after the last '.': "a.tar.gz" gives "gz", and a name with no '.' comes
        // back whole.
        return if (TextUtils.isEmpty(fileName)) "" else fileName.substring(fileName.lastIndexOf('.') + 1)
    }

    //获取文件大小 b
    fun getFileSize(filePath: String): Long {
        val file = File(filePath)
        // A missing file reads as 0 bytes, the same as an empty one.
        return if (file.exists()) file.length() else 0
    }

    //获取文件大小 转换单位
    fun getFileSize(size: Long): String {
        // Zero and negative sizes give "0" with no unit.
        if (size <= 0) return "0"
        val df = DecimalFormat("##.##")
        // Works in kilobytes first: 1536 bytes gives 1.5, printed as "1.5K"; 3145728 bytes gives
        // 3072 KB, which reaches 1024 and is divided again to "3M".
        var fileSize: Float = (size / 1024f)
        if (fileSize >= 1024) {
            fileSize /= 1024
            return df.format(fileSize.toDouble()) + "M"
        } else {
            return df.format(fileSize.toDouble()) + "K"
        }
    }

    // 转换文件大小
    fun formatFileSize(fileSize: Long): String {
        // The "#.00" pattern always prints two decimals: 1536 gives "1.50K" and 2097152 gives
        // "2.00M".
        val df = DecimalFormat("#.00")
        val fileSizeString: String
        // Empty or negative sizes report "0M", not "0B".
        if (fileSize <= 0) {
            fileSizeString = "0M"
        } else if (fileSize < 1024) {
            fileSizeString = df.format(fileSize.toDouble()) + "B"
        } else if (fileSize < 1048576) {
            fileSizeString = df.format(fileSize.toDouble() / 1024) + "K"
        } else if (fileSize < 1073741824) {
            fileSizeString = df.format(fileSize.toDouble() / 1048576) + "M"
        } else {
            fileSizeString = df.format(fileSize.toDouble() / 1073741824) + "G"
        }
        return fileSizeString
    }

    //递归求取目录大小
    fun getDirSize(dir: File?): Long {
        // Null and non-folder arguments both count as 0, so a plain file passed here adds nothing.
        if (dir == null) {
            return 0
        }
        if (!dir.isDirectory) {
            return 0
        }
        var dirSize: Long = 0
        val files = dir.listFiles()

        // Sub-folders add their own length entry as well as everything inside them, found by
        // recursion.
        for (file in files) {
            if (file.isFile) {
                dirSize += file.length()
            } else if (file.isDirectory) {
                dirSize += file.length()
                dirSize += getDirSize(file) // 递归调用继续统计
            }
        }
        return dirSize
    }

    /**
     * Copies one byte per read call until -1; use closes both streams, and the bytes stay readable
     * from out afterwards.
     */
    fun toBytes(`in`: InputStream): ByteArray {
        val out = ByteArrayOutputStream()
        `in`.use { input ->
            out.use { output ->
                while (true) {
                    val data = input.read()
                    if (data == -1) {
                        break
                    }
                    output.write(data)
                }
            }
        }
        return out.toByteArray()
    }

    //检查目录是否存在
    fun checkFileExists(name: String): Boolean {
        var status: Boolean

        // An empty name is reported as not existing without touching the disk.
        if (name != "") {
            val path = Environment.getExternalStorageDirectory()

            // name is appended with no separator, so it must start with one: "/Music" checks
            // "<storage root>/Music".
            val newPath = File(path.toString() + name)
            status = newPath.exists()
        } else {
            status = false
        }

        return status
    }

    //查看文件是否存在
    fun checkFilePathExists(path: String): Boolean {
        return File(path).exists()
    }

    //获取sdcard剩余空间
    fun getFreeDiskSpace(): Long {
        // The result is in kilobytes: 1,000,000 free blocks of 4096 bytes give 4,000,000.
        val status = Environment.getExternalStorageState()

        if (status == Environment.MEDIA_MOUNTED) {
            try {
                val path = Environment.getExternalStorageDirectory()
                val stat = StatFs(path.path)
                val blockSize = stat.blockSize.toLong()
                val availableBlocks = stat.availableBlocks.toLong()

                return availableBlocks * blockSize / 1024
            } catch (e: Exception) {
                e.printStackTrace()
                // 0 means the size couldn't be read, while -1 means the storage isn't mounted.
                return 0
            }

        } else {
            return -1
        }
    }

    //创建目录(传目录路径)
    fun createDirectory(directoryName: String): Boolean {
        var status: Boolean

        if (directoryName != "") {
            val path = Environment.getExternalStorageDirectory()
            // As in checkFileExists, directoryName must begin with a separator; mkdir creates one
            // level only, so a missing parent makes it fail.
            val newPath = File(path.toString() + directoryName)
            newPath.mkdir()
            // Set to true whatever mkdir returned, so true only means the name was not empty.
            status = true

        } else
            status = false
        return status
    }

    //判断是否是手机sdcard
    fun checkSaveLocationExists(): Boolean {
        val sdStatus = Environment.getExternalStorageState()
        return sdStatus == Environment.MEDIA_MOUNTED
    }

    //判断是否是扩展sd卡
    //判断是否有第三方扩展存储，即能否找到sd卡的目录
    fun checkExternalSDExists(): Boolean {
        val envMap = System.getenv()
        // Only checks that the SECONDARY_STORAGE environment variable is present, not that its
        // folder exists.
        return envMap.containsKey("SECONDARY_STORAGE")
    }

    //删除目录
    fun deleteDirectory(fileName: String): Boolean {
        var status: Boolean
        val sdSecurity = SecurityManager()

        if (fileName != "") {
            val path = Environment.getExternalStorageDirectory()

            // fileName is joined to the storage root with no separator, as in checkFileExists.
            val newPath = File(path.toString() + fileName)
            sdSecurity.checkDelete(newPath.toString())

            if (newPath.isDirectory) {
                val listfile = newPath.list()
                try {
                    // Deletes only the direct children; a sub-folder that isn't empty stays,
                    // because File.delete just returns false for it.
                    for (i in listfile.indices) {
                        val deletedFile = File(newPath.toString() + "/" + listfile[i].toString())
                        deletedFile.delete()
                    }

                    // File.delete reports failure by returning false rather than throwing, so
                    // status becomes true once the loop ends, whatever each delete returned.
                    newPath.delete()
                    Logger.i("DirectoryManager deleteDirectory = $fileName")
                    status = true
                } catch (e: Exception) {
                    e.printStackTrace()
                    status = false
                }

            } else
                status = false
        } else
            status = false
        return status
    }

    fun noCheckerDeleteFile(filePath: String) {
        // Deletes quietly: an empty path, a missing file or a failed delete all end with no result
        // and no log.
        if (!TextUtils.isEmpty(filePath)) {
            val file = File(filePath)
            if (file.exists()) {
                file.delete()
            }
        }
    }


    //删除文件
    fun deleteFile(filePath: String): Boolean {
        var status: Boolean
        val sdSecurity = SecurityManager()

        if (!TextUtils.isEmpty(filePath)) {
            val newPath = File(filePath)
            sdSecurity.checkDelete(newPath.toString())

            // Only regular files are handled; a folder or a missing path gives false without any
            // delete being tried.
            if (newPath.isFile) {
                try {
                    Logger.i("DirectoryManager deleteFile = $filePath")

                    newPath.delete()
                    // true means a delete was tried on a regular file; the value returned by
                    // delete itself is not checked.
                    status = true

                } catch (se: SecurityException) {
                    se.printStackTrace()
                    status = false
                }

            } else
                status = false
        } else
            status = false
        return status
    }

    fun deleteBlankPath(path: String): Int { //0:删除成功，1:目录不可写，2:目录非空，3:目录删除失败
        val file = File(path)
        // canWrite is false for a path that doesn't exist, so a missing folder returns 1.
        if (!file.canWrite()) {
            return 1
        } else {
            val tempList = file.list()
            // list gives null for a non-folder, so a writable plain file skips this check and is
            // deleted, returning 0.
            if (tempList != null && tempList.size > 0) {
                return 2

            }
            if (file.delete()) {
                return 0
            } else {
                return 3
            }
        }
    }

    //文件重命名
    fun reNamePath(oldName: String, newName: String): Boolean {
        // Uses File.renameTo, which gives false on failure instead of throwing; it can also move
        // the file when the new name has another folder.
        return File(oldName).renameTo(File(newName))
    }

    //删除一个文件
    fun deleteFileWithPath(filePath: String): Boolean {
        val sdSecurity = SecurityManager()

        val newPath = File(filePath)
        sdSecurity.checkDelete(filePath)
        // Returns true whenever the path was a regular file, even if delete fails; folders and
        // missing paths give false.
        if (newPath.isFile) {
            Logger.i("DirectoryManager deleteFile = $filePath")
            newPath.delete()
            return true
        } else return false
    }

    //删除一个文件夹下的所有文件
    fun clearFileWithPath(filePath: String) {

        val files = listPathFiles(filePath)
        if (files.isEmpty()) {
            return
        }

        for (f in files) {
            // The files come from listPathFiles, so this clears the regular files in filePath and in
            // its subfolders; the folders stay.
            if (f.isDirectory) {//判断是否文件夹
                clearFileWithPath(f.absolutePath)
            } else {
                f.delete()
            }
        }

    }

    //获取SD卡的根目录
    val sdRoot: String
        get() = Environment.getExternalStorageDirectory().absolutePath


    //获取扩展SD卡的根目录
    val externalSDRoot: String
        get() = System.getenv()["SECONDARY_STORAGE"].toString()



    //获得此相应路径下的所有文件夹
    fun listPath(root: String): List<String> {
        // Collects only the direct sub-folders of root, skipping names that start with "."; files
        // and deeper levels are left out.
        val allPath = ArrayList<String>()
        val sdSecurity = SecurityManager()

        val rootDir = File(root)
        sdSecurity.checkRead(root)

        // A root that isn't a folder gives an empty list.
        if (rootDir.isDirectory) {
            val files = rootDir.listFiles()
            for (file in files) {
                if (file.isDirectory && !file.name.startsWith(".")) {
                    allPath.add(file.absolutePath)
                }
            }
        }
        return allPath
    }

    //获取一个文件夹下的所有文件
    fun listPathFiles(root: String): List<File> {
        val allPath = ArrayList<File>()
        val sdSecurity = SecurityManager()

        val rootDir = File(root)
        sdSecurity.checkRead(root)

        // listFiles() gives null when root is not a readable directory, and nothing is collected.
        // Regular files are collected from root and, through the subfolders, from below it.
        val files = rootDir.listFiles() ?: return allPath
        for (file in files) {
            if (file.isFile) {
                allPath.add(file)
            } else {
                // Everything that isn't a regular file is treated as a folder and searched
                // recursively; a path that is neither yields nothing through the null check above.
                allPath.addAll(listPathFiles(file.absolutePath))
            }
        }

        return allPath

    }

    //路径状态
    enum class PathStatus {
        /**
         * EXITS is returned when anything is already at the path, even a plain file; ERROR covers
         * any failed mkdir.
         */
        SUCCESS, EXITS, ERROR
    }

    //创建文件夹
    fun createPath(newPath: String): PathStatus {
        val path = File(newPath)
        if (path.exists()) {
            return PathStatus.EXITS
        }
        // mkdir creates only the last level, so a missing parent folder gives ERROR.
        return if (path.mkdir()) {
            PathStatus.SUCCESS
        } else {
            PathStatus.ERROR
        }

    }

    //获取路径最后一级的名称
    fun getPathName(absolutePath: String): String {
        // For "/a/b" this gives "b"; a trailing separator gives "", and no separator returns the
        // whole string.
        val start = absolutePath.lastIndexOf(File.separator)
        val end = absolutePath.length
        return absolutePath.substring(start + 1, end)
    }

    //获取APP缓存
    fun getAppCache(dir: String): String {
        // Uses the app's internal cache folder rather than the external roots above; the returned
        // path ends with "/" so a file name can be appended directly.
        val cache = Utils.getApp().cacheDir.absolutePath + "/" + dir + "/"
        val file = File(cache)
        if (!file.exists()) {
            file.mkdirs()
        }
        return cache
    }

    fun getRealPathFromUri(contentUri: Uri): String {
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        val resolver = Utils.getApp().contentResolver
        // Reads the file path from the DATA column of the first row; a null cursor fails at the
        // !!, and the cursor is assumed to have at least one row.
        val cursor = resolver.query(contentUri, proj, null, null, null)
        cursor!!.use {
            val columnIndex = it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            it.moveToFirst()
            return it.getString(columnIndex)
        }
    }

    //专门为安卓7.0camera uri 写的
    fun getRealPathForAndroidN(contentUri: Uri): String {
        val resolver = Utils.getApp().contentResolver
        val cursor = resolver.query(contentUri, null, null, null, null)
        // Only the display name is read, and the path is rebuilt by appending it to the system
        // camera folder, so the result is correct only for files stored there.
        val columnIndex = cursor!!.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)
        cursor.moveToFirst()
        val name = cursor.getString(columnIndex)
        cursor.close()
        var path = ""
        // An empty display name gives "" instead of a camera-folder path.
        if (!TextUtils.isEmpty(name)) {
            path = getSystemCameraPath() + name
        }
        return path
    }

    fun getFileUri(filePath: String?): Uri? {
        // Null and empty paths give a null Uri.
        if (TextUtils.isEmpty(filePath)) {
            return null
        }
        //判断Android版本
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Uri.parse("file://$filePath")
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Uri.fromFile(File(filePath))
            } else {
                forceGetFileUri(File(filePath))
            }
        } else {
            Uri.parse("file://$filePath")
        }
    }

    /**
     * 关闭 file:// Uri 暴露检查后返回文件的 file:// Uri
     */
    private fun forceGetFileUri(shareFile: File): Uri {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                val method = StrictMode::class.java.getDeclaredMethod("disableDeathOnFileUriExposure")
                method.invoke(null)
            } catch (e: Exception) {
                Log.e("TAG", Log.getStackTraceString(e))
            }
        }
        return Uri.parse("file://" + shareFile.absolutePath)
    }


    /**
     * Counts regular files through all levels: each folder entry is counted, then taken back and
     * replaced by its own count. A folder with 2 files and one sub-folder holding 3 files gives 3
     * - 1 + 3 = 5.
     */
    fun getFileCount(dir: File): Long {
        var count: Long = 0
        val files = dir.listFiles()
        count += files.size.toLong()
        for (file in files) {
            if (file.isDirectory) {
                count--
                count += getFileCount(file)
            }
        }
        return count
    }

    // 获取系统相机目录
    fun getSystemCameraPath(): String {
        // Ends with a separator so a file name can be appended directly, as getRealPathForAndroidN
        // does.
        return Environment.getExternalStorageDirectory().toString() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator
    }

    fun readFromFile(fileName: String?, offset: Int, len: Int): ByteArray? {
        var len = len
        if (fileName == null) {
            return null
        }

        val file = File(fileName)
        if (!file.exists()) {
            return null
        }

        var buffer: ByteArray? = null

        // If user input a negative number, we would return null.
        if (offset < 0) {
            return null
        }
        // -1 means "to end of file". For a 100-byte file, offset 0 with len -1 reads 100 bytes,
        // and offset 10 with len -1 reads the last 90.
        if (len == -1) {
            // len stays an Int, as does the file length used here and below.
            len = file.length().toInt() - offset
        }

        // If user input a negative number, we would return null.
        if (len <= 0) {
            return null
        }
        // Check if file length is large enough for the offset and len
        if (offset + len > file.length().toInt()) {
            // Reads must fit inside the file: a 100-byte file accepts offset 90 with len 10, but
            // offset 95 with len 10 gives null.
            return null
        }

        try {
            RandomAccessFile(fileName, "r").use { raf ->
                buffer = ByteArray(len)
                raf.seek(offset.toLong())
                // readFully fills the whole buffer or throws; any failure clears the buffer, so
                // the result is either all len bytes or null.
                raf.readFully(buffer)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            buffer = null
        }

        return buffer
    }

    fun copy(src: File, dst: File) {
        // Opens src through use so the input is closed after the copy; errors reach the caller.
        FileInputStream(src).use { `in` -> copy(`in`, dst) }
    }

    /**
     * Writes src into dst, replacing its contents, and closes only dst; closing src is left to the
     * caller. Failures throw, so a normal return always gives true.
     */
    fun copy(src: InputStream, dst: File): Boolean {
        FileOutputStream(dst).use { out ->
            // Transfer bytes from in to out
            val buf = ByteArray(1024)
            var len: Int = src.read(buf)
            // The loop ends when read returns -1 at end of stream, or 0.
            while (len > 0) {
                out.write(buf, 0, len)
                len = src.read(buf)
            }
        }
        return true
    }

    fun copyFile(src: File?, destPath: String?): Boolean {
        if (src == null || destPath == null) {
            return false
        }

        val dest = File(destPath)
        if (dest.exists()) {
            // Any earlier file at destPath is removed first, so the copy replaces it instead of
            // writing over old bytes.
            dest.delete()
        }

        try {
            // A createNewFile failure is only printed; opening the output stream below then
            // reports the real error.
            dest.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        var srcChannel: FileChannel? = null
        var dstChannel: FileChannel? = null

        try {
            srcChannel = FileInputStream(src).channel
            dstChannel = FileOutputStream(dest).channel
            // The whole source is handed over from position 0 in a single transferTo call.
            srcChannel.transferTo(0, srcChannel.size(), dstChannel)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return false
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        } finally {
            try {
                // Both channels are closed in finally, so they are released on success and on the
                // failure returns above.
                srcChannel?.close()
                dstChannel?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        return true
    }

}
