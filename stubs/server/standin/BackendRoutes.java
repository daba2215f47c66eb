/*
 * Stand-in for the app's backend and image hosts (standin.StandInServer serves it): device registration, user
 * search, contacts (add, detail, remark, the list and the phone-contacts match used by the sync), profile update,
 * mobile binding with an SMS verify code, and image upload/download. Answers are {"code", "msg", "data"} with the
 * fields the app parses, computed from standin.Store; "code" is the backend's status (200 = done), sent with HTTP 200.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.Store.Contact;
import standin.Store.User;

public final class BackendRoutes {
    private interface Route {
        void handle(HttpExchange ex) throws IOException;
    }

    private BackendRoutes() {
    }

    static void register() {
        for (String prefix : new String[] {"/v1/devices", "/api/v1/devices"}) {
            StandInServer.context(prefix, locked(BackendRoutes::registerDevice));
        }
        // the code names the same user routes under several roots
        for (String prefix : new String[] {"/v1/users/", "/api/v1/users/", "/service/v1/users/", "/cloudp/v1/users/"}) {
            StandInServer.context(prefix, locked(ex -> user(ex, prefix)));
        }
        StandInServer.context("/static/v1/image/upload", locked(BackendRoutes::upload));
        for (String prefix : new String[] {"/static/", "/files/"}) {
            StandInServer.context(prefix, locked(ex -> image(ex, prefix)));
        }
    }

    private static HttpHandler locked(Route r) {
        return ex -> {
            synchronized (Store.class) {
                r.handle(ex);
            }
        };
    }

    private static void ok(HttpExchange ex, Object data) throws IOException {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 200);
        m.put("msg", "ok");
        m.put("data", data);
        StandInServer.json(ex, 200, m);
    }

    private static void fail(HttpExchange ex, int code, String msg) throws IOException {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        StandInServer.json(ex, 200, m);
    }

    /** POST form deviceId, deviceType, deviceModel, ...: the device's user (made on first sight) with a new token. */
    private static void registerDevice(HttpExchange ex) throws IOException {
        Map<String, String> params = StandInServer.params(ex);
        String deviceId = params.get("deviceId");
        if (!"POST".equals(ex.getRequestMethod())) {
            fail(ex, 405, "POST only");
        } else if (deviceId == null || deviceId.isEmpty()) {
            fail(ex, 400, "deviceId is required");
        } else if (Store.refused(deviceId)) {
            fail(ex, 403, "device refused");
        } else {
            User u = Store.userByDevice(deviceId);
            if (u == null) {
                u = Store.addUser(deviceId);
            }
            u.device.putAll(params);
            u.token = Store.newToken();
            Store.touch(u);
            Map<String, Object> data = profile(u);
            data.put("token", u.token);
            ok(ex, data);
        }
    }

    private static Map<String, Object> profile(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", u.userId);
        m.put("nickname", u.nickname);
        m.put("avatar", u.avatar);
        m.put("middleAvatar", u.middleAvatar);
        m.put("littleAvatar", u.littleAvatar);
        m.put("deviceId", u.deviceId);
        m.put("contactCurrentVersion", u.contactCurrentVersion);
        m.put("mobile", u.mobile);
        m.put("nationPrefixCode", u.nationPrefixCode);
        m.put("prefixCodeMobile", u.prefixCodeMobile);
        m.put("cloudpId", u.cloudpId);
        m.put("createTime", u.createTime);
        m.put("updateTime", u.updateTime);
        return m;
    }

    /** User u as seen by me: the profile's public part plus me's contact entry for u, if any. */
    private static Map<String, Object> seenBy(User me, User u) {
        Contact c = me.contacts.get(u.userId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", u.userId);
        m.put("contactId", u.userId);
        m.put("cloudpId", u.cloudpId);
        m.put("nickname", u.nickname);
        m.put("avatar", u.avatar);
        m.put("middleAvatar", u.middleAvatar);
        m.put("littleAvatar", u.littleAvatar);
        m.put("mobile", u.mobile);
        m.put("nationPrefixCode", u.nationPrefixCode);
        m.put("prefixCodeMobile", u.prefixCodeMobile);
        m.put("ifContact", c == null ? 0 : 1);
        m.put("contactStatus", c == null ? 0 : c.status);
        m.put("contactRemark", c == null ? "" : c.remark);
        m.put("type", c == null ? 1 : c.contactType);
        m.put("contactType", c == null ? 1 : c.contactType);
        return m;
    }

    /** A contact id is a userId, or a cloudpId when contactType is 2 (the app sends the cloudpId when it has no userId). */
    private static User find(String id, int contactType) {
        if (id == null) {
            return null;
        }
        User u = contactType == 2 ? Store.userByCloudpId(id) : null;
        if (u == null && id.matches("\\d{1,9}")) {
            u = Store.userById(Integer.parseInt(id));
        }
        return u != null ? u : Store.userByCloudpId(id);
    }

    private static int intParam(Map<String, String> params, String name, int defaultValue) {
        try {
            return Integer.parseInt(params.get(name));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** Everything under /…/users/{cloudpId}. */
    private static void user(HttpExchange ex, String prefix) throws IOException {
        String[] parts = StandInServer.tail(ex, prefix);
        String method = ex.getRequestMethod();
        Map<String, String> params = StandInServer.params(ex);
        User me = parts.length > 0 ? Store.userByCloudpId(parts[0]) : null;
        String route = parts.length > 1 ? parts[1] : "";
        if (me == null) {
            fail(ex, 404, "no such user");
        } else if (params.containsKey("token") && !me.token.equals(params.get("token"))) {
            fail(ex, 401, "token invalid");
        } else if (parts.length == 1 && method.equals("PUT")) {
            updateProfile(ex, me, params);
        } else if (parts.length == 2 && route.equals("search-user")) {
            search(ex, me, params);
        } else if (parts.length == 2 && route.equals("contacts") && method.equals("POST")) {
            addContact(ex, me, params);
        } else if (parts.length == 2 && route.equals("contacts")) {
            contactList(ex, me);
        } else if (parts.length == 3 && route.equals("contacts") && parts[2].equals("cloudps")) {
            matchMobiles(ex, me, params);
        } else if (parts.length == 3 && route.equals("contacts")) {
            contactDetail(ex, me, parts[2], params);
        } else if (parts.length == 4 && route.equals("contacts") && parts[3].equals("remark") && method.equals("PUT")) {
            remark(ex, me, parts[2], params);
        } else if (parts.length == 2 && route.equals("bind-device")) {
            String mobile = params.getOrDefault("nationPrefixCode", "") + params.getOrDefault("mobile", "");
            User holder = Store.userByMobile(mobile);
            if (holder != null && holder != me) {
                fail(ex, 305, "mobile already bound");
            } else {
                ok(ex, new LinkedHashMap<>());
            }
        } else if (parts.length == 2 && route.equals("code")) {
            sendVerifyCode(ex, me, params);
        } else if (parts.length == 2 && route.equals("bind-phone")) {
            bindPhone(ex, me, params);
        } else {
            StandInServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** PUT ?nickname&avatar&middleAvatar&littleAvatar: sets the fields given. */
    private static void updateProfile(HttpExchange ex, User me, Map<String, String> params) throws IOException {
        me.nickname = params.getOrDefault("nickname", me.nickname);
        me.avatar = params.getOrDefault("avatar", me.avatar);
        me.middleAvatar = params.getOrDefault("middleAvatar", me.middleAvatar);
        me.littleAvatar = params.getOrDefault("littleAvatar", me.littleAvatar);
        Store.touch(me);
        ok(ex, profile(me));
    }

    /**
     * GET ?operation&nationPrefixCode&keyword: SEARCH_CLDOUP finds the cloudp id, SEARCH_MOBILE the mobile, DIALING
     * (a typed number) either. The answer is the list of users found, possibly empty.
     */
    private static void search(HttpExchange ex, User me, Map<String, String> params) throws IOException {
        String keyword = params.getOrDefault("keyword", "");
        String op = params.getOrDefault("operation", "DIALING");
        List<Object> found = new ArrayList<>();
        for (User u : Store.users()) {
            boolean byId = u.cloudpId.equals(keyword);
            boolean byMobile = !u.mobile.isEmpty() && (u.prefixCodeMobile.equals(keyword)
                    || u.prefixCodeMobile.equals(params.getOrDefault("nationPrefixCode", "") + keyword)
                    || u.mobile.equals(keyword) && params.getOrDefault("nationPrefixCode", "").isEmpty());
            if (op.equals("SEARCH_CLDOUP") ? byId : op.equals("SEARCH_MOBILE") ? byMobile : byId || byMobile) {
                found.add(seenBy(me, u));
            }
        }
        ok(ex, found);
    }

    /** POST ?token&contactType&contactId[&userId]: puts the user into me's contacts; the list version goes up. */
    private static void addContact(HttpExchange ex, User me, Map<String, String> params) throws IOException {
        int type = intParam(params, "contactType", 1);
        User target = find(params.get("contactId"), type);
        if (target == null) {
            fail(ex, 404, "no such contact");
            return;
        }
        if (!me.contacts.containsKey(target.userId)) {
            Contact c = new Contact();
            c.contactId = target.userId;
            c.contactType = type;
            me.contacts.put(target.userId, c);
            me.contactCurrentVersion++;
        }
        Map<String, Object> data = seenBy(me, target);
        data.put("contactCurrentVersion", me.contactCurrentVersion);
        ok(ex, data);
    }

    /** GET: me's contact list with its version, as {contactCurrentVersion, contacts[]}. */
    private static void contactList(HttpExchange ex, User me) throws IOException {
        List<Object> list = new ArrayList<>();
        for (Contact c : me.contacts.values()) {
            list.add(seenBy(me, Store.userById(c.contactId)));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("contactCurrentVersion", me.contactCurrentVersion);
        data.put("contacts", list);
        ok(ex, data);
    }

    /** Form contacts=[{mobile, name}, ...] (the phone's contacts): the users among them. */
    private static void matchMobiles(HttpExchange ex, User me, Map<String, String> params) throws IOException {
        List<Object> found = new ArrayList<>();
        List<User> seen = new ArrayList<>();
        JsonElement list = JsonParser.parseString(params.getOrDefault("contacts", "[]"));
        if (!list.isJsonArray()) {
            fail(ex, 400, "contacts must be an array");
            return;
        }
        for (JsonElement e : list.getAsJsonArray()) {
            JsonElement mobile = e.isJsonObject() ? e.getAsJsonObject().get("mobile") : null;
            User u = mobile == null || mobile.isJsonNull() ? null : Store.userByMobile(mobile.getAsString());
            if (u != null && !seen.contains(u)) {
                seen.add(u);
                found.add(seenBy(me, u));
            }
        }
        ok(ex, found);
    }

    /** GET contacts/{id}?token[&userId]&contactType: the user with me's contact entry (contactStatus 0 if none). */
    private static void contactDetail(HttpExchange ex, User me, String id, Map<String, String> params) throws IOException {
        User target = find(id, intParam(params, "contactType", 1));
        if (target == null) {
            fail(ex, 404, "no such contact");
        } else {
            ok(ex, seenBy(me, target));
        }
    }

    /** PUT contacts/{id}/remark?remark[&userId]&contactType&contactId: sets me's remark for the contact. */
    private static void remark(HttpExchange ex, User me, String id, Map<String, String> params) throws IOException {
        User target = find(id, intParam(params, "contactType", 1));
        Contact c = target == null ? null : me.contacts.get(target.userId);
        if (c == null) {
            fail(ex, 404, "not a contact");
        } else {
            c.remark = params.getOrDefault("remark", "");
            me.contactCurrentVersion++;
            ok(ex, seenBy(me, target));
        }
    }

    /** GET code?nationPrefixCode&mobile: makes a verify code for that number (the SMS; tests read Store.verifyCode). */
    private static void sendVerifyCode(HttpExchange ex, User me, Map<String, String> params) throws IOException {
        String mobile = params.getOrDefault("mobile", "");
        if (mobile.isEmpty()) {
            fail(ex, 400, "mobile is required");
            return;
        }
        Store.newVerifyCode(me.cloudpId, params.getOrDefault("nationPrefixCode", "") + mobile);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("mobile", mobile);
        data.put("nationPrefixCode", params.getOrDefault("nationPrefixCode", ""));
        ok(ex, data);
    }

    /** bind-phone?nationPrefixCode&mobile&code: binds the number when the code is the one sent for it. */
    private static void bindPhone(HttpExchange ex, User me, Map<String, String> params) throws IOException {
        String prefix = params.getOrDefault("nationPrefixCode", "");
        String mobile = params.getOrDefault("mobile", "");
        String sent = Store.verifyCode(me.cloudpId, prefix + mobile);
        if (mobile.isEmpty() || sent == null || !sent.equals(params.get("code"))) {
            fail(ex, 403, "verify code wrong");
            return;
        }
        Store.takeVerifyCode(me.cloudpId, prefix + mobile);
        Store.bindMobile(me, prefix, mobile);
        ok(ex, profile(me));
    }

    /**
     * POST multipart: the file part (any part with a filename) must be an image; it is kept with copies scaled to
     * 200 and 300 pixels, and the answer gives their paths: data{image, image200, image300}.
     */
    private static void upload(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        byte[] file = at < 0 ? null : filePart(StandInServer.body(ex), type.substring(at + 9).trim());
        BufferedImage img = file == null ? null : ImageIO.read(new ByteArrayInputStream(file));
        if (img == null) {
            fail(ex, 400, "no image");
            return;
        }
        String base = "/image/" + (Store.imageCount() / 3 + 1);
        Store.putImage(base + ".jpg", file);
        Store.putImage(base + "_200.jpg", scaled(img, 200));
        Store.putImage(base + "_300.jpg", scaled(img, 300));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("image", base + ".jpg");
        data.put("image200", base + "_200.jpg");
        data.put("image300", base + "_300.jpg");
        ok(ex, data);
    }

    private static byte[] filePart(byte[] body, String boundary) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, sep, 0);
        while (start >= 0) {
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, sep, start + sep.length);
            if (headEnd < 0 || next < 0) {
                return null;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                int end = next - 2; // the part ends with CRLF before the boundary
                byte[] out = new byte[Math.max(0, end - (headEnd + 4))];
                System.arraycopy(body, headEnd + 4, out, 0, out.length);
                return out;
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = from; i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] scaled(BufferedImage img, int size) throws IOException {
        double scale = (double) size / Math.max(img.getWidth(), img.getHeight());
        int width = Math.max(1, (int) Math.round(img.getWidth() * scale));
        int height = Math.max(1, (int) Math.round(img.getHeight() * scale));
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = out.createGraphics();
        graphics.drawImage(img, 0, 0, width, height, null);
        graphics.dispose();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ImageIO.write(out, "jpg", buf);
        return buf.toByteArray();
    }

    /** GET /static/<path> or /files/<path>: an uploaded image (repeated slashes count as one). */
    private static void image(HttpExchange ex, String prefix) throws IOException {
        String path = ex.getRequestURI().getPath().substring(prefix.length() - 1).replaceAll("/+", "/");
        byte[] data = Store.image(path);
        if (data == null) {
            StandInServer.send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
        } else {
            StandInServer.send(ex, 200, "image/jpeg", data);
        }
    }
}
