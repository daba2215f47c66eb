/*
 * Process-wide singleton that plays one looping sound resource at a time. play refuses to start
 * while its flag is set, sizes the player volume from the current music-stream volume, and keeps
 * the MediaPlayer until stop releases it. isPlaying reports the flag, not the MediaPlayer's own
 * state.
 */
package com.quamelio.pengchat.setting;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.quamelio.pengchat.PengApplication;
import com.quamelio.pengchat.util.Logger;

public class AudioPlayer {
    private static AudioPlayer instance = null;
	private final String logTag = AudioPlayer.class.getSimpleName();
	/**
	 * Set by a successful play and cleared by stop; a second play while it is true returns false
	 * and leaves the running player alone.
	 */
	private boolean playing = false;
	private MediaPlayer player = null;

	public synchronized static AudioPlayer getInstance() {
		if(instance == null) {
			instance = new AudioPlayer();
		}
		return instance;
	}
	
	private AudioPlayer() {
	}
	
	public boolean play(Context context, int resId) {
	    boolean retVal = false;
		if(context != null && resId > 0) {
		    if (playing) {
		        Logger.error(logTag,"startPlayer isPlaying:" + playing);
		    } else {
		        playing = true;
                retVal = true;
                int streamType = AudioManager.STREAM_MUSIC;

                AudioManager audioManager = (AudioManager) PengApplication.getInstance().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                int nMusicVolume = audioManager.getStreamVolume(streamType);
                System.out.println("streamVolume:" + nMusicVolume);
                // A muted music stream is raised to one step so the looped sound is still heard;
                // with a maximum of 15 the player volume becomes 1/15, about 0.067.
                if (nMusicVolume == 0) {
                    nMusicVolume = 1;
                }
                player =  MediaPlayer.create(context, resId);
                // MediaPlayer volume is a 0.0 to 1.0 scale, so the stream volume is taken as a
                // share of its maximum.
                float volume = (float) nMusicVolume / audioManager.getStreamMaxVolume(streamType);
                player.setVolume(volume, volume);
                player.setLooping(true);
                player.start();
                System.out.println("streamVolume媒体:" + audioManager.getStreamVolume(streamType));
            }
		} else {
			Logger.error(logTag, "startPlayer fail(context is null or resId <= 0 )");
			// Bad arguments also clear the flag, but a player already started keeps running until
			// stop releases it.
			playing = false;
		}
		return retVal;
	}
	
	/**
	 * Returns true only when a player existed to stop and release; the flag is cleared either way.
	 */
	public boolean stop() {
		boolean retVal = false;
		playing = false; 
		if(player != null) {
			player.stop();
			player.release();
            player = null;
			retVal = true;
		}
		return retVal;
	}

	public boolean isPlaying() {
		return playing;
	}
}
