/*
 * Picks an avatar's background resource from a numeric node ID and a style flag, and shortens a
 * display name to its last character while keeping a trailing surrogate pair whole. A lazily built
 * singleton holds four fixed sets of resource IDs; setAvatarBackground picks a set by flag and an
 * entry by the ID modulo 4. getDisplayName uses containsInvalidChar and isInvalidXmlChar to spot
 * surrogate halves before handing off to PinyinUtil.getLastChar.
 */
package com.quamelio.pengchat.util;

import android.text.TextUtils;
import android.view.View;

public class AvatarHelper {
    /**
     * Built on the first getInstance call; that method is synchronized, so two threads cannot each
     * create one.
     */
    private static AvatarHelper   instance = null;
    /**
     * Each set holds four resource IDs passed to setBackgroundResource. bgSet0 to bgSet3 pair with
     * flag 0 to 3, and the entry is the node ID modulo 4.
     */
    private int[] bgSet1 = new int[] {2130837608,
                                      2130837612,
                                      2130837620,
                                      2130837616,
                                     };
    private int[] bgSet0 = new int[] {2130837605,
                                      2130837609,
                                      2130837617,
                                      2130837613,
                                     };
    private int[] bgSet2 = new int[] {2130837606,
                                      2130837610,
                                      2130837618,
                                      2130837614,
                                     };
    private int[] bgSet3 = new int[] {2130837607,
                                      2130837611,
                                      2130837619,
                                      2130837615,
                                     };

    public static synchronized AvatarHelper getInstance() {
        if (instance == null) {
            instance = new AvatarHelper();
        }
        return instance;
    }

    /**
     * Throws on null, since containsInvalidChar reads the length. Example: for "Tom" followed by
     * an emoji stored as two surrogate chars, the high surrogate makes containsInvalidChar true,
     * and the low surrogate at the end is invalid too, so the last two chars, the whole emoji, are
     * returned.
     */
    public String getDisplayName(String toDisplayStr) {
        if (containsInvalidChar(toDisplayStr)) {
            char c = toDisplayStr.charAt(toDisplayStr.length() - 1);
            if (isInvalidXmlChar(c)) {
                return toDisplayStr.substring(toDisplayStr.length() - 2);
            } else {
                return PinyinUtil.getLastChar(toDisplayStr);
            }
        } else {
            return PinyinUtil.getLastChar(toDisplayStr);
        }
    }

    /**
     * An empty or non-integer nodeId leaves colorIndex at 0 after the stack trace prints. Example:
     * nodeId "7" with flag 2 gives 7 % 4 = 3, so bgSet2[3] is used. A flag outside 0 to 3, or a
     * negative ID whose remainder is negative, matches no branch and leaves the background
     * unchanged.
     */
    public void setAvatarBackground(View v, String nodeId, int flag) {
        int colorIndex = 0;
        if (!TextUtils.isEmpty(nodeId) && nodeId.length() > 0) {
            try {
                colorIndex = Integer.parseInt(nodeId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (flag == 0) {
            if (colorIndex % 4 == 0) {
                v.setBackgroundResource(bgSet0[0]);
            } else if (colorIndex % 4 == 1) {
                v.setBackgroundResource(bgSet0[1]);
            } else if (colorIndex % 4 == 2) {
                v.setBackgroundResource(bgSet0[2]);
            } else if (colorIndex % 4 == 3) {
                v.setBackgroundResource(bgSet0[3]);
            }
        } else if (flag == 1) {
            if (colorIndex % 4 == 0) {
                v.setBackgroundResource(bgSet1[0]);
            } else if (colorIndex % 4 == 1) {
                v.setBackgroundResource(bgSet1[1]);
            } else if (colorIndex % 4 == 2) {
                v.setBackgroundResource(bgSet1[2]);
            } else if (colorIndex % 4 == 3) {
                v.setBackgroundResource(bgSet1[3]);
            }
        } else if (flag == 2) {
            if (colorIndex % 4 == 0) {
                v.setBackgroundResource(bgSet2[0]);
            } else if (colorIndex % 4 == 1) {
                v.setBackgroundResource(bgSet2[1]);
            } else if (colorIndex % 4 == 2) {
                v.setBackgroundResource(bgSet2[2]);
            } else if (colorIndex % 4 == 3) {
                v.setBackgroundResource(bgSet2[3]);
            }
        } else if (flag == 3) {
            if (colorIndex % 4 == 0) {
                v.setBackgroundResource(bgSet3[0]);
            } else if (colorIndex % 4 == 1) {
                v.setBackgroundResource(bgSet3[1]);
            } else if (colorIndex % 4 == 2) {
                v.setBackgroundResource(bgSet3[2]);
            } else if (colorIndex % 4 == 3) {
                v.setBackgroundResource(bgSet3[3]);
            }
        }
    }

    /**
     * Returns true for chars outside the listed ranges. In practice that means surrogate halves
     * (0xD800–0xDFFF), other control chars, 0xFFFE and 0xFFFF. The 0x10000 range can never match
     * a char.
     */
    public boolean isInvalidXmlChar(char c) {
        if (c == 0x0 ||
            c == 0x9 ||
            c == 0xA ||
            c == 0xD ||
            (c >= 0x20 && c <= 0xD7FF) ||
            (c >= 0xE000 && c <= 0xFFFD) ||
            (c >= 0x10000 && c <= 0x10FFFF)) {
            return false;
        }
        return true;
    }

    public boolean containsInvalidChar(String toDisplayStr) {
        boolean ret = false;
        int length = toDisplayStr.length();
        // Stops before the last char, so a string invalid only at its end counts as valid here;
        // getDisplayName tests that char on its own. Empty and one-char strings run no iterations
        // and return false.
        for (int i = 0; i < length - 1 ; i++) {
            char c = toDisplayStr.charAt(i);
            if (isInvalidXmlChar(c)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

}
