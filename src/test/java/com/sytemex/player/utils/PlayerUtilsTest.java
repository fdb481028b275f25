/*
 * Checks ChannelUtils, DeviceUtils and FileUtils against Robolectric's application. The tests
 * cover how the channel id is chosen from stored values, the market channel range, and the eight
 * user groups taken from the Android id. They also cover device ids, the version, and file helpers
 * under the app's folders.
 */
package com.sytemex.player.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.blankj.utilcode.util.Utils;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PlayerUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Gives the blankj helpers the application before any utility is called.
        Utils.init(app);
    }

    @Test
    public void channelIdPrefersSavedThenOriginalThenApkChannel() {
        // With nothing saved the channel is 5060002. A saved original channel replaces it, and a
        // value under key_channel_id replaces both.
        assertEquals("5060002", ChannelUtils.INSTANCE.getChannelId());
        SpUtils.INSTANCE.setKeyOriginalChannel("5060009");
        assertEquals("5060009", ChannelUtils.INSTANCE.getChannelId());
        assertTrue(ChannelUtils.INSTANCE.isMarketChannel());
        SpUtils.INSTANCE.writeString("key_channel_id", "5060100");
        assertEquals("5060100", ChannelUtils.INSTANCE.getChannelId());
        assertFalse(ChannelUtils.INSTANCE.isMarketChannel());
    }

    @Test
    public void marketChannelsAreTheInclusiveRange() {
        // The market range runs from 5060007 to 5060013 with both ends included, and text that is
        // not a number is never a market channel.
        assertFalse(ChannelUtils.INSTANCE.isMarketChannel("5060006"));
        assertTrue(ChannelUtils.INSTANCE.isMarketChannel("5060007"));
        assertTrue(ChannelUtils.INSTANCE.isMarketChannel("5060013"));
        assertFalse(ChannelUtils.INSTANCE.isMarketChannel("5060014"));
        assertFalse(ChannelUtils.INSTANCE.isMarketChannel("market"));
    }

    @Test
    public void eightUserGroupsFollowTheAndroidIdsLastCharacter() {
        // The expected groups match the last character's base-36 digit modulo 8, with 0 when the
        // character has none: 7 gives 7, 9 gives 1, b (11) and Z (35) both give 3, and '-' gives
        // 0.
        String[][] cases = {{"a1b2c7", "7"}, {"00009", "1"}, {"abcb", "3"}, {"ABCZ", "3"}, {"abc-", "0"}};
        for (String[] c : cases) {
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, c[0]);
            // The Android id is the failure message, so a failing case names itself.
            assertEquals(c[0], Integer.parseInt(c[1]), ChannelUtils.INSTANCE.getEightUserType());
        }
    }

    @Test
    public void deviceIdsAndVersion() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "id42");
        assertEquals("id42", DeviceUtils.INSTANCE.getAndroidId());
        String uuid = DeviceUtils.INSTANCE.getUUID();
        // The UUID is 32 lower-case hex digits and stays the same on a second call.
        assertTrue(uuid, uuid.matches("[0-9a-f]{32}"));
        assertEquals(uuid, DeviceUtils.INSTANCE.getUUID());
        assertEquals("v1.0.0", DeviceUtils.INSTANCE.getVersionName());
        assertEquals(1, DeviceUtils.INSTANCE.getVersionCode());
        assertEquals("", DeviceUtils.INSTANCE.getImei());
    }

    @Test
    public void appFoldersAndFileRoundTrip() throws Exception {
        assertTrue(new File(FileUtils.INSTANCE.getAECacheDir()).isDirectory());
        assertTrue(new File(FileUtils.INSTANCE.getAEFilesDir()).isDirectory());

        FileUtils.INSTANCE.write("note.txt", "hello");
        assertEquals("hello", FileUtils.INSTANCE.read("note.txt"));
        // A missing file reads as an empty string instead of failing.
        assertEquals("", FileUtils.INSTANCE.read("missing.txt"));

        File src = new File(app.getFilesDir(), "note.txt");
        File copy = FileUtils.INSTANCE.createFile(FileUtils.INSTANCE.getAEFilesDir() + "/copies", "note.txt");
        assertTrue(FileUtils.INSTANCE.copyFile(src, copy.getPath()));
        // Five bytes, the length of "hello".
        assertEquals(5, FileUtils.INSTANCE.getFileSize(copy.getPath()));
        FileUtils.INSTANCE.noCheckerDeleteFile(copy.getPath());
        assertFalse(copy.exists());

        // The copy is already deleted, so only the path text is used to get its name without the
        // folder and extension.
        assertEquals("note", FileUtils.INSTANCE.getFileNameNoFormat(copy.getPath()));
        // no extension, or a dot in a folder's name
        assertEquals("copies", FileUtils.INSTANCE.getFileNameNoFormat("/data/copies"));
        assertEquals("c", FileUtils.INSTANCE.getFileNameNoFormat("/a.b/c"));
    }
}
