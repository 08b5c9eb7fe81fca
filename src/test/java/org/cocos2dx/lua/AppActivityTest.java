/*
 * Launches AppActivity under Robolectric to check what onCreate leaves in GameApplication, and
 * that GoogleHelper.login neither starts an activity nor calls Lua.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.welsatia.app.GoogleHelper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startsAsTheCurrentActivityWithTheLaunchUri() {
        Uri uri = Uri.parse("welsatia://join?room=7");
        // The VIEW intent with a data Uri acts as a link launch; onCreate stores its data as the
        // scheme Uri.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri)
                .setClass(RuntimeEnvironment.getApplication(), AppActivity.class);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, intent).setup().get();

        GameApplication app = (GameApplication) activity.getApplication();
        assertSame(app, GameApplication.getInstance());
        assertSame(activity, app.getCurrentActivity());
        assertEquals(uri, app.getSchemeUri());
        // The disk cache folder exists once the app has started.
        assertTrue(new File(app.getDiskCacheDir()).isDirectory());
    }

    @Test
    public void googleLoginDoesNothingWhileSwitchedOff() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        GoogleHelper.login(5);
        // Idling lets any posted bridge work run before the check that none happened.
        shadowOf(Looper.getMainLooper()).idle();

        // No sign-in screen is started and callback 5 is never called, not even with a failure.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").isEmpty());
    }
}
