/*
 * Checks AvatarHelper's letter avatar: the circular background drawable it sets on a TextView,
 * with colour and size chosen from the node id and flag, and the character it takes from a name.
 */
package com.quamelio.pengchat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AvatarHelperTest {
    /**
     * Sets the background through the helper and reads it back as a GradientDrawable; the result
     * is null when no background was set.
     */
    private GradientDrawable background(String nodeId, int flag) {
        TextView v = new TextView(RuntimeEnvironment.getApplication());
        AvatarHelper.getInstance().setAvatarBackground(v, nodeId, flag);
        return (GradientDrawable) v.getBackground();
    }

    /** The letter avatar's circle: colour by id mod 4, size by flag (0 list, 1 78, 2 100, 3 113). */
    @Test
    public void circleColourFollowsIdAndSizeFollowsFlag() {
        float dp = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        // "7" mod 4 is 3, "13" mod 4 is 1 and "6" mod 4 is 2, so these cases cover three different
        // colours. The width is the flag's size in dp times the screen density, rounded, so flag 1
        // gives 78 dp.
        GradientDrawable d = background("7", 1);
        assertEquals(0xFFE498BB, d.getColor().getDefaultColor());
        assertEquals(Math.round(78 * dp), d.getIntrinsicWidth());
        d = background("13", 2);
        assertEquals(0xFF88C7F0, d.getColor().getDefaultColor());
        assertEquals(Math.round(100 * dp), d.getIntrinsicWidth());
        assertEquals(0xFFFFABAB, background("6", 3).getColor().getDefaultColor());
        // A non-numeric id still gets a colour instead of failing.
        assertEquals(0xFF82D0E1, background("abc", 0).getColor().getDefaultColor());
        // For id "-1" the helper sets no background at all.
        assertNull(background("-1", 0));
    }

    /** The letter shown is the name's last character, an emoji kept whole. */
    @Test
    public void displayNameIsLastCharacter() {
        AvatarHelper helper = AvatarHelper.getInstance();
        assertEquals("三", helper.getDisplayName("张三"));
        // The last character here is a surrogate pair, and both halves are returned together
        // rather than only the final char.
        assertEquals("\uD83D\uDE00", helper.getDisplayName("ab\uD83D\uDE00"));
    }
}
