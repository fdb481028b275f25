package com.leon.channel.helper;

import android.content.Context;

import java.io.File;
import java.util.zip.ZipFile;

/**
 * Stand-in for the channel reader library (not served by any registry).
 * Reads the channel written into the installed APK's zip comment; null when there is none.
 */
public final class ChannelReaderUtil {

    private ChannelReaderUtil() {
    }

    public static String getChannel(Context context) {
        if (context == null) {
            return null;
        }
        File apk = new File(context.getPackageCodePath());
        if (!apk.isFile()) {
            return null;
        }
        try (ZipFile zip = new ZipFile(apk)) {
            String comment = zip.getComment();
            return comment == null ? null : comment.trim();
        } catch (Exception e) {
            return null;
        }
    }
}
