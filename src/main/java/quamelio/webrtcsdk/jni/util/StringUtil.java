package quamelio.webrtcsdk.jni.util;

/**
 * String helpers of the SDK.
 */
public class StringUtil {
    /** Null-safe equality: two nulls are equal. */
    public static boolean equals(String a, String b) {
        // equals(null, null) is true; equals(null, "") is false.
        return a == null ? b == null : a.equals(b);
    }
}
