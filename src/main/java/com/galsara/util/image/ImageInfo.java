/*
 * Carries the target view and its helper into an ImageDownLoaderAsync task.
 */
package com.galsara.util.image;

import android.widget.ImageView;

public class ImageInfo {
	public ImageView imageView;
	public ImageHelper imageHelper;
}
