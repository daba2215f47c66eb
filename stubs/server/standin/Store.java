/*
 * Stand-in server's in-memory store: the users (devices, profiles, bound mobiles, contact lists), the pending SMS
 * verify codes and the uploaded images that the app's backend would keep. It replaces the backend's database.
 * Tests seed and read it through these static members; every access holds the Store class lock.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Store {
    /** A user of the service; the backend gives one to each registered device. */
    public static final class User {
        public int userId;
        public String cloudpId;
        public String token = "";
        public String deviceId = "";
        public String nickname = "";
        public String avatar = "";
        public String middleAvatar = "";
        public String littleAvatar = "";
        public String mobile = "";
        public String nationPrefixCode = "";
        public String prefixCodeMobile = "";
        public String createTime;
        public String updateTime;
        /** Raised on every change of the contact list. */
        public int contactCurrentVersion;
        /** The device fields of the last registration (deviceModel, manufacturer, appVersion, ...). */
        public final Map<String, String> device = new HashMap<>();
        /** This user's contact list, by the contact's userId. */
        public final Map<Integer, Contact> contacts = new LinkedHashMap<>();
    }

    /** One entry of a user's contact list. */
    public static final class Contact {
        public int contactId;
        public String remark = "";
        public int contactType;
        public int status = 1;
    }

    private static final List<User> users = new ArrayList<>();
    private static final List<String> refusedDevices = new ArrayList<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, byte[]> images = new HashMap<>();
    private static int lastUserId;

    private Store() {
    }

    /** Empties the store. */
    public static synchronized void clear() {
        users.clear();
        refusedDevices.clear();
        codes.clear();
        images.clear();
        lastUserId = 0;
    }

    /** Adds a user as the backend's registration would, for a device id; its cloudpId is 10000 + userId. */
    public static synchronized User addUser(String deviceId) {
        User u = new User();
        u.userId = ++lastUserId;
        u.cloudpId = String.valueOf(10000 + u.userId);
        u.deviceId = deviceId;
        u.createTime = now();
        u.updateTime = u.createTime;
        users.add(u);
        return u;
    }

    /** Gives u the mobile nationPrefixCode + mobile, taking it from any user who had it. */
    public static synchronized void bindMobile(User u, String nationPrefixCode, String mobile) {
        User old = userByMobile(nationPrefixCode + mobile);
        if (old != null) {
            old.mobile = "";
            old.nationPrefixCode = "";
            old.prefixCodeMobile = "";
        }
        u.mobile = mobile;
        u.nationPrefixCode = nationPrefixCode;
        u.prefixCodeMobile = nationPrefixCode + mobile;
        touch(u);
    }

    /** Makes the backend refuse every registration of this device. */
    public static synchronized void refuseDevice(String deviceId) {
        refusedDevices.add(deviceId);
    }

    static boolean refused(String deviceId) {
        return refusedDevices.contains(deviceId);
    }

    public static synchronized List<User> users() {
        return new ArrayList<>(users);
    }

    public static synchronized User userByCloudpId(String cloudpId) {
        for (User u : users) {
            if (u.cloudpId.equals(cloudpId)) {
                return u;
            }
        }
        return null;
    }

    public static synchronized User userById(int userId) {
        for (User u : users) {
            if (u.userId == userId) {
                return u;
            }
        }
        return null;
    }

    public static synchronized User userByDevice(String deviceId) {
        for (User u : users) {
            if (u.deviceId.equals(deviceId)) {
                return u;
            }
        }
        return null;
    }

    /** The user whose mobile is prefixCodeMobile (e.g. "+8613800000000"), or whose bare mobile it is. */
    public static synchronized User userByMobile(String mobile) {
        for (User u : users) {
            if (!u.mobile.isEmpty() && (u.prefixCodeMobile.equals(mobile) || u.mobile.equals(mobile))) {
                return u;
            }
        }
        return null;
    }

    /** The verify code last sent by "SMS" to prefixCodeMobile for the user with this cloudpId, or null. */
    public static synchronized String verifyCode(String cloudpId, String prefixCodeMobile) {
        return codes.get(cloudpId + "|" + prefixCodeMobile);
    }

    static String newVerifyCode(String cloudpId, String prefixCodeMobile) {
        String code = String.format("%06d", (int) (Math.random() * 1000000));
        codes.put(cloudpId + "|" + prefixCodeMobile, code);
        return code;
    }

    static String takeVerifyCode(String cloudpId, String prefixCodeMobile) {
        return codes.remove(cloudpId + "|" + prefixCodeMobile);
    }

    /** An uploaded image by the path its upload answered (e.g. "/image/1.jpg"), or null. */
    public static synchronized byte[] image(String path) {
        return images.get(path);
    }

    static void putImage(String path, byte[] data) {
        images.put(path, data);
    }

    static int imageCount() {
        return images.size();
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static void touch(User u) {
        u.updateTime = now();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
