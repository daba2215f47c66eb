/*
 * Plays a looping call tone through one shared instance, so only one tone sounds at a time.
 * startPlayer sets a busy flag and starts a MediaPlayer scaled to the ringer volume. stopPlayer
 * clears the flag and releases the player, and it must be called before another tone can start.
 */
package com.quamelio.pengchat.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.quamelio.pengchat.PengApplication;
import com.quamelio.pengchat.util.Logger;

/**通话提示音播放类*/
public class PengPlayer {
    
    private final String TAG = PengPlayer.class.getSimpleName();
    private boolean isPlaying = false;
    
    private static PengPlayer mInstance = null;
    
    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized PengPlayer getInstance() {
        if(mInstance == null) {
            mInstance = new PengPlayer();
        }
        return mInstance;
    }
    
    private PengPlayer() {
    }
    
    private MediaPlayer mediaPlayer = null;
    public boolean startPlayer(Context context, int resId) {
        // A null context or a non-positive resource id also clears the busy flag, then fails
        // without touching any player that is already playing.
        if(context == null || resId <= 0) {
            Logger.error(TAG, "startPlayer fail(context is null or resId <= 0 )");
            isPlaying = false;
            return false;
        } else {
            // A second start while busy returns false and leaves the current tone looping.
            if(isPlaying) {
                Logger.error(TAG, "startPlayer isPlaying:"+isPlaying);
                return false;
            } else {
                isPlaying = true;
            }
        }
        
        AudioManager audioManager = (AudioManager)PengApplication.getInstance().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);  
          
        System.out.println("streamVolume:"+streamVolume);
        mediaPlayer = MediaPlayer.create(context, resId);
    
        // setVolume expects 0.0 to 1.0, so the ringer level is taken as a share of its maximum.
        float volume = (float) streamVolume / audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        mediaPlayer.setVolume(volume, volume);
    
    
        // Because of looping, the tone ends only when stopPlayer is called.
        mediaPlayer.setLooping(true);
    
    
    
        mediaPlayer.start();

        System.out.println("streamVolume媒体:"+audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        return true;
    }
    
    public boolean stopPlayer() {
        // The flag is cleared first, so the next startPlayer is accepted even when no player
        // existed, in which case this method returns false.
        isPlaying = false;
        if(mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            return true;
        } else {
            return false;
        }
    }

}
