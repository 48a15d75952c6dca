/*
 * Keeps downloaded bitmaps as files in the app's internal files directory, each named by the
 * string Common.getMD5 returns for its url. getBmp reads one back, and saveBmp writes one as a
 * JPEG after clearBitmaps has pruned the directory. getBitmapCacheSize and clearAllCache report on
 * or empty the directory. Every method that lists files acts on all files in getFilesDir, not only
 * on ones saveBmp wrote.
 */
package com.galsara.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.galsara.util.net.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ImageCacheManager {

	/**
	 * Returns null when no file exists for the url, when decoding fails, or when any Exception is
	 * thrown; OutOfMemoryError is not an Exception, so it passes through to the caller.
	 */
	protected static Bitmap getBmp(String urlString, Context context)
			throws OutOfMemoryError {
		Bitmap bm = null;
		String md5 = null;
		File file;
		String filename = null;
		try {
			md5 = Common.getMD5(urlString);
			filename = context.getFilesDir() + File.separator + md5;//文件在内部存储中的名称
			file = new File(filename);
			Log.i("zhengping", "md5=" + md5);
			if (file.exists()) {
				bm = BitmapFactory.decodeFile(filename);
			}
		} catch (Exception e) {
		}
		return bm;
	}

	/**
	 * A null bitmap is ignored; pruning runs before the write, and openFileOutput in MODE_PRIVATE
	 * replaces any earlier file of the same name.
	 */
	protected static void saveBmp(String urlString, Bitmap bm, Context context) {
		String md5 = null;
		if (bm != null) {
			md5 = Common.getMD5(urlString);
			FileOutputStream fos = null;
			try {
				clearBitmaps(context);
				fos = context.openFileOutput(md5, Context.MODE_PRIVATE);
				// Quality 100 is the highest JPEG quality.
				bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			} catch (Exception e) {
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Adds up the file lengths in bytes, then divides as integers, so the result rounds down:
	 * 5,767,168 bytes (5.5 MiB) gives 5.
	 */
	public static int getBitmapCacheSize(Context context) {
		int fileLength = 0;
		try {
			File path = new File(context.getFilesDir() + File.separator);
			File[] files = path.listFiles();
			for (File file : files) {
				fileLength += file.length();
			}
		} catch (Exception e) {
			return fileLength;
		}
		fileLength = fileLength / (1024 * 1024);
		return fileLength;
	}

	/**
	 * Only acts above 400 files. With 401 files, the list is sorted oldest first and the first 201
	 * are deleted, which leaves the newest 200.
	 */
	private static void clearBitmaps(Context context) {
		try {
			File path = new File(context.getFilesDir() + File.separator);
			File[] files = path.listFiles();
			if (files.length > 400) {
				int keepCount = 200;
				ArrayList<File> fileList = new ArrayList<File>();
				for (File file : files) {
					fileList.add(file);
				}
				Comparator<File> comparator = new Mycomparator();
				Collections.sort(fileList, comparator);
				for (int i = 0; i < fileList.size() - keepCount; i++) {
					File file = fileList.get(i);
					file.delete();
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns true once the loop ends, even if some delete() calls returned false; it returns
	 * false only when an exception stopped it.
	 */
	public static boolean clearAllCache(Context context){
		boolean isSuccess = false;
		try {
			File path = new File(context.getFilesDir() + File.separator);
			File[] files = path.listFiles();
			for(int i=0;i<files.length;i++){
				File file = files[i];
				file.delete();
			}
			isSuccess = true;
		} catch (Exception e) {
		}
		return isSuccess;
	}

	/**
	 * Orders files by ascending last-modified time, so the oldest files come first.
	 */
	static private class Mycomparator implements Comparator<File> {
		@Override
		public int compare(File arg0, File arg1) {
			return Long.compare(arg0.lastModified(), arg1.lastModified());
		}
	}
}
