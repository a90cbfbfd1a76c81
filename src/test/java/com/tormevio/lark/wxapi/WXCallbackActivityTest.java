/*
 * Checks that both WeChat callback activities are declared exported with single-top launch mode.
 * It also checks that, when started by an explicit intent, each one finishes at once with
 * RESULT_CANCELED.
 */
package com.tormevio.lark.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXCallbackActivityTest {

    /** Starts the activity as WeChat does, by an explicit intent, and checks its answer. */
    private static void assertAnswersCanceled(Class<? extends Activity> type) {
        Intent intent = new Intent().setComponent(new ComponentName("com.tormevio.lark", type.getName()));
        // Resolution goes through the merged manifest; if the activity is not declared, this gives
        // null and the next line throws NullPointerException.
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        ActivityInfo info = resolved.activityInfo;
        assertTrue(info.exported);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);

        // create() runs onCreate, and the result must already be set and finish called there for
        // the asserts below to pass.
        Activity activity = Robolectric.buildActivity(type, intent).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void loginCallbackAnswersNotSignedIn() {
        assertAnswersCanceled(WXEntryActivity.class);
    }

    @Test
    public void paymentCallbackAnswersUnpaid() {
        assertAnswersCanceled(WXPayEntryActivity.class);
    }
}
