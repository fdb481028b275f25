/*
 * Checks that WriteLogger appends each written string as its own line to a named file in the app's
 * external "log" directory. The test does not assume a write has finished when writeContent
 * returns, so it polls the file for the expected line count.
 */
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
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WriteLoggerTest {

    @Test
    public void appendsOneLinePerWrite() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WriteLogger logger = new WriteLogger("test_log.txt");
        File file = new File(app.getExternalFilesDir("log"), "test_log.txt");
        logger.writeContent("first");
        // Waiting for the first line before the second write makes the order in the final list
        // meaningful.
        awaitLines(file, 1);
        logger.writeContent("second");
        assertEquals(Arrays.asList("first", "second"), awaitLines(file, 2));
    }

    private static List<String> awaitLines(File file, int count) throws Exception {
        // Polls every 20 ms for up to 10 s and returns the last read, which may be null or have a
        // different size, so the assertion reports what was seen instead of hanging.
        long deadline = System.currentTimeMillis() + 10_000;
        List<String> lines = null;
        while (System.currentTimeMillis() < deadline) {
            lines = file.exists() ? Files.readAllLines(file.toPath()) : null;
            if (lines != null && lines.size() == count) {
                break;
            }
            Thread.sleep(20);
        }
        return lines;
    }
}
