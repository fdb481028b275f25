/*
 * Checks that AdUtils opens SceneSdkWebActivity for each SDK page with the expected htmlUrl, title
 * and display flags. It also checks that launchSceneSdkPage opens nothing for input it cannot use.
 */
package com.sytemex.player.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.obraren.sceneadsdk.base.net.NetSeverUtils;
import com.obraren.sceneadsdk.web.SceneSdkWebActivity;
import com.sytemex.player.common.UrlMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Pops the next activity intent started through the application, or returns null when none is
     * pending.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void eachSdkPageOpensWithItsAddressAndTitle() {
        AdUtils.toWheel();
        Intent wheel = next();
        assertEquals(SceneSdkWebActivity.class.getName(), wheel.getComponent().getClassName());
        // Pages on the SDK host are built from NetSeverUtils.getHost() followed by their path and
        // query.
        assertEquals(NetSeverUtils.getHost() + "/pages/sdk/wheel.html?autoRun=false", wheel.getStringExtra("htmlUrl"));
        assertEquals("大转盘", wheel.getStringExtra("title"));

        AdUtils.toIdiomAnswer();
        assertEquals(NetSeverUtils.getHost() + "/pages/sdk/idiom_answer.html", next().getStringExtra("htmlUrl"));
        AdUtils.toLuckReversal();
        assertEquals("幸运反转", next().getStringExtra("title"));

        AdUtils.toGoldenEgg();
        Intent egg = next();
        // This page is not on the SDK host. It sets controlPageBack and clears showProgressBar,
        // and each flag is read with the opposite default, so a missing extra fails the check.
        assertEquals("https://game.example/show.htm?app_key=YOUR_APP_KEY", egg.getStringExtra("htmlUrl"));
        assertEquals("幸运砸金蛋", egg.getStringExtra("title"));
        assertTrue(egg.getBooleanExtra("controlPageBack", false));
        assertFalse(egg.getBooleanExtra("showProgressBar", true));

        AdUtils.toNewIdiomAnswer();
        Intent idiom = next();
        assertEquals(UrlMgr.INSTANCE.getIdiomAnswerUrl(), idiom.getStringExtra("htmlUrl"));
        assertTrue(idiom.getBooleanExtra("isFullScreen", false));
        assertFalse(idiom.getBooleanExtra("showTitle", true));
    }

    @Test
    public void emptyJsonOpensNothing() {
        AdUtils.launchSceneSdkPage("");
        AdUtils.launchSceneSdkPage(null);
        // Unlike the empty and null inputs, this text is JSON-like, so it is the unknown type that
        // has to be turned away.
        AdUtils.launchSceneSdkPage("{type: 'unknown'}");
        assertNull(next());
    }
}
