package com.obraren.sceneadsdk.base.utils.log;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WriteLoggerTest {

    @Test
    public void appendsOneLinePerWrite() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WriteLogger logger = new WriteLogger("test_log.txt");
        logger.writeContent("first");
        logger.writeContent("second");
        File file = new File(app.getExternalFilesDir("log"), "test_log.txt");
        long deadline = System.currentTimeMillis() + 5000;
        List<String> lines = null;
        while (System.currentTimeMillis() < deadline) {
            lines = file.exists() ? Files.readAllLines(file.toPath()) : null;
            if (lines != null && lines.size() == 2) {
                break;
            }
            Thread.sleep(20);
        }
        // each write runs as its own IO task, so the two lines may land in either order
        Collections.sort(lines);
        assertEquals(Arrays.asList("first", "second"), lines);
    }
}
