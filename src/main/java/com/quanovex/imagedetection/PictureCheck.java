/*
 * Compares two images by correlating their grayscale histograms and reports the result to an
 * ImageData listener as a JSON string. Both CheckImage overloads set a static busy flag, clear it
 * with a Handler 500 ms later, and run the decode and comparison on a new thread. That thread
 * answers with code 200 and the similarity rounded to six decimals, or with an error code.
 * compareImageSimilarity does the OpenCV work: bitmap to Mat, gray, 256-bin histograms, min-max
 * normalising, then correlation.
 */
package com.quanovex.imagedetection;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Collections;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.imgproc.Imgproc;

public class PictureCheck {
	
	/**
	 * While this is true, any call to either overload returns at once with no callback. A timer
	 * clears it, not the end of the check, so a slow check can overlap a later one.
	 */
	private static boolean isChecking = false;
	
	public static void CheckImage(final String imagePath1, final String imagePath2, final ImageData imageData) {
		if (isChecking) {
			return;
		}
		isChecking = true;
		// new Handler() binds to the calling thread's Looper, so CheckImage must be called on a
		// thread that has one, such as the main thread.
		Handler handle = new Handler();
		handle.postDelayed(new Runnable() {
			@Override
			public void run() {
				isChecking = false;
			}
		}, 500);
		new Thread(new Runnable() {
			public void run() {
				// Codes 101 and 102 mean a missing file, 103 a failed decode or an OpenCV error,
				// and 104 that OpenCV could not load.
				if (OpenCVLoader.initDebug()) {
					try {
						if (!new File(imagePath1).exists()) {
							imageData.back("{\"code\":101,\"msg\":\"图片1文件不存在\"}");
							return;
						}
						if (!new File(imagePath2).exists()) {
							imageData.back("{\"code\":102,\"msg\":\"图片2文件不存在\"}");
							return;
						}
						Bitmap bitmap1 = BitmapFactory.decodeFile(imagePath1);
						Bitmap bitmap2 = BitmapFactory.decodeFile(imagePath2);
						if (bitmap1 != null && bitmap2 != null) {
							double d1 = PictureCheck.compareImageSimilarity(bitmap1, bitmap2);
							// Rounds HALF_UP to six places, so 0.12345678 becomes 0.123457, before
							// the number is spliced into the JSON text.
							BigDecimal bd = new BigDecimal(d1).setScale(6, RoundingMode.HALF_UP);
							d1 = bd.doubleValue();
							imageData.back("{\"code\":200,\"msg\":\"图片相似度检测成功\",\"similarValues\":" + d1 + "}");
						} else {
							imageData.back("{\"code\":103,\"msg\":\"图片转换出错,检测失败\"}");
						}
					} catch (Exception e) {
						imageData.back("{\"code\":103,\"msg\":\"图片转换出错,检测失败\"}");
					}
					
				} else {
					imageData.back("{\"code\":104,\"msg\":\"OpenCV初始化失败\"}");
				}
			}
		}).start();
	}
	
	/**
	 * Same flow as the path overload without the file checks, so only codes 103, 104 and 200 can
	 * come back.
	 */
	public static void CheckImage(final Bitmap bitmap1, final Bitmap bitmap2, final ImageData imageData) {
		if (isChecking) {
			return;
		}
		isChecking = true;
		Handler handle = new Handler();
		handle.postDelayed(new Runnable() {
			@Override
			public void run() {
				isChecking = false;
			}
		}, 500);

		new Thread(new Runnable() {
			public void run() {
				if (OpenCVLoader.initDebug()) {
					try {
						if (bitmap1 != null && bitmap2 != null) {
							double d1 = PictureCheck.compareImageSimilarity(bitmap1, bitmap2);
							BigDecimal bd = new BigDecimal(d1).setScale(6, RoundingMode.HALF_UP);
							d1 = bd.doubleValue();
							imageData.back("{\"code\":200,\"msg\":\"图片相似度检测成功\",\"similarValues\":" + d1 + "}");
						} else {
							imageData.back("{\"code\":103,\"msg\":\"图片转换出错,检测失败\"}");
						}
					} catch (Exception e) {
						imageData.back("{\"code\":103,\"msg\":\"图片转换出错,检测失败\"}");
					}
				} else {
					imageData.back("{\"code\":104,\"msg\":\"OpenCV初始化失败\"}");
				}
			}
		}).start();
	}
	
