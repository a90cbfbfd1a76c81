/*
 * Weex module that grabs one frame of a local or remote video at a given second and saves it as
 * PNG or JPEG in a chosen folder. It then answers the JavaScript callback with a JSON object
 * holding imagePath, code and errMsg. The entry method runs on the UI thread, so the Handler it
 * creates posts results back there, while retrieval and file writing run on a new thread per
 * request. Each pending callback stays in callbackList until its result or error is posted, and
 * every change to that list happens on the UI thread.
 */
package com.tx.videotool;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Handler;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;

public class VideoTool extends WXSDKEngine.DestroyableModule {
    
    /**
     * Holds pending callbacks. Each is added in getVideoThumbnailImage and removed by identity
     * once its result or error has been posted.
     */
    private ArrayList<JSCallback> callbackList = new ArrayList<>();
    
    /**
     * Options default to second 0 and to empty saveImagePath and saveImageName. Without videoPath
     * nothing runs and the callback is never invoked.
     */
    @JSMethod(uiThread = true)
    public void getVideoThumbnailImage(JSONObject jsonObject, final JSCallback jsCallback) {
        
        final float second;
        String videoPath;
        final String saveImagePath = jsonObject.containsKey("saveImagePath")
                ? jsonObject.getString("saveImagePath") : "";
        final String saveImageName = jsonObject.containsKey("saveImageName")
                ? jsonObject.getString("saveImageName") : "";

        // This Handler is created on the UI thread because of uiThread = true, so runnables posted
        // from worker threads run back on it.
        final Handler handler = new Handler();
        if (jsonObject.containsKey("second")) {
            second = jsonObject.getFloatValue("second");
        } else {
            second = 0;
        }

        if (jsonObject.containsKey("videoPath")) {
            videoPath = jsonObject.getString("videoPath");
            callbackList.add(jsCallback);
            // http, https and widevine sources go to the URL variant, and everything else is
            // treated as a file path.
            if (videoPath.startsWith("http://") || videoPath.startsWith("https://") || videoPath.startsWith("widevine://")) {
                getThumbnailImageFromUrl(videoPath,second,handler,saveImagePath,saveImageName,jsCallback);
            } else {
                getThumbnailImageFromFilePath(videoPath,second,handler,saveImagePath,saveImageName,jsCallback);
            }
            
        }
        
    }

    public void getThumbnailImageFromFilePath(final String filePath, final float second, final Handler handler, final String saveImagePath,
                                              final String saveImageName, final JSCallback jsCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();

                    retriever.setDataSource(filePath);
                    // Seconds become microseconds, so 2.5 becomes 2,500,000. OPTION_CLOSEST_SYNC
                    // returns the sync frame nearest that time, which can differ from the exact
                    // moment.
                    Bitmap bitmap = retriever.getFrameAtTime((long) (second * 1000 * 1000), MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    retriever.release();

                    dealImage(bitmap,handler,saveImagePath,saveImageName,filePath,jsCallback);
                    
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Any failure here, including a bad path given to setDataSource, is reported
                    // as code -1 with the exception text.
                    callbackError(handler, jsCallback, ex.toString());
                }
            }
        }).start();
    }

    /**
     * Unlike the file variant, retrieval errors here are only logged. The bitmap stays null and
     * dealImage then reports the frame failure, so the callback still gets an answer.
     */
    public void getThumbnailImageFromUrl(final String videoURL, final float second, final Handler handler, final String saveImagePath,
                                         final String saveImageName, final JSCallback jsCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    Bitmap bitmap = null;
                    try {
                        if (videoURL.startsWith("http://") || videoURL.startsWith("https://") || videoURL.startsWith("widevine://")) {
                            // Remote sources use the header-map overload of setDataSource, and an
                            // empty Hashtable sends no extra headers.
                            retriever.setDataSource(videoURL, new Hashtable<String, String>());
                        } else {
                            retriever.setDataSource(videoURL);
                        }
                        bitmap = retriever.getFrameAtTime((long) (second * 1000 * 1000), MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    } catch(IllegalArgumentException ex) {
                        ex.printStackTrace();
                    } catch (RuntimeException ex) {
                        ex.printStackTrace();
                    } finally {
                        try {
                            // Release runs in finally, so the retriever is freed whether or not a
                            // frame was obtained.
                            retriever.release();
                        } catch (RuntimeException ex) {
                            ex.printStackTrace();
                        }
                    }
                    dealImage(bitmap, handler, saveImagePath, saveImageName, videoURL, jsCallback);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Needs a non-null bitmap and mounted external storage, and sends an error otherwise.
     * saveImagePath is created along with its parents if it is missing.
     */
    public void dealImage(Bitmap bitmap, final Handler handler, final String saveImagePath, final String saveImageName, final String sourcePath, final JSCallback jsCallback) {
        if (bitmap != null) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                try {
                    File dirFile = new File(saveImagePath);
                    if (!dirFile.exists()) {
                        dirFile.mkdirs();
                    }
                    File myCaptureFile = new File(saveImagePath,
                            saveImageName);
                    FileOutputStream fos = new FileOutputStream(myCaptureFile);

                    // The suffix check is case-sensitive: only a name ending in ".png" gives PNG,
                    // and anything else, ".PNG" included, is written as JPEG at quality 100.
                    if (saveImageName.endsWith(".png")) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    } else {
                        // 默认为jpeg
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    }

                    fos.flush();
                    fos.close();
                    if (jsCallback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Trims one trailing slash before joining, so "/sdcard/thumbs/"
                                // and "a.jpg" give "/sdcard/thumbs/a.jpg".
                                String fixSaveImagePath = saveImagePath;
                                if (fixSaveImagePath.endsWith("/")) {
                                    fixSaveImagePath = fixSaveImagePath.substring(0,fixSaveImagePath.length() - 1);
                                }
                                JSONObject result = new JSONObject();
                                result.put("imagePath",fixSaveImagePath + "/" + saveImageName);
                                result.put("code",0);
                                result.put("errMsg","");
                                jsCallback.invoke(result);

                                for (JSCallback callback:callbackList) {
                                    if (callback == jsCallback) {
                                        callbackList.remove(callback);
                                        // The break is needed, because continuing the for-each
                                        // loop after remove can throw
                                        // ConcurrentModificationException.
                                        break;
                                    }
                                }
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    callbackError(handler, jsCallback, ex.toString());
                }
            } else {
                bitmap.recycle();
                callbackError(handler, jsCallback, "外部存储不可用");
            }
        } else {
            callbackError(handler, jsCallback, "获取视频帧失败");
        }
    }

    private void callbackError(final Handler handler, final JSCallback jsCallback, final String errMsg) {
        // With a null callback nothing is posted, so nothing is removed from callbackList either.
        if (jsCallback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    JSONObject result = new JSONObject();
                    result.put("imagePath", "");
                    // Code -1 and an empty imagePath mark a failure, as opposed to code 0 on
                    // success.
                    result.put("code", -1);
                    result.put("errMsg", errMsg);
                    jsCallback.invoke(result);
                    callbackList.remove(jsCallback);
                }
            });
        }
    }
    
    @Override
    public void destroy() {
    
    }
    
}
