/*
 * Runs the plug-in calls by hand from system properties inside a Robolectric Android environment,
 * and prints what comes back. With image1 and image2 set, it compares the two pictures through
 * IndexKt and waits for the callback. With resource set, it prints the resolved path. With video
 * set, it registers a decoded frame for that file and second, asks VideoTool for a thumbnail and
 * waits. Each asynchronous answer lands in an AtomicReference that await fills by running the main
 * looper, and both WeChat callback activities are started at the end whichever properties are set.
 */
package com.tormevio.lark;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.tormevio.lark.wxapi.WXEntryActivity;
import com.tormevio.lark.wxapi.WXPayEntryActivity;
import com.tx.videotool.VideoTool;

import io.dcloud.uts.UTSCallback;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import uts.sdk.modules.quanovexPictureCheck.IndexKt;

/**
 * The start: does the host runtime's part for the properties given (see the README) and prints
 * what each part answers. Run with mvn test -Dtest=HostExample; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * Upper bound, in milliseconds, that await spends on one answer before print reports that none
     * came.
     */
    private static final long WAIT_MILLIS = 60_000;

    @Test
    public void run() throws Exception {
        String image1 = System.getProperty("image1");
        String image2 = System.getProperty("image2");
        if (image1 != null && image2 != null) {
            AtomicReference<Object> answer = new AtomicReference<>();
            IndexKt.getSimilarValuesByJs(image1, image2, new UTSCallback() {
                @Override
                public void invoke(Object... args) {
                    // Only the first argument is kept, and a later invoke would overwrite it.
                    answer.set(args[0]);
                }
            });
            print("similar values", await(answer));
        }

        String resource = System.getProperty("resource");
        if (resource != null) {
            System.out.println("resource path: " + IndexKt.getResourcePathByJs(resource));
        }

        String video = System.getProperty("video");
        if (video != null) {
            // Defaults to 0 when no second is given; a value that is not a number makes parseFloat
            // throw and ends the run.
            float second = Float.parseFloat(System.getProperty("second", "0"));
            // What the device's decoder would give: the picture in the file frame, at that second.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // The frame is keyed in microseconds, so second 1.5 becomes 1_500_000, the same time
            // the thumbnail request uses in VideoToolTest.
            ShadowMediaMetadataRetriever.addFrame(video, (long) (second * 1000 * 1000),
                    BitmapFactory.decodeFile(System.getProperty("frame")));
            JSONObject options = new JSONObject();
            options.put("videoPath", video);
            options.put("second", second);
            options.put("saveImagePath", System.getProperty("saveImagePath"));
            options.put("saveImageName", System.getProperty("saveImageName"));
            AtomicReference<Object> answer = new AtomicReference<>();
            // The answer comes through the callback, possibly after more main-looper work, so
            // await polls for it.
            new VideoTool().getVideoThumbnailImage(options, answer::set);
            print("video thumbnail", await(answer));
        }

        start(WXEntryActivity.class);
        start(WXPayEntryActivity.class);
    }

    /** Runs the main looper until the answer comes, or the time is up. */
    private static Object await(AtomicReference<Object> answer) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        // Idling runs the tasks posted to the main looper, where answers can be delivered; the 10
        // ms sleep leaves time for work on other threads.
        while (answer.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return answer.get();
    }

    private static void print(String what, Object answer) {
        System.out.println(answer == null ? what + ": no answer within " + WAIT_MILLIS + " ms" : what + ": " + answer);
    }

    /** Starts the activity as WeChat does, by an explicit intent through the package manager. */
    private static void start(Class<? extends Activity> type) {
        // The component is explicit and in this app's package, so it resolves only if the activity
        // is declared in the manifest.
        Intent intent = new Intent().setComponent(new ComponentName(BuildConfig.APPLICATION_ID, type.getName()));
        boolean resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0) != null;
        // create() runs onCreate, so a result set and a finish called there show up in the printed
        // line.
        Activity activity = Robolectric.buildActivity(type, intent).create().get();
        System.out.println(type.getSimpleName() + ": resolved " + resolved + ", finished " + activity.isFinishing()
                + ", result code " + shadowOf(activity).getResultCode());
    }
}
