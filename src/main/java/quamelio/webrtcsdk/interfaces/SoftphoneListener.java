/*
 * Declares the events a softphone engine reports to the app: registration results, the stages of a
 * call from incoming or ringing to established or terminated, and media state changes keyed by
 * call id. It also covers conference invitee events. Several methods share names with
 * SrengineNative.Observer callbacks, but OnReceiveHangUp and OnInternalErrorReport differ there in
 * return type or parameter name.
 */
package quamelio.webrtcsdk.interfaces;

public interface SoftphoneListener {
    /// callback of event
    void onRegisted(int status);

    void onUnRegister(int status);

    void onSpeakerOnStateChanged(String callId, boolean isSpeakerOn);

    void onVoiceStateChanged(String callId, boolean isVoiceMute);

    void onForeCameraStateChanged(String callId, boolean isForeCamera);

    void onRemoteVideoDisplayStateChanged(String callId, boolean isRemoteVideoMute);

    void onEstablished(String callId);

    void onTerminated(String callId, int reason);

    void onRinging(String callId);

    void onIncomming(String callId, String caller);

    void onBeforeEstablished(String callId);

    void onFarSideFail(String callId, int reason);

    void onReinviteFail(String callId, int reason);

    void onVideo(String callId);

    void OnReceiveHangUp();

    void OnInternalErrorReport(int error, int time);

    void OnReceiveInviteeAccept();

    void OnCallStopFinish();

    /**
     * One of two callbacks here that return an int, the other being OnReceiveXmppSocketCloseEvent.
     */
    int OnReceiveInviteeDecline(int reason);

    void OnReceiveInviteeRing();

    void OnInternalEventReport(int lineno, int phid, int connid);

    int OnReceiveXmppSocketCloseEvent(String reason);

    void OnWiredHeadset(boolean plugin);

    void OnReceiveVideoMuteStatus(boolean muted);

    void OnReceiveAudioMuteStatus(boolean muted);
}
