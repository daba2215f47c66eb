/*
 * Keeps process-wide device state behind one lazily created instance: the last seen connectivity
 * flag and network type, the cached screen size, and a Wi-Fi lock and a partial wake lock. init
 * stores the context, refreshes network state and creates the Wi-Fi lock, so it must run before
 * the lock, screen and network methods, which all reach system services through that context. The
 * permission checks instead fall back to the application context. updateNetworkState writes the
 * flag and type that isConnected and isWifiConnected read. The class also builds a
 * hardware-derived device identifier, reads version and MAC strings, and formats elapsed time.
 */
package com.quamelio.pengchat.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.quamelio.pengchat.PengApplication;

import java.util.Date;
import java.util.UUID;

public class DeviceManager {
    private final String TAG = DeviceManager.class.getSimpleName();
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static DeviceManager instance = null;

    /**
     * Set by init; while it is null, getMacAddress returns its fallback string and
     * updateNetworkState records no connection.
     */
    private Context context = null;
    private WifiManager.WifiLock wifiLock = null;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Starts true, so isConnected reports connected until the first updateNetworkState or
     * setConnected stores a value.
     */
    private boolean connected = true;
    /**
     * -1 means no active network; otherwise it holds a ConnectivityManager type constant such as
     * TYPE_WIFI.
     */
    private int networkType = -1;
    /**
     * -1 marks the size as not yet measured; the getters fill both width and height on first use.
     */
    private int screenWidth = -1;
    private int screenHeight = -1;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    /**
     * Reads the default display's pixel metrics through the window service and caches width and
     * height together.
     */
    private void initScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;
    }

    public void setNetworkType(int type) {
        networkType = type;
    }

    /**
     * The context is stored first because both updateNetworkState and createWifiLock read it
     * through getSystemService.
     */
    public void init(Context context) {
        this.context = context;
        updateNetworkState();
        createWifiLock();
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * Returns true only when the permission is already granted at the moment of the call;
     * otherwise it returns false. On API 23 and later it also asks the system to show the
     * permission dialog. The user's answer arrives later in the activity's
     * onRequestPermissionsResult with the same requestCode, so callers must re-check there. On
     * those versions activityContext must be an Activity because it is cast.
     */
    public boolean requestPermission(Context activityContext, String permission, int requestCode) {
        boolean deniedResult = false;
        // Uses the application context when init has not run yet, and keeps it for later calls.
        if (context == null) {
            context = PengApplication.getInstance().getApplicationContext();
        }
        int status = context.getPackageManager().checkPermission(permission,
                context.getPackageName());
        boolean granted;
        if (PackageManager.PERMISSION_GRANTED == status)
            granted = true;
        else
            granted = false;
        if (!granted) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ((Activity) activityContext).requestPermissions(new String[]{permission},
                        requestCode);
            }
            // The request is asynchronous, so its outcome is not known here and false is reported.
            granted = deniedResult;
        } else {
            granted = true;
        }
        return granted;
    }

    /**
     * Checks the package's own grant status without prompting, with the same context fallback as
     * requestPermission.
     */
    public boolean hasPermission(String permission) {
        if (context == null) {
            context = PengApplication.getInstance().getApplicationContext();
        }
        int status = context.getPackageManager().checkPermission(permission,
                context.getPackageName());
        if (PackageManager.PERMISSION_GRANTED == status) {
            return true;
        }
        return false;
    }

    /**
     * Builds "V" + versionName + "." + versionCode from the application's own package; for
     * example, name 2.1 with code 15 gives V2.1.15. If the package lookup fails, it returns
     * Unknown.
     */
    public String getVersionName(Context context) {
        String versionName = null;
        try {
            String packageName = PengApplication.getInstance()
                    .getPackageName();
            PackageInfo packageInfo = PengApplication.getInstance()
                    .getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
            versionName = "V" + packageInfo.versionName + "."
                    + packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException notFoundException) {
            notFoundException.printStackTrace();
            versionName = "Unknown";
        }
        return versionName;
    }

    /**
     * Returns the value cached by the last updateNetworkState or setConnected call without
     * querying the system.
     */
    public boolean isConnected() {
        Logger.debug("isConnetctivity:" + this.connected);
        return this.connected;
    }

    /**
     * Queries the active network, stores both the connected flag and the network type, and returns
     * the flag. When there is no active network, or it is unavailable, the result is false with
     * type -1. If context is null, the getSystemService call throws; the exception is caught, and
     * the locals keep false and -1, which are still stored.
     */
    public boolean updateNetworkState() {
        boolean connected = false;
        int networkType = -1;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = null;
            if (connectivityManager != null) {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            }
            // The flag comes from isConnected, so an available network that is still connecting
            // stores false together with its real type.
            if (networkInfo != null && networkInfo.isAvailable()) {
                connected = networkInfo.isConnected();
                networkType = networkInfo.getType();
                String description = String
                        .format("network type:%d %s, subType:%d %s",
                                new Object[] { Integer.valueOf(networkInfo
                                        .getType()), networkInfo
                                        .getTypeName(),
                                        Integer.valueOf(networkInfo
                                                .getSubtype()),
                                        networkInfo
                                                .getSubtypeName() });
                Logger.debug(description);
            } else {
                connected = false;
                networkType = -1;
            }
        } catch (NullPointerException nullPointerException) {
            nullPointerException.printStackTrace();
        }
        // Both fields are written even after a caught exception, so a failure replaces any earlier
        // state.
        setNetworkType(networkType);
        setConnected(connected);
        return connected;
    }

    /**
     * Refreshes state first, so the answer reflects the current network rather than the cached
     * type.
     */
    public boolean isWifiConnected() {
        updateNetworkState();
        if (networkType == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    /**
     * Measures only on the first call; later calls return the cached pixel width.
     */
    public int getScreenWidth() {
        if (-1 == this.screenWidth) {
            initScreenMetrics();
        }
        return this.screenWidth;
    }

    /**
     * Shares the measurement with getScreenWidth, because initScreenMetrics fills both sizes at
     * once.
     */
    public int getScreenHeight() {
        if (-1 == this.screenWidth) {
            initScreenMetrics();
        }
        return this.screenHeight;
    }

    /**
     * Builds a digit string from the fixed prefix 35 followed by seven digits, each the length
     * modulo 10 of one Build field; a 12-character BOARD, for example, adds 2. The UUID takes that
     * string's hashCode as its high 64 bits and the serial's hashCode as its low 64 bits, both
     * sign-extended from int. The same inputs therefore give the same identifier on every call.
     */
    public String getDeviceId() {
        String szDevIDShort = "35" + Build.BOARD.length() % 10 + Build.BRAND.length()%10 +
            Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 +
            Build.MANUFACTURER.length()%10 + Build.MODEL.length()%10 +
                Build.PRODUCT.length()%10 ;

        Log.d(TAG, "~~~~~~~~~~~~~~~~~~~~~~~~~~~m_szDevIDShort : "+szDevIDShort);

        String serial;
        try
        {
            // SERIAL is read by reflection, so any exception while looking up or reading the field
            // falls through to the fallback value below.
            serial = android.os.Build.class.getField("SERIAL").get(null).toString();
            serial = serial==null?"":serial;
            Log.d(TAG, "~~~~~~~~~~~~~~~~~~~~~~~~~serial : "+serial);
        }catch (Exception exception)
        {
            serial = "serial"; // 随便一个初始化值
        }
        String uniqueId = new UUID(szDevIDShort.hashCode(), serial.hashCode()).toString();
        Log.d(TAG, "~~~~~~~~~~~~~~~~~~~~~~~~~~~uniqueId : "+uniqueId);
        return uniqueId;
    }

    /**
     * Returns the address reported for the current Wi-Fi connection, or unkown when there is no
     * context, no Wi-Fi service or no connection info.
     */
    public String getMacAddress() {
        String macAddress = null;
        if (context == null) {
            return "unkown";
        }
        WifiManager wifiMgr = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr == null) {
            return "unkown";
        }
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        if (wifiInfo == null) {
            return "unkown";
        }
        macAddress = wifiInfo.getMacAddress();
        return macAddress;
    }

    /**
     * Does nothing until createWifiLock has run, normally through init.
     */
    public void acquireWifiLock() {
        if (wifiLock != null) {
            wifiLock.acquire();
        }
    }

    /**
     * Checks isHeld first, so a release without a matching acquire never reaches the platform
     * lock.
     */
    public void releaseWifiLock() {
        if (wifiLock != null) {
            if (!wifiLock.isHeld()) {
                return;
            }
            wifiLock.release();
        }
    }

    /**
     * Creates the lock without acquiring it; acquireWifiLock and releaseWifiLock work on it
     * afterwards. It needs the context stored by init.
     */
    public void createWifiLock() {
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock("lulutone");
    }

    /**
     * All calls share one reference-counted lock, so after two acquires it is held until two
     * releases.
     */
    public void acquireWakeLock() {
        // Needs the context stored by init.
        PowerManager powerManager = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen may turn off.
        if (this.wakeLock == null) {
            this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PartialWakeLockTag");
        }
        this.wakeLock.acquire();
    }

    /**
     * Releases one hold per call, and ignores the call when the lock was never created or is not
     * held.
     */
    public void releaseWakeLock() {
        if (this.wakeLock != null && this.wakeLock.isHeld()) {
            this.wakeLock.release();
        }
    }

    /**
     * Formats the time since startDate as 00:SS under a minute, MM:SS under an hour and HH:MM:SS
     * under a day, with fields below 10 padded to two digits. A null date, a date in the future or
     * exactly now, and spans of a day or more all give an empty string.
     */
    public String formatDuration(Date startDate) {
        String str = "";
        if (startDate != null) {
            Date now = new Date();
            long elapsed = now.getTime() - startDate.getTime();
            if (elapsed > 0L) {
                // Whole seconds, rounded down; a span of 1 to 999 ms becomes 0 here and is then
                // shown as one second, 00:01.
                elapsed /= 1000L;
                if (elapsed <= 0L) {
                    elapsed = 1L;
                }
                // For example, 5 s gives 00:05 and 42 s gives 00:42.
                if (elapsed < 60L) {
                    if (elapsed < 10L) {
                        str = "00:"
                                + String.format("0%d", new Object[] { Long.valueOf(elapsed) });
                    } else {
                        str = "00:"
                                + String.format("%d", new Object[] { Long.valueOf(elapsed) });
                    }
                } else if (elapsed < 3600L) {
                    // Minutes and leftover seconds: 754 s gives 12 and 34, formatted as 12:34, and
                    // 65 s gives 01:05.
                    int i = (int) (elapsed / 60L);
                    int j = (int) (elapsed % 60L);
                    if (i < 10) {
                        str = String.format("0%d", new Object[] { Integer.valueOf(i) });
                        if (j < 10) {
                            str = str
                                    + ":"
                                    + String.format("0%d",
                                    new Object[] { Integer
                                            .valueOf(j) });
                        } else {
                            str = str
                                    + ":"
                                    + String.format("%d",
                                    new Object[] { Integer
                                            .valueOf(j) });
                        }
                    } else {
                        str = String.format("%d", new Object[] { Integer.valueOf(i) });
                        if (j < 10) {
                            str = str
                                    + ":"
                                    + String.format("0%d",
                                    new Object[] { Integer
                                            .valueOf(j) });
                        } else {
                            str = str
                                    + ":"
                                    + String.format("%d",
                                    new Object[] { Integer
                                            .valueOf(j) });
                        }
                    }
                } else if (elapsed < 86400L) {
                    // For 3725 s: hours 3725 / 3600 = 1, minutes (3725 % 3600) / 60 = 125 / 60 =
                    // 2, seconds 3725 % 60 = 5, formatted as 01:02:05.
                    int i = (int) (elapsed / 3600L);
                    int j = (int) (elapsed % 3600L) / 60;
                    int k = (int) (elapsed % 60L);
                    if (i < 10) {
                        str = String.format("0%d", new Object[] { Integer.valueOf(i) });
                        if (j < 10) {
                            str = str
                                    + ":"
                                    + String.format("0%d",
                                    new Object[] { Integer
                                            .valueOf(j) });
                        } else {
                            str = str
                                    + ":"
                                    + String.format("%d",
                                    new Object[] { Integer
                                            .valueOf(j) });
                        }
                        if (k < 10) {
                            str = str
                                    + ":"
                                    + String.format("0%d",
                                    new Object[] { Integer
                                            .valueOf(k) });
                        } else {
                            str = str
                                    + ":"
                                    + String.format("%d",
                                    new Object[] { Integer
                                            .valueOf(k) });
                        }
                    } else {
                        // Hours of 10 or more are printed without padding; for example, 36000 s
                        // gives 10:00:00.
                        str = String.format("%d", new Object[] { Integer.valueOf(i) });
                        if (j < 10) {
                            str = str
                                    + ":"
                                    + String.format("0%d",
                                    new Object[] { Integer
                                            .valueOf(j) });
                        } else {
                            str = str
                                    + ":"
                                    + String.format("%d",
                                    new Object[] { Integer
                                            .valueOf(j) });
                        }
                        if (k < 10) {
                            str = str
                                    + ":"
                                    + String.format("0%d",
                                    new Object[] { Integer
                                            .valueOf(k) });
                        } else {
                            str = str
                                    + ":"
                                    + String.format("%d",
                                    new Object[] { Integer
                                            .valueOf(k) });
                        }
                    }
                }
            }
        }
        return str;
    }
}
