/*
 * Static helpers that build java.io.File objects from the given strings to check, delete, write
 * and copy files, and to turn a file id into a path with another extension. No state is kept
 * between calls. Write and copy failures are printed, not thrown, so callers cannot see them.
 */
package com.ixtavio.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

	public static boolean isFileExist(String path, String fileName) {
		File file = new File(path, fileName);
		if (file.exists()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns File.delete's result, which is false for a missing file and for a directory that
	 * still has entries.
	 */
	public static boolean deleteFile(String path, String fileName)
	{
		boolean isdel = false;
		File file = new File(path, fileName);
		isdel=file.delete();
		return isdel;
	}
	
	/*** 
	 * 删除一个文件夹以及下面的所有文件 
	 *  
	 * @param file 
	 */  
	public static void deleteFolderAndFile(File file) {  
	  
	    if (file.exists()) {  
	        if (file.isFile()) {  
	            file.delete();  
	        } else if (file.isDirectory()) {  
	            // listFiles can return null for an unreadable directory, and the loop is then skipped.
	            File files[] = file.listFiles();  
	            for (int i = 0; files != null && i < files.length; i++) {  
	                deleteFolderAndFile(files[i]);  
	            }  
	        }  
	        // Runs after the children are gone, because File.delete removes only empty
	        // directories.
	        file.delete();  
	    } else {  
	        System.out.println("所删除的文件不存在！" + '\n');  
	    }  
	}  

	public static void writeToBytes(byte[] bytes, String path, String filename) {

		FileOutputStream out = null;
		try {
			File file = new File(path, filename);
			if (!file.exists()) {
				// Parent directories are created first because createNewFile fails without them;
				// append is false below, so old content is replaced.
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			out = new FileOutputStream(file, false);
			out.write(bytes);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**********
	 * 替换文件类型
	 * 
	 * @param fileId
	 * @param fileExt
	 * @return
	 */
	public static String getFilePath(String fileId, String fileExt) {
		// For "ab12.jpg" with "png" the result is "ab12.png"; a fileId with no dot makes
		// substring(0, -1) throw.
		int idx = fileId.lastIndexOf(".");
		String path = fileId.substring(0, idx);
		path = path + "." + fileExt;
		return path;
	}

	/**********
	 * 获取文件扩展名
	 * 
	 * @param fileName
	 * @return
	 */
	public static String getFileExtension(String fileName) {
		// For "a.tar.gz" the result is "gz"; with no dot idx is -1 and the whole name comes back.
		int idx = fileName.lastIndexOf(".");
		return fileName.substring(idx + 1, fileName.length());
	}

	/**********
	 * 拿到实际文件路径
	 * 
	 * @param filePath
	 * @param fileExt
	 * @return
	 */
	public static String getRealFilePath(String filePath, String fileExt) {
		return SDCardUtil.getAttachmentDir() + "/" + getFilePath(filePath, fileExt);
	}

	public static void copyFile(String oldPath, String newPath) {
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			// A missing source is skipped without any message; an existing file at newPath is
			// overwritten.
			if (oldfile.exists()) {
				InputStream inStream = new FileInputStream(oldPath);
				FileOutputStream fs = null;
				try {
					fs = new FileOutputStream(newPath);
					// The copy runs in 1444-byte chunks, so a 3000-byte file prints the running
					// totals 1444, 2888 and 3000.
					byte[] buffer = new byte[1444];
					while ( (byteread = inStream.read(buffer)) != -1) {
						bytesum += byteread;
						System.out.println(bytesum);
						fs.write(buffer, 0, byteread);
					}
				} finally {
					// The streams are closed on every path, including when the copy throws.
					try {
						inStream.close();
					} finally {
						if (fs != null) {
							fs.close();
						}
					}
				}
			}
			
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();
		}
	}

}