	/**
	 * Same computation as compareImageSimilarity, except that both histograms are converted to
	 * 32-bit float before the comparison.
	 */
	private static double compareHist(Bitmap bitmap1, Bitmap bitmap2) {
		Mat mat1 = new Mat();
		Mat mat2 = new Mat();
		Mat mat3 = new Mat();
		Mat mat4 = new Mat();
		Utils.bitmapToMat(bitmap1, mat1);
		Utils.bitmapToMat(bitmap2, mat2);
		// 转成灰度图像
		Imgproc.cvtColor(mat1, mat3, Imgproc.COLOR_BGR2GRAY);
		Imgproc.cvtColor(mat2, mat4, Imgproc.COLOR_BGR2GRAY);
		// 计算直方图
		Mat hist1 = new Mat();
		Mat hist2 = new Mat();
		MatOfInt hist_size = new MatOfInt(256);
		MatOfFloat ranges = new MatOfFloat(0f, 256f);
		Imgproc.calcHist(Arrays.asList(mat3), new MatOfInt(0), new Mat(), hist1,
				hist_size, ranges);
		Imgproc.calcHist(Arrays.asList(mat4), new MatOfInt(0), new Mat(), hist2,
				hist_size, ranges);
		
		// 计算两个直方图的相似度
		Core.normalize(hist1, hist1, 0, 1, Core.NORM_MINMAX, -1, new Mat());
		Core.normalize(hist2, hist2, 0, 1, Core.NORM_MINMAX, -1, new Mat());
		
		hist1.convertTo(hist1, CvType.CV_32F);// 统一类型
		hist2.convertTo(hist2, CvType.CV_32F);
		return Imgproc.compareHist(hist1, hist2, Imgproc.CV_COMP_CORREL);
	}
	
	// 用Opencv对图片进行比较
	public static double compareImageSimilarity(Bitmap firstImage, Bitmap secondImage) {
		// 转化为Mat矩阵
		Mat toMat1 = new Mat();
		Mat toMat2 = new Mat();
		// Only histograms are compared, so the two bitmaps may differ in width and height.
		Utils.bitmapToMat(firstImage, toMat1);
		Utils.bitmapToMat(secondImage, toMat2);
		// 转化为灰度图像
		Mat grayMat1 = new Mat();
		Mat grayMat2 = new Mat();
		Imgproc.cvtColor(toMat1, grayMat1, Imgproc.COLOR_BGR2GRAY);
		Imgproc.cvtColor(toMat2, grayMat2, Imgproc.COLOR_BGR2GRAY);
		// 计算直方图
		Mat hist1 = new Mat();
		Mat hist2 = new Mat();
		MatOfFloat ranges = new MatOfFloat(0f, 256f);
		Imgproc.calcHist(Collections.singletonList(grayMat1), new MatOfInt(0), new Mat(), hist1,
				new MatOfInt(256), ranges);
		Imgproc.calcHist(Collections.singletonList(grayMat2), new MatOfInt(0), new Mat(), hist2,
				new MatOfInt(256), ranges);
		// 计算两个直方图的相似度
		Core.normalize(hist1, hist1, 0, 1, Core.NORM_MINMAX, -1, new Mat());
		// NORM_MINMAX rescales each histogram so its fullest bin is 1 and its emptiest bin is 0,
		// which removes the effect of total pixel count.
		Core.normalize(hist2, hist2, 0, 1, Core.NORM_MINMAX, -1, new Mat());
		// Correlation ranges from -1 to 1, and identical normalised histograms give 1.
		return Imgproc.compareHist(hist1, hist2, Imgproc.CV_COMP_CORREL); // 相关性比较
	}
	
	/**
	 * back is called on the worker thread, not on the thread that called CheckImage.
	 */
	public interface ImageData {
		void back(String msg);
	}
	
}
