package quamelio.webrtcsdk.jni.util;

import java.util.Map;
import java.util.TreeMap;

/**
 * Signs request parameters for the PaaS service.
 */
public class SignUtil {
    /**
     * "k1=v1&k2=v2&...&key=secret" over the non-empty parameters in key order, MD5, upper-case
     * hex.
     */
    public static String createSign(TreeMap<Object, Object> params, String key) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Object, Object> e : params.entrySet()) {
            Object v = e.getValue();
            // Null and empty values are left out entirely, names included.
            if (v != null && !"".equals(v)) {
                // TreeMap yields keys in ascending order, so insertion order does not matter:
                // {b=2, a=1} with key k signs "a=1&b=2&key=k".
                sb.append(e.getKey()).append('=').append(v).append('&');
            }
        }
        sb.append("key=").append(key);
        return MD5Util.MD5Encode(sb.toString()).toUpperCase();
    }
}
