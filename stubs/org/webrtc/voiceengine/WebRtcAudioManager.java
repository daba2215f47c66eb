/*
 * Stand-in for org.webrtc.voiceengine.WebRtcAudioManager of the native engine's WebRTC fork, which can't be had
 * here. The engine (the C stand-in in stubs/native) makes it from the Android context it is given; until then
 * getInstance() is null. Microphone mute and speakerphone go to android.media.AudioManager.
 */
package org.webrtc.voiceengine;

import android.content.Context;
import android.media.AudioManager;

public class WebRtcAudioManager {
    private static volatile WebRtcAudioManager instance;
    private final AudioManager audioManager;

    /** Called by the native engine when it gets a context; the newest one is the instance. */
    public WebRtcAudioManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        instance = this;
    }

    public static WebRtcAudioManager getInstance() {
        return instance;
    }

    public boolean getMicrophoneMute() {
        return audioManager.isMicrophoneMute();
    }

    public void setMicrophoneMute(boolean mute) {
        audioManager.setMicrophoneMute(mute);
    }

    public boolean getSpeakerphoneOn() {
        return audioManager.isSpeakerphoneOn();
    }

    public void setSpeakerphoneOn(boolean on) {
        audioManager.setSpeakerphoneOn(on);
    }
}
