/*
 * Appends one line of text to a log file under the app's external "log" files directory, doing the
 * work on a background IO thread. Each write first checks the file size and deletes the file once
 * it passes 256 MiB, so the log restarts instead of growing without limit.
 */
package com.obraren.sceneadsdk.base.utils.log;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.obraren.sceneadsdk.base.services.IModuleSceneAdService;
import com.obraren.sceneadsdk.base.services.ModuleService;
import com.obraren.sceneadsdk.base.utils.FileUtil;

import java.io.File;

public class WriteLogger {

    private static final String DEFAULT_LOG_FILE_NAME = "xmscenesdk_other.txt";

    /**
     * 256 * 1024 * 1024 = 268,435,456 bytes; the long suffix keeps the value in long arithmetic.
     */
    private static final long DEFAULT_LOG_FILE_SIZE = 256 * 1024 * 1024L;

    private final String mFileName;

    /**
     * Null or empty names fall back to the shared default file, so every instance has a usable
     * name.
     */
    WriteLogger(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            mFileName = DEFAULT_LOG_FILE_NAME;
        } else {
            mFileName = fileName;
        }
    }

    /**
     * 内容写入到文件中
     */
    public void writeContent(final String content) {
        ThreadUtils.Task<Object> task = new ThreadUtils.Task<Object>() {
            @Override
            public Object doInBackground() throws Throwable {
                Context context = ModuleService.getService(IModuleSceneAdService.class).getApplication();
                // Without an application context there is no directory to resolve, so the write is
                // silently dropped.
                if (context == null) {
                    return null;
                }
                File file = new File(context.getExternalFilesDir("log"), mFileName);
                long size = FileUtil.getFileSize(file);
                // The check runs before the append, so one write can push the file past the limit;
                // it is trimmed on the following write.
                if (file.exists() && size > DEFAULT_LOG_FILE_SIZE) {
                    //超出256mb，则删除原来内容
                    FileUtil.deleteFile(file.getPath());
                }
                // The true flag appends rather than overwrites, and the added newline keeps one
                // entry per line.
                FileIOUtils.writeFileFromString(file, content + "\n", true);
                return null;
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFail(Throwable t) {
            }

            @Override
            public void onSuccess(Object result) {
            }
        };
        // Failures and cancellation reach empty callbacks, so callers get no signal either way.
        ThreadUtils.executeByIo(task);
    }


}
