/*
 * Tests the video thumbnail request end to end under Robolectric. A frame is registered for a path
 * or URL at a time in microseconds, the request is made with a fastjson options object, and the
 * main looper is run until the callback fills answers. Successful cases check the returned
 * imagePath, code 0, an empty errMsg and the saved image's size, colour or format. Failing cases
 * check for a non-zero code and a message, and that no file was written.
 */
package com.tx.videotool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoToolTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Filled by the callback and shared by every request within one test, so thumbnailError clears
     * it before each request.
     */
    private final List<Object> answers = new ArrayList<>();

    /** Asks for the thumbnail as the host does, on the UI thread, and runs it for up to waitMillis. */
    private void thumbnail(String video, float second, String saveImagePath, String saveImageName,
                           long waitMillis) throws InterruptedException {
        JSONObject options = new JSONObject();
        options.put("videoPath", video);
        options.put("second", second);
        options.put("saveImagePath", saveImagePath);
        options.put("saveImageName", saveImageName);
        // The callback may run later on the main looper, so the loop below keeps idling it until
        // an answer arrives or waitMillis passes; with no answer, answers.get(0) in the caller
        // throws.
        new VideoTool().getVideoThumbnailImage(options, answers::add);
        long end = System.currentTimeMillis() + waitMillis;
        while (answers.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static Bitmap frame(int color) {
        // The frame is 12 by 8 pixels, so a swap of the saved file's width and height would be
        // caught.
        Bitmap bitmap = Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void savesLocalVideoFrameAsPng() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 2_000_000 microseconds matches the 2 seconds passed to thumbnail below.
        ShadowMediaMetadataRetriever.addFrame("/sdcard/clip.mp4", 2_000_000L, frame(Color.RED));
        String dir = folder.getRoot() + "/thumbs";

        // The folder path ends in a slash here, and the expected imagePath has just one slash
        // between folder and name.
        thumbnail("/sdcard/clip.mp4", 2, dir + "/", "clip.png", 10_000);

        JSONObject answer = (JSONObject) answers.get(0);
        assertEquals(dir + "/clip.png", answer.getString("imagePath"));
        assertEquals(0, answer.getIntValue("code"));
        assertEquals("", answer.getString("errMsg"));
        Bitmap saved = BitmapFactory.decodeFile(answer.getString("imagePath"));
        assertEquals(12, saved.getWidth());
        assertEquals(8, saved.getHeight());
        // The whole frame is red and PNG keeps pixels exact, so this pixel must come back red.
        assertEquals(Color.RED, saved.getPixel(5, 4));
    }

    @Test
    public void savesUrlVideoFrameAsJpeg() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String url = "https://media.example.com/clip.mp4";
        ShadowMediaMetadataRetriever.addFrame(url, 1_500_000L, frame(Color.BLUE));

        // Here the folder path has no trailing slash, so the name must be joined with one; the
        // .jpg name is expected to give JPEG output.
        thumbnail(url, 1.5f, folder.getRoot().getPath(), "clip.jpg", 10_000);

        JSONObject answer = (JSONObject) answers.get(0);
        assertEquals(folder.getRoot() + "/clip.jpg", answer.getString("imagePath"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the header, which is enough for outMimeType, without decoding the pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(answer.getString("imagePath"), bounds);
        assertEquals("image/jpeg", bounds.outMimeType);
    }

    /** Each way no thumbnail can be made still answers, with an error and no file. */
    @Test
    public void answersWithErrorWhenNoThumbnailIsSaved() throws Exception {
        // A frame exists only at 0 microseconds, so asking at 3 seconds finds none.
        ShadowMediaMetadataRetriever.addFrame("/sdcard/clip.mp4", 0L, frame(Color.RED));
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/sdcard/broken.mp4"),
                new IllegalArgumentException("broken"));
        String dir = folder.getRoot().getPath();
        String notAFolder = folder.newFile("plain").getPath();

        // Runs before storage is set to mounted, so this case sees the environment's initial
        // storage state.
        thumbnailError("/sdcard/clip.mp4", 0, dir); // storage not mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        thumbnailError("/sdcard/broken.mp4", 0, dir);
        thumbnailError("/sdcard/clip.mp4", 3, dir); // no frame at that time
        // saveImagePath names a regular file, so nothing can be written under it.
        thumbnailError("/sdcard/clip.mp4", 0, notAFolder);
    }

    private void thumbnailError(String video, float second, String saveImagePath) throws Exception {
        answers.clear();
        thumbnail(video, second, saveImagePath, "clip.png", 10_000);

        JSONObject answer = (JSONObject) answers.get(0);
        assertNotEquals(0, answer.getIntValue("code"));
        assertNotEquals("", answer.getString("errMsg"));
        assertFalse(new File(saveImagePath, "clip.png").exists());
    }
}
