/*
 * Downloads on a worker thread the image whose url is the ImageView's tag, decodes it, and stores
 * it both in the ImageHelper's memory map and on disk. Then, on the UI thread, it shows the bitmap
 * with the R.anim.alpha_change animation. ImageHelper creates and starts it. doInBackground sets
 * imgView and urlString, and onPostExecute, which AsyncTask runs after it, reads them.
 */
package com.galsara.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.galsara.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageDownLoaderAsync extends AsyncTask<ImageInfo, Void, Bitmap> {
	private ImageView imgView = null;
	private Context context = null;
	private String urlString = null;

	public ImageDownLoaderAsync(Context context) {
		this.context = context;
	}

	@Override
	protected Bitmap doInBackground(ImageInfo... params) {
		Bitmap bm = null;
		// Only the first ImageInfo passed to execute is used.
		imgView = params[0].imageView;
		// The url is captured here so that onPostExecute can tell whether the view's tag changed
		// while the download ran.
		urlString = imgView.getTag().toString();
		InputStream is = null;
		ByteArrayOutputStream outstream = null;
		try {
			URL url = new URL(urlString);
			URLConnection con = url.openConnection();
			// Only a read timeout of 6000 ms is set; the connect timeout keeps its default.
			con.setReadTimeout(6000);
			is = con.getInputStream();
			if (is != null) {
				int len = -1;
				byte[] buffer = new byte[1024];
				outstream = new ByteArrayOutputStream();
				// Copies the stream in 1024-byte chunks until read returns -1 at end of stream.
				while ((len = is.read(buffer)) != -1) {
					outstream.write(buffer, 0, len);
				}
				outstream.toByteArray();
				// decodeByteArray gives null for data that is not an image, and then nothing is
				// cached.
				bm = BitmapFactory.decodeByteArray(outstream.toByteArray(), 0,
						outstream.toByteArray().length);
			}
			if (bm != null) {
				params[0].imageHelper.add(urlString, bm);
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
		// Null on any failure, and onPostExecute then leaves the view unchanged.
		return bm;
	}

	@Override
	protected void onPostExecute(Bitmap bm) {
		// A list may have reused the view for another url meanwhile; then the bitmap is not its own.
		if (bm != null && urlString.equals(String.valueOf(imgView.getTag()))) {
			try {
				Animation animation = AnimationUtils.loadAnimation(context, R.anim.alpha_change);   
				imgView.setAnimation(animation);   
				imgView.startAnimation(animation); 
				imgView.setImageBitmap(bm);
				// The listener clears the animation from the view once it finishes.
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}
					@Override
					public void onAnimationRepeat(Animation arg0) {
					}
					@Override
					public void onAnimationEnd(Animation arg0) {
						imgView.clearAnimation();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
