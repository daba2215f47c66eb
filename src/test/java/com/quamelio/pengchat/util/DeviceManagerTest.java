/*
 * Robolectric tests of DeviceManager: the call timer text from formatDuration and the counted wake
 * lock that acquireWakeLock and releaseWakeLock share.
 */
package com.quamelio.pengchat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {
    private static String talkTime(long secondsAgo) {
        // The extra 300 ms keeps the elapsed time just past the whole second. With secondsAgo 0
        // this means 0.3 s must show as "00:01", while 9.3 s shows "00:09".
        return DeviceManager.getInstance().formatDuration(new Date(System.currentTimeMillis() - secondsAgo * 1000 - 300));
    }

    /** The call screen's timer: MM:SS under an hour, HH:MM:SS under a day, nothing otherwise. */
    @Test
    public void callTimerFormat() {
        assertEquals("00:01", talkTime(0));
        assertEquals("00:09", talkTime(9));
        assertEquals("01:15", talkTime(75));
        // 754 s is 12 min 34 s.
        assertEquals("12:34", talkTime(754));
        // 3725 s is 1 h 2 min 5 s, so hours appear.
        assertEquals("01:02:05", talkTime(3725));
        // 86400 s is one full day, so the result is empty.
        assertEquals("", talkTime(86400));
        assertEquals("", DeviceManager.getInstance().formatDuration(new Date(System.currentTimeMillis() + 60000)));
        assertEquals("", DeviceManager.getInstance().formatDuration(null));
    }

    /** Two call screens each take the wake lock in onCreate and give it back in onDestroy. */
    @Test
    public void wakeLockIsHeldUntilEachAcquireIsReleased() throws Exception {
        DeviceManager manager = DeviceManager.getInstance();
        Field wakeLock = DeviceManager.class.getDeclaredField("wakeLock");
        wakeLock.setAccessible(true);
        // Clearing the field makes the first acquire create a new lock, so the shadow's latest
        // wake lock is the one checked.
        wakeLock.set(manager, null); // a new process
        manager.acquireWakeLock();
        manager.acquireWakeLock();
        manager.releaseWakeLock();
        // Two acquires and one release leave the lock held.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        manager.releaseWakeLock();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // A release beyond the acquires must not throw.
        manager.releaseWakeLock();
    }
}
