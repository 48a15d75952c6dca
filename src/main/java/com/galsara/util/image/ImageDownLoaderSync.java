/*
 * Fetches a bitmap on the calling thread: it checks the disk cache first and otherwise downloads,
 * decodes and saves the image to disk. Unlike the async path, it never touches an ImageHelper's
 * memory map.
 */
package com.galsara.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageDownLoaderSync {
	public static Bitmap DownLoad(String urlString, Context context) {
		// A disk hit returns without any network access.
		Bitmap bt = ImageCacheManager.getBmp(urlString, context);
		if (bt == null) {
			Bitmap bm = null;
			InputStream is = null;
			ByteArrayOutputStream outstream = null;
			try {
				URL url = new URL(urlString);
				URLConnection con = url.openConnection();
				con.setReadTimeout(6000);
				is = con.getInputStream();
				if (is != null) {
					int len = -1;
					byte[] buffer = new byte[1024];
					outstream = new ByteArrayOutputStream();
					while ((len = is.read(buffer)) != -1) {
						outstream.write(buffer, 0, len);
					}
					outstream.toByteArray();
					// Null here means the bytes were not an image, and nothing is saved.
					bm = BitmapFactory.decodeByteArray(outstream.toByteArray(),
							0, outstream.toByteArray().length);
				}
				if (bm != null) {
					ImageCacheManager.saveBmp(urlString, bm, context);
				}
			} catch (Exception e) {
			} finally {
				try {
					if (outstream != null) {
						outstream.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
				}
			}
			// Stays null when the download or decode failed, since all exceptions are swallowed.
			bt = bm;
		}
		return bt;
	}
}
