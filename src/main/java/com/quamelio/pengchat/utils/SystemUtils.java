/*
 * A process-wide singleton that gathers device and app facts for the rest of the app: network
 * state, screen size, running services and processes, a version string, a device-derived id, the
 * Wi-Fi MAC, elapsed-time text and permission checks. initialize must be given a Context before
 * checkConnectivity, isWifi, isMobile or the screen getters are used, since they read mContext
 * directly; the permission methods instead fall back to the application context. checkConnectivity
 * caches its findings in mConnectivity and mNetworkType, which isConnectivity and getNetworkType
 * return without asking the system again, while isWifi and isMobile refresh first. Screen size is
 * read once and then kept.
 */
package com.quamelio.pengchat.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.quamelio.pengchat.PengApplication;
import com.quamelio.pengchat.util.Logger;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class SystemUtils {
    private final String TAG = SystemUtils.class.getSimpleName();

    private static SystemUtils mInstance = null;

    private int AVATAR_TYPE;

    private Context mContext = null;
    /**
     * Reads as connected until the first checkConnectivity; -1 in mNetworkType means no active
     * network was found.
     */
    private boolean mConnectivity = true;
    private int mNetworkType = -1;

    // screen info, filled lazily
    private int mScreenWidth = -1;
    private int mScreenHeight = -1;

    /**
     * Synchronized so that two threads racing on the first call still share one instance.
     */
    public static synchronized SystemUtils getInstance(){
        if (mInstance == null){
            mInstance = new SystemUtils();
        }

        return mInstance;
    }

    public void initialize(Context context){
        mContext = context;
        // Probes the network at once so the cached state reflects the device rather than the
        // defaults.
        checkConnectivity();
    }

    public boolean isServiceRunning(String className) {
        boolean isRunning = false;
        // Uses the application context, so this works even if initialize was never called.
        ActivityManager manager = (ActivityManager) PengApplication.getInstance().getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 30 running services are examined; a match beyond them reports false.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(30);
        if (services.size() > 0) {
            for (int i = 0; i < services.size(); i++) {
                if (services.get(i).service.getClassName().equals(className)) {
                    isRunning = true;
                    break;
                }

            }
            return isRunning;
        } else {
            return false;
        }
    }

    /**
     * Returns the value cached by the last checkConnectivity or setConnectivity call; it does not
     * query the system.
     */
    public boolean isConnectivity(){
        Logger.debug("isConnetctivity:" + mConnectivity);
        return mConnectivity;
    }

    public boolean checkConnectivity(){
        // Connected only when an active network exists, is available and reports connected; the
        // type is one of the ConnectivityManager TYPE_ constants.
        boolean isCon = false;
        int nType = -1;

        try{
            ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = null;
            if (null != connectivity){
                info = connectivity.getActiveNetworkInfo();
            }
            if (null != info && info.isAvailable()){
                isCon = info.isConnected();
                nType = info.getType();
                Logger.debug(String.format("network type:%d %s, subType:%d %s",
                         info.getType(), info.getTypeName(), info.getSubtype(), info.getSubtypeName()));
            }
        } catch (NullPointerException e){
            // A NullPointerException here, for example from mContext being null before initialize,
            // leaves the defaults false and -1 in place.
            e.printStackTrace();
        }

        // Both caches are overwritten on every call, including after a failure, so a lost network
        // clears the type to -1.
        setNetworkType(nType);
        setConnectivity(isCon);
        return isCon;
    }

    public void setConnectivity(boolean connectivity){
        mConnectivity = connectivity;
    }

    public int getNetworkType(){
        return mNetworkType;
    }

    public void setNetworkType(int nType){
        mNetworkType = nType;
    }

    public boolean isWifi(){
        // Refreshes first so the answer reflects the current network, not the cached one.
        checkConnectivity();
        return (mNetworkType == ConnectivityManager.TYPE_WIFI);
    }

    public boolean isMobile(){
        checkConnectivity();
        return (mNetworkType == ConnectivityManager.TYPE_MOBILE);
    }

    private void _getScreenInfo(){
            // Sizes are in pixels from the default display's metrics.
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);
            mScreenWidth = dm.widthPixels;
            mScreenHeight = dm.heightPixels;
    }

    public int getScreenWidth(){
        // -1 marks that the display has not been read yet; after the first read the values are
        // reused.
        if (-1 == mScreenWidth){
            _getScreenInfo();
        }
        return mScreenWidth;
    }

    public int getScreenHeight(){
        if (-1 == mScreenWidth){
            _getScreenInfo();
        }
        return mScreenHeight;
    }

    public boolean isAppAlive(Context context, String packageName)
    {
        ActivityManager activityManager = (ActivityManager) context.getSystemService (Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();

        for (int i = 0; i < processInfos.size(); i++)
        {
            // Exact process-name match, so a secondary process such as one named with a colon
            // suffix after the package does not count.
            if (processInfos.get (i).processName.equals (packageName))
            {
                Log.i ("NotificationLaunch", String.format ("the %s is running, isAppAlive return true", packageName));
                return true;
            }
        }

        Log.i ("NotificationLaunch", String.format ("the %s is not running, isAppAlive return false", packageName));
        return false;
    }

    private boolean isForeground(Context context, String className){
        if (context == null || TextUtils.isEmpty(className))
        {
            return false;
        }

        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single top task is examined, and it matches when its top activity's class name
        // equals className.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName topActivity = list.get(0).topActivity;
            if (className.equals(topActivity.getClassName())) {
                return true;
            }
        }

        return false;
    }
    public String GetVersion(Context context)
    {
        String appVersion = "Unknown";
        try {
            String pkName = PengApplication.getInstance().getPackageName();

            PackageInfo packageInfo = PengApplication
                    .getInstance().getPackageManager().getPackageInfo(pkName,
                            PackageManager.GET_CONFIGURATIONS);

            // For example versionName "1.2" and versionCode 5 give "V1.2.5"; a failed lookup
            // leaves "Unknown".
            appVersion = "V" + packageInfo.versionName + "." + packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersion;
    }

    public String getUniqueId(){
        // Each Build field contributes one digit, its length mod 10; for instance a BRAND of
        // length 6 appends "6".
        String m_szDevIDShort = "35" +
                Build.BOARD.length()%10+ Build.BRAND.length()%10 +
                Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 +
                Build.MANUFACTURER.length()%10 + Build.MODEL.length()%10 +
                Build.PRODUCT.length()%10;

        Log.d(TAG, "~~~~~~~~~~~~~~~~~~~~~~~~~~~m_szDevIDShort : " +m_szDevIDShort);

        String serial = null;
        try{
            // Reads SERIAL by reflection; a missing field, or a null value failing in toString,
            // lands in the catch and uses the literal "serial".
            serial = android.os.Build.class.getField("SERIAL").get(null).toString();

            if (null == serial){
                serial = "";
            }
            Log.d(TAG, "~~~~~~~~~~~~~~~~~~~~~~~~~serial : " + serial);
        }catch (Exception e){
            serial = "serial";
        }
        // The two string hashCodes, each an int sign-extended to long, become the UUID's high and
        // low halves, so the same build fields and serial always yield the same id.
        String uniqueId = new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        Log.d(TAG, "~~~~~~~~~~~~~~~~~~~~~~~~~~~uniqueId : " + uniqueId);
        return uniqueId;
    }

    public String getMacAddress()
    {
        // Stays at this text when there is no context, Wi-Fi service or connection info.
        String strResult = "unkown";
        WifiManager wifi;
        WifiInfo info;

        if (null != mContext){
            wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            if (null != wifi){
                info = wifi.getConnectionInfo();
                if (null != info){
                    strResult = info.getMacAddress();
                }
            }
        }

        return strResult;
    }

    /**
     * Formats time since startTime as MM:SS under an hour or HH:MM:SS under a day; null, a future
     * or equal start, or 24 hours and more give "".
     */
    public String getTalkTimeStr(Date startTime){
        if (null == startTime){
            return "";
        }

        Date nowTime = new Date();
        long nDiff = nowTime.getTime() - startTime.getTime();
        if (nDiff <= 0){
            return "";
        }

        // Whole seconds; a gap of 1 to 999 ms truncates to 0 and is raised to 1, giving "00:01".
        nDiff /= 1000;
        if (nDiff <= 0){
            nDiff = 1;
        }

        String strTalkTime = "";
        if (nDiff < 60){
            strTalkTime = "00";
            if (nDiff < 10){
                // For example 7 seconds gives "00:07" and 45 gives "00:45".
                strTalkTime += ":" + String.format("0%d", nDiff);
            }else{
                strTalkTime += ":" + String.format("%d", nDiff);
            }
        }else if (nDiff < 3600){
            // For example 125 seconds gives 2 minutes and 5 seconds, "02:05".
            int min = (int)(nDiff / 60), sec = (int)(nDiff % 60);
            if (min < 10){
                strTalkTime = String.format("0%d", min);
            }else{
                strTalkTime = String.format("%d", min);
            }
            if (sec < 10){
                strTalkTime += ":" + String.format("0%d", sec);
            }else{
                strTalkTime += ":" + String.format("%d", sec);
            }
        }else if (nDiff < 86400){
            // For example 3725 seconds gives 1 hour, 2 minutes and 5 seconds, "01:02:05".
            int hour = (int)(nDiff / 3600), min = (int)((nDiff % 3600) / 60), sec = (int)(nDiff % 60);

            if (hour < 10){
                strTalkTime = String.format("0%d", hour);
            }else{
                strTalkTime = String.format("%d", hour);
            }
            if (min < 10){
                strTalkTime += ":" + String.format("0%d", min);
            }else{
                strTalkTime += ":" + String.format("%d", min);
            }
            if (sec < 10){
                strTalkTime += ":" + String.format("0%d", sec);
            }else{
                strTalkTime += ":" + String.format("%d", sec);
            }
        }

        return strTalkTime;
    }

	public boolean checkPermission(String strPermission) {
        // Falls back to the application context when initialize was never called, and keeps it for
        // later calls.
        if (null == mContext) {
            mContext = PengApplication.getInstance().getApplicationContext();
        }
		PackageManager pm = mContext.getPackageManager();
        String pkName = mContext.getPackageName();
        // Checks the permission against this app's own package.
        boolean granted = (PackageManager.PERMISSION_GRANTED == pm.checkPermission(strPermission, pkName));
        if (granted) {
            return true;
        }
        return false;
	}

    /**
     * Same check as checkPermission; when not granted on Android M or later it also asks the user,
     * so context must be an Activity there.
     */
    public boolean checkPermissionAndRequest(Context context, String strPermission, int request) {
        if (null == mContext) {
            mContext = PengApplication.getInstance().getApplicationContext();
        }
        PackageManager pm = mContext.getPackageManager();
        String pkName = mContext.getPackageName();
        boolean granted = (PackageManager.PERMISSION_GRANTED == pm.checkPermission(strPermission, pkName));
        if (!granted) {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                ((Activity) context).requestPermissions(new String[]{strPermission}, request);
            }
            // Returns false even when a request was started; the outcome comes later through the
            // Activity's permission callback with the given request code.
            return false;
        }

        return true;
    }
}
