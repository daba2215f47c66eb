/*
 * Picks one of four circular drawable backgrounds for a view from a numeric id, so the same id
 * always gets the same background. setDefaultAvatar parses the id string and takes its remainder
 * modulo 4 as the index. It then reads from whichever array matches the requested size constant.
 * One shared instance, created lazily by getInstance, holds the four arrays, and nothing changes
 * them after construction.
 */
package com.quamelio.pengchat.utils;

import android.text.TextUtils;
import android.view.View;

import com.quamelio.pengchat.R;

public class DefaultAvatarUtil {

    /**
     * Size selectors for setDefaultAvatar; each one picks one of the four resource arrays below,
     * and any other value leaves the view untouched.
     */
    public static final int AVATAR_TYPE_NORMAL = 0;
    public static final int AVATAR_TYPE_MIDDLE = 1;
    public static final int AVATAR_TYPE_BIG = 2;
    public static final int AVATAR_TYPE_XBIG = 3;

    private static DefaultAvatarUtil mInstance = null;

    /**
     * All four arrays list their entries in the same order, so one index picks the matching entry
     * whatever the size.
     */
    private int[] mColorResMiddle = new int[] {
            R.drawable.circle_bg_82d0e1_78,
            R.drawable.circle_bg_88c7f0_78,
            R.drawable.circle_bg_ffabab_78,
            R.drawable.circle_bg_e498bb_78
    };

    private int[] mColorResNormal = new int[] {
            R.drawable.circle_bg_82d0e1,
            R.drawable.circle_bg_88c7f0,
            R.drawable.circle_bg_ffabab,
            R.drawable.circle_bg_e498bb
    };

    private int[] mColorResBig = new int[] {
        R.drawable.circle_bg_82d0e1_100,
        R.drawable.circle_bg_88c7f0_100,
        R.drawable.circle_bg_ffabab_100,
        R.drawable.circle_bg_e498bb_100
    };

    private int[] mColorResXBig = new int[] {
            R.drawable.circle_bg_82d0e1_113,
            R.drawable.circle_bg_88c7f0_113,
            R.drawable.circle_bg_ffabab_113,
            R.drawable.circle_bg_e498bb_113
    };

    /**
     * Synchronized so that two threads calling at the same moment can't each create an instance.
     */
    public synchronized static DefaultAvatarUtil getInstance() {
        if (mInstance == null) {
            mInstance = new DefaultAvatarUtil();
        }

        return mInstance;
    }

    /**
     * An empty, null or non-numeric id, or one too large for int, makes parseInt fail or be
     * skipped, so the value stays 0 and index 0 is used. Example: "7" gives 7 % 4 = 3, the fourth
     * drawable of the chosen size.
     */
    public void setDefaultAvatar(View view, String cloudpid, int avatarType) {
        int cloudpidInt = 0;
        if (!TextUtils.isEmpty(cloudpid) && cloudpid.length() > 0) {
            try {
                cloudpidInt = Integer.parseInt(cloudpid);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // In Java a negative id leaves a remainder of -1 to -3, which matches no branch, so the
        // view keeps its current background.
        if (avatarType == AVATAR_TYPE_NORMAL) {
            if (cloudpidInt % 4 == 0) {
                view.setBackgroundResource(mColorResNormal[0]);
            } else if (cloudpidInt % 4 == 1) {
                view.setBackgroundResource(mColorResNormal[1]);
            } else if (cloudpidInt % 4 == 2) {
                view.setBackgroundResource(mColorResNormal[2]);
            } else if (cloudpidInt % 4 == 3) {
                view.setBackgroundResource(mColorResNormal[3]);
            }
        } else if (avatarType == AVATAR_TYPE_MIDDLE) {
            if (cloudpidInt % 4 == 0) {
                view.setBackgroundResource(mColorResMiddle[0]);
            } else if (cloudpidInt % 4 == 1) {
                view.setBackgroundResource(mColorResMiddle[1]);
            } else if (cloudpidInt % 4 == 2) {
                view.setBackgroundResource(mColorResMiddle[2]);
            } else if (cloudpidInt % 4 == 3) {
                view.setBackgroundResource(mColorResMiddle[3]);
            }
        } else if (avatarType == AVATAR_TYPE_BIG) {
            if (cloudpidInt % 4 == 0) {
                view.setBackgroundResource(mColorResBig[0]);
            } else if (cloudpidInt % 4 == 1) {
                view.setBackgroundResource(mColorResBig[1]);
            } else if (cloudpidInt % 4 == 2) {
                view.setBackgroundResource(mColorResBig[2]);
            } else if (cloudpidInt % 4 == 3) {
                view.setBackgroundResource(mColorResBig[3]);
            }
        } else if (avatarType == AVATAR_TYPE_XBIG) {
            if (cloudpidInt % 4 == 0) {
                view.setBackgroundResource(mColorResXBig[0]);
            } else if (cloudpidInt % 4 == 1) {
                view.setBackgroundResource(mColorResXBig[1]);
            } else if (cloudpidInt % 4 == 2) {
                view.setBackgroundResource(mColorResXBig[2]);
            } else if (cloudpidInt % 4 == 3) {
                view.setBackgroundResource(mColorResXBig[3]);
            }
        }
    }

}
