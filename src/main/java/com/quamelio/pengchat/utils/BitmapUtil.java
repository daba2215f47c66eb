/*
 * Loads bitmaps from app resources, local files or web addresses, scales them, and caches
 * downloaded images as files under DIR. The resource loaders decode with BitmapFactory options,
 * and getBitmapByRes first reads only the image bounds to choose a sample size. GetBitmap looks
 * for a cached copy named by the URL-encoded address through Exist, and otherwise downloads the
 * image and stores it with saveBmpToSd, which first checks free space through freeSpaceOnSd. The
 * remaining helpers only parse strings: sizes come from underscore-separated file names, and video
 * and thumbnail paths come from '#'-separated values.
 */
package com.quamelio.pengchat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;

public class BitmapUtil {
	/*
	 * 得到本程序SD卡上的文件夹
	 */
	public static final String DIR = "/sdcard/hypers";
	/**
	 * Minimum free space, in whole megabytes, that saveBmpToSd requires. Because freeSpaceOnSd
	 * truncates, 1.9 MB free counts as 1 and passes, while 0.9 MB counts as 0 and skips the save.
	 */
	private static int FREE_SD_SPACE_NEEDED_TO_CACHE = 1;
	private static int MB = 1024 * 1024;

	public static Bitmap ReadBitmapById(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel and no alpha, which is half the memory of ARGB_8888.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Decodes the whole resource at full size in ARGB_8888 and only then fits it into the given
	 * box through getBitmap, so peak memory holds both bitmaps.
	 */
	public static Bitmap ReadBitmapById(Context context, int drawableId,
			int screenWidth, int screenHight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inInputShareable = true;
		options.inPurgeable = true;
		InputStream stream = context.getResources().openRawResource(drawableId);
		Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return getBitmap(bitmap, screenWidth, screenHight);
	}

	public static Bitmap getBitmapByRes(Context mContext, int id, int width,
			int height) {
		int sampleSize = 1;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, the decode fills outWidth and outHeight without allocating
		// pixels.
		options.inJustDecodeBounds = true;
		InputStream stream = mContext.getResources().openRawResource(id);
		BitmapFactory.decodeStream(stream, null, options);
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		int outHeight = options.outHeight;
		int outWidth = options.outWidth;
		// The larger of the two rounded ratios wins. For a 1000x600 image and a 300x300 target,
		// the ratios are round(3.33)=3 and round(2.0)=2, so the sample is 3 and the result is
		// about 333x200.
		if (outWidth > width) {
			sampleSize = Math.round((float) outWidth / (float) width);
		}
		if (outHeight > height) {
			int heightSampleSize = Math.round((float) outHeight
					/ (float) height);
			if (sampleSize < heightSampleSize) {
				sampleSize = heightSampleSize;
			}
		}
		// This must be reset, or the second decode would also return only bounds and no bitmap.
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		// the bounds pass consumed the stream, so open it again
		stream = mContext.getResources().openRawResource(id);
		Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	public static Bitmap getBitmap(Bitmap bitmap, int screenWidth,
			int screenHight) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		Log.e("jj", "图片宽度" + w + ",screenWidth=" + screenWidth);
		Matrix matrix = new Matrix();

		// For an 800x400 bitmap in a 400x400 box, scale is 0.5 and scaleHeight is 1.0, so 0.5 is
		// kept and the result is 400x200. Both axes use the same factor, so the aspect ratio is
		// kept.
		float scale = ((float) screenWidth / w);
		float scaleHeight = ((float) screenHight / h);

		// use the smaller of the two scale factors
		if (!(scale < scaleHeight)) {
			scale = scaleHeight;
		}

		matrix.postScale(scale, scale);
		// With filter set to true, the scaled pixels are smoothed rather than copied from the
		// nearest pixel.
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}

	/**
	 * The url argument is used directly as the file name inside DIR. The method returns silently
	 * when space is short or storage is not mounted. Because PNG is lossless, compress ignores
	 * quality.
	 */
	public static void saveBmpToSd(Bitmap bm, String url, int quality) {
		// 判断sdcard上的空间
		if (FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
			return;
		}
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File dirPath = new File(DIR);
			// 创建文件夹
			if (!dirPath.exists()) {
				dirPath.mkdirs();
			}
			// The shown caller passes the URL-encoded address, so '/' becomes %2F and the file
			// lands directly in DIR.
			File file = new File(DIR + "/" + url);

			try {
				// 创建文件
				file.createNewFile();
				OutputStream outStream = new FileOutputStream(file);
				try {
					// 保存文件到sd卡
					bm.compress(Bitmap.CompressFormat.PNG, quality, outStream);
					outStream.flush();
				} finally {
					outStream.close();
				}
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null for a null url or on any download or decode exception. A cache hit is read from
	 * the same path that Exist checked.
	 */
	public static Bitmap GetBitmap(String url, int quality) {
		Bitmap bitmap = null;
		if (url != null) {
			String localName = URLEncoder.encode(url);
			if (Exist("/" + localName)) {
				bitmap = BitmapFactory.decodeFile("/sdcard/hypers/" + localName);
			} else {
				try {
					URL imageUrl = new URL(url);
					InputStream inputStream = imageUrl.openStream();
					bitmap = BitmapFactory.decodeStream(inputStream);
					if (bitmap != null) {
						// Only successfully decoded images are written, so a response that is not
						// an image leaves no cache file.
						saveBmpToSd(bitmap, localName, quality);
					}
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		return bitmap;
	}

	/**
	 * Decodes at full resolution, since inSampleSize 1 means no subsampling. decodeFile returns
	 * null when the file cannot be decoded.
	 */
	public static Bitmap getBitmap(String path) {
		
		BitmapFactory.Options options = new BitmapFactory.Options();	
		options.inPurgeable = true;
		options.inSampleSize = 1;
		return BitmapFactory.decodeFile(path,options);
	}

	/*
	 * 判断SD卡上是否有指定文件
	 */
	public static boolean Exist(String url) {
		// url is appended straight onto DIR, so it must begin with "/".
		File file = new File(DIR + url);
		return file.exists();
	}

	private static int freeSpaceOnSd() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		// The product is taken in double because blocks times block size can exceed int. For
		// example, 2,000,000 blocks of 4096 bytes is about 8.2e9 bytes, which is about 7812 MB.
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
				.getBlockSize()) / MB;
		return (int) sdFreeMB;
	}

	/**
	 * Takes the last '/' segment and splits it on '_'. It needs at least four parts and reads the
	 * first as the width. "h/p/640_480_a_b.jpg" gives 640. It gives 0 for fewer parts, a
	 * non-numeric part or a null Url.
	 */
	public static int getImageWidthFromUrl(String Url) {
		int width = 0;
		try {
			String[] str = Url.split("/");
			String fileName = "";
			if(str.length >= 1){
				fileName = str[str.length - 1];	
			}
			if(!TextUtils.isEmpty(fileName)){
				str = fileName.split("_");
				if (str.length >= 4) {
					width = Integer.valueOf(str[0]);
				}
			}
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return width;
	}

	
	
	
	/**
	 * Same parsing as getImageWidthFromUrl, but reads the second part, so "h/p/640_480_a_b.jpg"
	 * gives 480.
	 */
	public static int getImageHeightFromUrl(String Url) {
		int height = 0;
		try {
			String[] str = Url.split("/");
			String fileName = "";
			if(str.length >= 1){
				fileName = str[str.length - 1];	
			}
			if(!TextUtils.isEmpty(fileName)){
				str = fileName.split("_");
				if (str.length >= 4) {
					height = Integer.valueOf(str[1]);
				}
			}
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return height;
	}

	/**
	 * Returns the text before the first '#', so "v.mp4#t.jpg" gives "v.mp4". A string without '#'
	 * comes back whole, and a null url gives null.
	 */
	public static String getVideoPathFromUrl(String url) {
		String path = null;
		try {
			String[] str = url.split("#");
			if (str.length >= 1) {
				path = str[0];
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * Returns the second '#'-separated part, so "v.mp4#t.jpg" gives "t.jpg" and "a#b#c" gives "b".
	 * It returns null when there is no '#'.
	 */
	public static String getThumbPathFromUrl(String url) {
		String path = null;
		try {
			String[] str = url.split("#");
			if (str.length >= 2) {
				path = str[1];
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}
}
