/*
 * Tests picture comparison and resource path lookup in IndexKt under Robolectric. The pictures are
 * 16 by 16 PNG files written to a temporary folder. Each comparison waits up to 60 seconds for the
 * callback to queue a UTSJSONObject. The code is 200 on success, 102 for a missing file and 103
 * for an undecodable one. Calls made too close together are dropped, so the main looper's clock is
 * advanced 600 ms after each comparison and after each test.
 */
package uts.sdk.modules.quanovexPictureCheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import io.dcloud.uts.UTSCallback;
import io.dcloud.uts.UTSJSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IndexTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Filled from whichever thread the callback runs on; poll waits with a timeout and gives null
     * when nothing came.
     */
    private final BlockingQueue<UTSJSONObject> answers = new LinkedBlockingQueue<>();

    private final UTSCallback callback = new UTSCallback() {
        @Override
        public void invoke(Object... args) {
            // Casts the first argument, so any other type throws ClassCastException inside invoke.
            answers.add((UTSJSONObject) args[0]);
        }
    };

    @After
    public void letCheckRunAgain() {
        // 600 ms is past the 500 ms window in which a further call is ignored, so the next
        // comparison gets an answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** A PNG file whose left part, up to split of 16 columns, is black and the rest white. */
    private String picture(String name, int split) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                // A split of 8 gives a black left half, and a split of 4 gives a black left
                // quarter.
                bitmap.setPixel(x, y, x < split ? Color.BLACK : Color.WHITE);
            }
        }
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private UTSJSONObject compare(String path1, String path2) throws Exception {
        IndexKt.getSimilarValuesByJs(path1, path2, callback);
        // A timeout returns null, and the caller's getIntValue then throws NullPointerException.
        UTSJSONObject answer = answers.poll(60, TimeUnit.SECONDS);
        letCheckRunAgain();
        return answer;
    }

    @Test
    public void samePictureIsFullySimilarAndDifferentOnesLess() throws Exception {
        String half = picture("half.png", 8);
        UTSJSONObject same = compare(half, half);
        assertEquals(200, same.getIntValue("code"));
        assertEquals(1.0, same.getDoubleValue("similarValues"), 1e-6);

        UTSJSONObject other = compare(half, picture("quarter.png", 4));
        assertEquals(200, other.getIntValue("code"));
        // Half black against quarter black differs in 4 of the 16 columns, so the score must fall
        // below 0.99.
        assertTrue(other.getDoubleValue("similarValues") < 0.99);
    }

    @Test
    public void missingOrUndecodableFilesAreReported() throws Exception {
        String half = picture("half.png", 8);
        assertEquals(102, compare(half, folder.getRoot() + "/missing.png").getIntValue("code"));

        File text = folder.newFile("text.png");
        Files.writeString(text.toPath(), "no picture");
        // The file exists but holds text, so it cannot be decoded as a picture.
        assertEquals(103, compare(half, text.getPath()).getIntValue("code"));
    }

    @Test
    public void secondCallWithin500MillisecondsIsIgnored() throws Exception {
        String half = picture("half.png", 8);
        IndexKt.getSimilarValuesByJs(half, half, callback);
        // Made right after the first call, inside the 500 ms window, so only one answer is
        // expected.
        IndexKt.getSimilarValuesByJs(half, half, callback);
        UTSJSONObject first = answers.poll(60, TimeUnit.SECONDS);
        assertEquals(200, first.getIntValue("code"));
        // Two seconds with no second answer are taken to show that the second call was dropped.
        assertNull(answers.poll(2, TimeUnit.SECONDS));
    }

    @Test
    public void resourcePathIsTheFullPathInsideTheApp() {
        assertEquals(new File(System.getProperty("user.dir"), "static/base.png").getAbsolutePath(),
                IndexKt.getResourcePathByJs("static/base.png"));
    }
}
