/*
 * Reports whether external storage is mounted and builds the app's attachment folder path on it.
 */
package com.ixtavio.android.util;

import android.os.Environment;

public class SDCardUtil {
    /**
     * 获取SD卡路径
     */
    public static String getSDCardPath() {
        String sdcardPath = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); // 判断sdcard是否存在
        if (sdCardExist) {
            sdcardPath = Environment.getExternalStorageDirectory().toString();
        }
        return sdcardPath;
    }

    /**
     * 获取相片目录
     */
    public static String getAttachmentDir() {
        String dir = "ywb";
        // When no card is mounted, getSDCardPath is null and string concatenation yields
        // "null/ywb"; deleteAllTable checks getSDCardPath before using this path.
        return getSDCardPath() + "/" + dir;
    }
    
    /**
     * 判断是否有sd卡
     */
    public static boolean isHasSdcard() {
    	boolean sdcardExist = Environment.getExternalStorageState().equals(
    			Environment.MEDIA_MOUNTED);
    	if (sdcardExist) {
    		return true;
    	} else {
    		return false;
    	}
    }
}
