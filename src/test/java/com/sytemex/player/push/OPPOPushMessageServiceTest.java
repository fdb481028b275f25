/*
 * Checks that OPPOPushMessageService, started with a type extra and a content extra in its intent,
 * posts a notification for an "app" message and none for an "spt" one, and logs the content of
 * both.
 */
package com.sytemex.player.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.coloros.mcssdk.PushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OPPOPushMessageServiceTest {

    /**
     * Creates the service and runs one start command with the intent; the assertions that follow
     * rely on the message being handled before this returns.
     */
    private void deliver(String type, String content) {
        Intent intent = new Intent().putExtra(PushService.EXTRA_TYPE, type).putExtra(PushService.EXTRA_CONTENT, content);
        Robolectric.buildService(OPPOPushMessageService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Searches every line ShadowLog has captured, so lines logged by earlier deliveries still
     * match.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void messagesGoToThePushSdkAndTheirContentIsLogged() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        deliver("app", "level up!");
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("level up!", shadowOf(notification).getContentText());
        assertTrue(logged("-- Oppo  level up!"));

        deliver("spt", "{\"coins\":5}");
        // Still one notification: the spt message added none.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertTrue(logged("-- Oppo  {\"coins\":5}"));
    }
}
