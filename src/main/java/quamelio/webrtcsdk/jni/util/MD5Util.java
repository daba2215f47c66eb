package quamelio.webrtcsdk.jni.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests for request signing and for checking the authentication the PaaS validation service
 * issues.
 */
public class MD5Util {

    /** Lower-case hex MD5 of the UTF-8 bytes of s. */
    public static String MD5Encode(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                // & 0xff treats the byte as unsigned, so each byte is two hex digits: -1 becomes
                // "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * An authentication is "content:digest", where digest is the MD5 of content; it holds only if
     * the digest matches.
     */
    public static boolean doAuthentication(String authentication) {
        int i = authentication == null ? -1 : authentication.lastIndexOf(':');
        // -1 means there is no colon and 0 means empty content; both fail. lastIndexOf keeps
        // colons inside content: "a:b:d" checks "a:b" against "d".
        if (i <= 0) {
            return false;
        }
        // An upper-case digest is accepted too.
        return MD5Encode(authentication.substring(0, i)).equalsIgnoreCase(authentication.substring(i + 1));
    }
}
