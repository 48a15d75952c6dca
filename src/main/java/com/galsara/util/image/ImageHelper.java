/*
 * Holds bitmaps in memory keyed by url and loads images into ImageViews from memory, then disk,
 * then the network. All state-changing methods are synchronized on this helper, the lock that
 * ImageDownLoaderAsync also takes through add. The map is emptied whole once it passes 150
 * entries.
 */
package com.galsara.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class ImageHelper {

	/** Download tasks fill it from their worker threads, so it is used only under this helper's lock. */
	public WeakHashMap<String, Bitmap> hm = null;
	public Context context = null;

	public ImageHelper(Context context) {
		this.context = context;
		hm = new WeakHashMap<String, Bitmap>();
	}

	/**
	 * Recycles each bitmap in the map and empties it; a view still showing one of them would then
	 * draw a recycled Bitmap.
	 */
	public synchronized void recycleBitmap() {
		try {
			if (hm != null) {
				Iterator<Map.Entry<String, Bitmap>> iter = hm.entrySet()
						.iterator();
				while (iter.hasNext()) {
					Map.Entry<String, Bitmap> entry = iter.next();
					Bitmap bm = entry.getValue();
					if (bm != null && !bm.isRecycled()) {
						bm.recycle();
						System.gc();
					}
					iter.remove();
				}
				hm.clear();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The first bitmap stored for a key wins; doTaskWithNoCache removes the key beforehand so that
	 * a fresh download can replace it.
	 */
	public synchronized void add(String key, Bitmap bm) {
		if (hm.containsKey(key) == false) {
			hm.put(key, bm);
		}
	}

	/**
	 * The view's tag must hold the url. A null tag throws inside the try, and the call then does
	 * nothing.
	 */
	public synchronized void doTask(ImageView imageView) throws OutOfMemoryError {
		try {
			// At 151 entries, the whole map is cleared, not just the oldest entries.
			if (hm != null && hm.size() > 150) {
				hm.clear();
			}
			Bitmap bt;
			String url = imageView.getTag().toString();
			if (hm.containsKey(url)) {
				Bitmap bm = hm.get(url);
				// A recycled bitmap is skipped and the disk is tried next.
				if (bm != null && !bm.isRecycled()) {
					imageView.setImageBitmap(bm);
					return;
				}
			}
			bt = ImageCacheManager.getBmp(url, context);
			if (bt != null) {
				imageView.setImageBitmap(bt);
			} else {
				ImageInfo info = new ImageInfo();
				info.imageHelper = this;
				info.imageView = imageView;
				ImageDownLoaderAsync task = new ImageDownLoaderAsync(context);
				// The result reaches the view only if its tag is still this url when the download
				// finishes.
				task.execute(info);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Skips both the memory lookup and the disk lookup, so it always downloads.
	 */
	public synchronized void doTaskWithNoCache(ImageView imageView) throws OutOfMemoryError {
		try {
			if (hm != null && hm.size() > 150) {
				hm.clear();
			}
			// The fresh bitmap takes the place of the one held for this url.
			hm.remove(imageView.getTag().toString());
			ImageInfo info = new ImageInfo();
			info.imageHelper = this;
			info.imageView = imageView;
			ImageDownLoaderAsync task = new ImageDownLoaderAsync(context);
			task.execute(info);
		} catch (Exception e) {
		}
	}

	/**更新图片缓存*/
	public void updateImageCache(String url , Bitmap bmp){
		// Writes to disk only; any bitmap in hm for this url stays as it was.
		ImageCacheManager.saveBmp(url, bmp, context);
	}
}
