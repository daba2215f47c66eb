/*
 * Application subclass that prepares process-wide services once, when the app process starts.
 * onCreate records the singleton, creates the chat directory and configures the shared ImageLoader
 * that the list adapters later use for avatars. It then initializes DeviceManager and
 * PreferenceHelper with this context. Logcat capture starts only when write permission to external
 * storage is held, and the GlobalData record is created last. onLowMemory empties the image memory
 * cache and asks for garbage collection.
 */
package com.quamelio.pengchat;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.quamelio.pengchat.setting.GlobalData;
import com.quamelio.pengchat.setting.RegisterCallback;
import com.quamelio.pengchat.util.DeviceManager;
import com.quamelio.pengchat.util.FileUtils;
import com.quamelio.pengchat.util.Logger;
import com.quamelio.pengchat.util.PreferenceHelper;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import quamelio.webrtcsdk.LogCatManger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class PengApplication extends Application {

	public static final String TAG = PengApplication.class.getSimpleName();

	/**
	 * Stays null until onCreate runs, so getInstance returns null to anything that calls it
	 * earlier.
	 */
	private static PengApplication instance = null;
	private static ExecutorService executorService = Executors.newFixedThreadPool(3);
	private static HashMap<String, Future<String>> futureMap = new HashMap<String, Future<String>>();
	private static List<Activity> activityList = new LinkedList<Activity>();
	private RegisterCallback appHelper = null;

	public static PengApplication getInstance() {
		return instance;
	}

	/**
	 * Must run before any ImageLoader.displayImage call. Images are cached in memory and on disk,
	 * EXIF orientation is honoured, and RGB_565 stores two bytes per pixel instead of four.
	 */
	public static void initImageLoader(Context context) {

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		int memoryCacheSize =  (int) (Runtime.getRuntime().maxMemory() / 1024) / 4;

		// Two loader threads at priority 4 work in FIFO order, and disk files are named by MD5.
		// Only one size per image is kept in memory, the memory cache is capped at 20 percent of
		// app memory, and the disk cache at 335544320 bytes, which is 320 × 1024 × 1024, or 320
		// MiB.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(4)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.threadPoolSize(2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCacheSizePercentage(20)
				.diskCacheSize(335544320)
				.defaultDisplayImageOptions(options).build();

		com.nostra13.universalimageloader.utils.L.disableLogging();
		ImageLoader.getInstance().init(config);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so later steps in this method can already reach the application through
		// getInstance.
		instance = this;
		FileUtils.createDirectory(FileUtils.getChatPath());

		initImageLoader(getApplicationContext());

		// DeviceManager is initialized before hasPermission is queried a few lines below.
		DeviceManager.getInstance().init(this);
		PreferenceHelper.getInstance().setContext(this);
		Logger.info(TAG, "PengApplication start here");

		/** write logcat output to a log file **/
		if (DeviceManager.getInstance().hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
		{
			// Without the permission no log file is written, and startup carries on normally.
			LogCatManger.getInstance().startLogcatManager(this);
		}

		GlobalData.getInstance().createRecord();
	}

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.error(TAG, "");
        // Only the memory cache is dropped; images already on disk stay available for reloading.
        ImageLoader.getInstance().clearMemoryCache();
        System.gc();
    }
}
