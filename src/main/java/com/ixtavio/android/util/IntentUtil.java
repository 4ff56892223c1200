package com.ixtavio.android.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * Intents for camera, gallery and opening files, and the name and path behind a content Uri.
 */
public class IntentUtil {

	// 拍照输出的 Uri，onActivityResult 中读取
	public static Uri cameraUri;

	public static void cameraPhoto(Activity activity, int requestCode) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, UUIDUtil.getUUID() + ".jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		cameraUri = activity.getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void pickPhotoFromGallery(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	// 文件显示名（含扩展名）
	public static String getImageFilePath(Uri uri, Context context) {
		if ("file".equals(uri.getScheme())) {
			return uri.getLastPathSegment();
		}
		String name = query(uri, context, OpenableColumns.DISPLAY_NAME);
		return name != null ? name : uri.getLastPathSegment();
	}

	// 文件绝对路径
	public static String getRealPathFromURI(Uri uri, Context context) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		return query(uri, context, MediaStore.MediaColumns.DATA);
	}

	private static String query(Uri uri, Context context, String column) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { column },
					null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	// 根据扩展名打开文件
	public static Intent openFileIntent(String filePath, String fileExt) {
		return openFileIntent(Uri.fromFile(new File(filePath)), fileExt);
	}

	public static Intent openFileIntent(Uri uri, String fileExt) {
		String ext = fileExt == null ? "" : fileExt.toLowerCase(Locale.US);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		if (type == null) {
			type = "*/*";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(uri, type);
		return intent;
	}
}
