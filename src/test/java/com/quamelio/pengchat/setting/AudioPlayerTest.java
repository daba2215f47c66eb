/*
 * Checks that AudioPlayer plays one raw tone at a time. play refuses while a tone is playing or
 * when given resource id 0, and stop reports whether anything was stopped.
 */
package com.quamelio.pengchat.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quamelio.pengchat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
    /** The call screens' tones: one at a time, a second one only after stop; a bad id plays nothing. */
    @Test
    public void oneToneAtATime() {
        // Robolectric's MediaPlayer needs media info for each data source. This provider gives
        // every source 1000 ms of length and no preparation delay, so playback starts at once.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Context ctx = RuntimeEnvironment.getApplication();
        AudioPlayer player = AudioPlayer.getInstance();
        assertFalse(player.play(ctx, 0));
        assertTrue(player.play(ctx, R.raw.ring));
        assertTrue(player.isPlaying());
        // A second tone is refused while the ring is still playing.
        assertFalse(player.play(ctx, R.raw.reject));
        assertTrue(player.stop());
        assertFalse(player.isPlaying());
        assertTrue(player.play(ctx, R.raw.reject));
        assertTrue(player.stop());
        // A second stop, with nothing playing, returns false.
        assertFalse(player.stop());
    }
}
