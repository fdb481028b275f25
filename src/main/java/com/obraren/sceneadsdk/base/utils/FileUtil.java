/*
 * Small file helpers that act only on regular files. Directories and missing paths give a size of
 * 0 and are never deleted.
 */
package com.obraren.sceneadsdk.base.utils;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 文件大小，不存在时为 0
     */
    public static long getFileSize(File file) {
        return file != null && file.isFile() ? file.length() : 0;
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // Returns false when the path is not a regular file or when the delete fails.
        return file.isFile() && file.delete();
    }
}
