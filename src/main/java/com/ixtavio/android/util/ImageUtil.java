/*
 * Converts between Bitmaps, PNG byte arrays and image files, and rescales a Bitmap to a given
 * size. getFileBytes chains getBitmap and Bitmap2Bytes, so any readable image file comes back as
 * PNG bytes. A decode failure on that path yields null rather than an exception.
 */
package com.ixtavio.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageUtil {

	private final static String TAG = "ImageUtil";

	/**
	 * 压缩图片
	 * 
	 * @param bitmap
	 * @param w
	 * @param h
	 * @return
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Width and height scale separately, so the aspect ratio can change: scaling 200x100 to
		// 50x50 uses the factors 0.25 and 0.5.
		float scaleWidht = (float) w / width;
		float scaleHeight = (float) h / height;
		matrix.postScale(scaleWidht, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}

	/**
	 * bitmap转byte[]
	 * 
	 * @param bitmap
	 * @return
	 */
	public static byte[] Bitmap2Bytes(Bitmap bitmap) {

		LogUtil.d(TAG, "width = " + bitmap.getWidth() + " ,height = " + bitmap.getHeight());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so Android ignores the quality value of 100 here.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		LogUtil.d(TAG, "width = " + bitmap.getWidth() + " ,height = " + bitmap.getHeight());
		byte[] b = baos.toByteArray();
		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * byte[]转bitmap
	 * 
	 * @param temp
	 * @return
	 */
	public static Bitmap ByteArray2Bitmap(byte[] temp) {
		if (temp != null) {
			// decodeByteArray itself returns null when the bytes are not a decodable image.
			return BitmapFactory.decodeByteArray(temp, 0, temp.length);
		} else {
			return null;
		}

	}

	/**
	 * 通过BitmapFactory创建Bitmap对象
	 * 
	 * @param context
	 * @param fileName
	 * @return
	 */
	public static Bitmap getBitmap(Context context, String fileName) {
		Bitmap bm = null;
		FileInputStream fis = null;
		try {
			// 文件流
			fis = new FileInputStream(fileName);
			// 通过BitmapFactory解码文件之后，返回一个bitmap对象
			bm = BitmapFactory.decodeStream(fis);
		} catch (FileNotFoundException lFNFException) {
			lFNFException.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception lExp) {
				}
			}
		}
		// Null when the file is missing, cannot be decoded, or decoding ran out of memory.
		return bm;
	}

	public static byte[] getFileBytes(Context context, String fileName) {

		byte[] fb = null;
		Bitmap bitmap = getBitmap(context, fileName);
		// A null from getBitmap passes through as a null result.
		if (bitmap != null) {
			fb = Bitmap2Bytes(bitmap);

		}
		return fb;

	}
}
