/*
 * Shared Universal Image Loader options. A default user picture stands in for empty URIs and
 * failures, images are cached in memory and on disk, EXIF orientation is honoured, and RGB_565
 * uses two bytes per pixel.
 */
package com.quamelio.pengchat.setting;

import android.graphics.Bitmap;

import com.quamelio.pengchat.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImageOptions {
	public static DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_user_big)
			.showImageOnFail(R.drawable.default_user_big)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	
}
