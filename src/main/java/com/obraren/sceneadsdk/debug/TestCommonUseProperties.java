/*
 * Keeps debug-only key/value pairs in a properties file under external storage, so values can be
 * changed on the device by hand. It is a lazily created singleton whose public read and write
 * methods are synchronized on the instance. Every operation does nothing unless the SDK is in
 * debug mode and the matching storage permission is granted; reads then return the caller's
 * default. Each key is stored with the SDK's product id appended, so different products sharing
 * the file do not overwrite each other's values.
 */
package com.obraren.sceneadsdk.debug;

import android.os.Environment;

import com.blankj.utilcode.util.PermissionUtils;
import com.obraren.sceneadsdk.adcore.core.SceneAdSdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class TestCommonUseProperties {

    private static volatile TestCommonUseProperties sIns;
    /**
     * Built once when the class loads, from the external storage root.
     */
    private final static String PATH_MAIN
            = Environment.getExternalStorageDirectory().toString() + "/xmscenesdk";
    private final static String PATH_COMMON_USE_TEST_FILE
            = PATH_MAIN + File.separator + "common_use.txt";

    private TestCommonUseProperties() {
        super();
    }

    /**
     * Double-checked locking; sIns is volatile so other threads never see a partly built instance.
     */
    public static TestCommonUseProperties getInstance() {
        if (sIns == null) {
            synchronized (TestCommonUseProperties.class) {
                if (sIns == null) {
                    sIns = new TestCommonUseProperties();
                }
            }
        }
        return sIns;
    }

    /**
     * Reads the whole file first, then rewrites it with one key changed. The input must be loaded
     * before the FileOutputStream is opened, because opening it truncates the file and would lose
     * every other key. If the load throws, the output is never opened and the file stays as it
     * was.
     */
    private void writeProperties(String filePath, String key, String value) {
        if (SceneAdSdk.isDebug() && PermissionUtils.isGranted("android.permission.WRITE_EXTERNAL_STORAGE")) {
            Properties props = new Properties();
            InputStream input = null;
            OutputStream output = null;

            try {
                input = new FileInputStream(filePath);
                // 加载输入流
                props.load(input);
                output = new FileOutputStream(filePath);
                // Set the property value
                props.setProperty(key, value);
                props.store(output, "Update '" + key + "' value");
            } catch (IOException io) {
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }
                    if (output != null) {
                        output.close();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Makes sure the directory and file exist before the helper runs, so the helper's
     * FileInputStream does not fail on a first write. mkdir creates only the last directory level.
     */
    public synchronized void writeProperties(String key, String value) {
        if (SceneAdSdk.isDebug() && PermissionUtils.isGranted("android.permission.WRITE_EXTERNAL_STORAGE")) {
            File parentDir = new File(PATH_MAIN);
            if (!parentDir.exists()) {
                parentDir.mkdir();
            }
            File file = new File(PATH_COMMON_USE_TEST_FILE);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                }
            }
            // The stored key has the product id appended: key "temp_channel" with product id 123
            // is saved as "temp_channel123".
            writeProperties(PATH_COMMON_USE_TEST_FILE, key + SceneAdSdk.getPrdid(), value);
        }
    }

    /**
     * 获取值
     */
    public synchronized String getProperties(String key, String defaultValue) {
        // Needs read permission only; a missing file, an unreadable file or an absent key all
        // return defaultValue.
        if (SceneAdSdk.isDebug() && PermissionUtils.isGranted("android.permission.READ_EXTERNAL_STORAGE")) {
            Properties prop = new Properties();
            try (InputStream is = new FileInputStream(PATH_COMMON_USE_TEST_FILE)) {
                prop.load(is);
                return prop.getProperty(key + SceneAdSdk.getPrdid(), defaultValue);
            } catch (Exception e) {
            }
        }
        return defaultValue;
    }


    /**
     * Key names shared with callers of getProperties and writeProperties.
     */
    public interface consts {
        String TEMP_CHANNEL = "temp_channel";
    }

}
