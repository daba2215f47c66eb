package quamelio.webrtcsdk.jni;

/**
 * Native engine callbacks registered through SetObserver.
 */
public interface SrengineNative$Observer
{
    int OnLoggingStatus(int code);

    int OnAddStream(int id);

    int OnRemoveStream(int id);

    int OnIncomingOneParticipant(int id);

    int OnRemoveOneParticipant(int id);

    public int OnReceiveInviteeDecline(int reason);

    public void OnReceiveInviteeRing();

    public int OnReceiveHangUp();

    public void OnCallStopFinish();

    /**
     * Second argument is named pram here but time in SoftphoneListener.
     */
    public void OnInternalErrorReport(int error, int pram);

    public void OnInternalEventReport(int lineno, int phid, int connid);

    public int OnReceiveInviteeAccept();

    public int OnReceiveXmppSocketCloseEvent(String reason);

    public void OnWiredHeadset(boolean plugin);

    public int OnReceiveInvitation(String roomNo, String from);

    public void OnReceiveVideoMuteStatus(boolean muted);

    public void OnReceiveAudioMuteStatus(boolean muted);

    public void OnOpenCameraSuccess();

    public void OnOpenCameraError();
}
