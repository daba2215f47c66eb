package com.quamelio.pengchat.setting;

import android.graphics.Bitmap;

import com.quamelio.pengchat.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Shared display options, using the default avatar drawable for its placeholder images and RGB_565
 * decoding to halve bitmap memory.
 */
public class ImageOptions {
	public static DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.a(R.drawable.default_user_big)
			.b(R.drawable.default_user_big)
			.a(true)
			.b(true)
			.c(true)
			.a(ImageScaleType.IN_SAMPLE_INT)
			.a(Bitmap.Config.RGB_565)
			.a();
	
}
