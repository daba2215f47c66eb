/*
 * Resolves where the app keeps files and maps file extensions to a media category. getChatPath
 * uses the external storage root when the read permission is granted and the app's own files
 * folder otherwise. getExternalStoragePath returns an empty string when it cannot find a folder,
 * and getAppFilesPath does so only when an exception comes before any folder is chosen.
 */
package com.quamelio.pengchat.util;

import android.Manifest;
import android.os.Environment;

import com.quamelio.pengchat.PengApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FileUtils {

	private static final File externalStorageDir = Environment
			.getExternalStorageDirectory();
	private static String cachedPath = "";

	/**
	 * Keys are lowercase extensions without the dot. HashMap keeps the last put, so "wav" ends up
	 * mapped to "video". The key "null" is the four-letter string, not a null key.
	 */
	private static Map<String, String> extensionCategories = new HashMap<String, String>();
	static {
		// audio file suffix
		extensionCategories.put("mp3", "audio");
		extensionCategories.put("mid", "audio");
		extensionCategories.put("midi", "audio");
		extensionCategories.put("asf", "audio");
		extensionCategories.put("wm", "audio");
		extensionCategories.put("wma", "audio");
		extensionCategories.put("wmd", "audio");
		extensionCategories.put("amr", "audio");
		extensionCategories.put("wav", "audio");
		extensionCategories.put("3gpp", "audio");
		extensionCategories.put("mod", "audio");
		extensionCategories.put("mpc", "audio");
		// video file suffix
		extensionCategories.put("fla", "video");
		extensionCategories.put("flv", "video");
		extensionCategories.put("wav", "video");
		extensionCategories.put("wmv", "video");
		extensionCategories.put("avi", "video");
		extensionCategories.put("rm", "video");
		extensionCategories.put("rmvb", "video");
		extensionCategories.put("3gp", "video");
		extensionCategories.put("mp4", "video");
		extensionCategories.put("mov", "video");
		extensionCategories.put("swf", "video");
		extensionCategories.put("null", "video");
		// photo suffix
		extensionCategories.put("jpg", "photo");
		extensionCategories.put("jpeg", "photo");
		extensionCategories.put("png", "photo");
		extensionCategories.put("bmp", "photo");
		extensionCategories.put("gif", "photo");
	}

	// files path
	public static String getAppFilesPath() {
		File file = null;
		String retStr = "";
		try {
			// getExternalFilesDir returns null when shared storage is unavailable, so the fixed
			// path below is used instead. The mkdirs result is not checked, and an exception
			// yields "" only if it occurs before file is set.
			file = PengApplication.getInstance().getExternalFilesDir(null); // /mnt/sdcard/Android/data/packagename/files/
			if (file == null) {
				file = new File("/mnt/sdcard/Android/data/"
						+ PengApplication.getInstance().getPackageName()
						+ "/files/");
			}
			if (!file.exists()) {
				file.mkdirs();
			}
		} catch (Exception e) {
			Logger.info("fileutil", "" + e.toString());
		}
		if (file != null) {
			retStr = file.getAbsolutePath();
		}
		return retStr;
	}

	/**
	 * Returns true for null or empty input and for a folder that already exists; otherwise it
	 * returns the mkdirs result.
	 */
	public static boolean createDirectory(String strPath) {
		boolean ret = true;
		if (strPath != null && strPath.length() > 0) {
			File dir = new File(strPath);
			if (!dir.exists()) {
				ret = dir.mkdirs();
			}
		}
		return ret;
	}

	/**
	 * The folder is not created here. Example: with the permission granted but storage unmounted,
	 * getExternalStoragePath returns "" and the result is "/pengchat".
	 */
	public static String getChatPath() {
		if (DeviceManager.getInstance().hasPermission(
				Manifest.permission.READ_EXTERNAL_STORAGE)) {
			return getExternalStoragePath() + "/pengchat"; // including SDcard
		} else {
			return getAppFilesPath();
		}
	}

	// including SDcard
	public static String getExternalStoragePath() {
		// Stays empty when storage is not mounted or the state check throws.
		String sdDir = "";
		boolean sdCardExist = false;
		File file = null;
		try {
			sdCardExist = Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED);
			if (sdCardExist) {
				file = Environment.getExternalStorageDirectory();
			}
			if (file != null) {
				sdDir = file.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sdDir;
	}

}
