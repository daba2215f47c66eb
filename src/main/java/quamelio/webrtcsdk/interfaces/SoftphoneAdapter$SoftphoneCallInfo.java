package quamelio.webrtcsdk.interfaces;

/**
 * Snapshot of per-call media flags; toString prints one name=value pair per line.
 */
public class SoftphoneAdapter$SoftphoneCallInfo {

    public boolean bVideoCallType;
    public boolean bMicphoneMuted;
    public boolean bSpeakerOn;
    public boolean bVideoMuted;
    public boolean bForeCamera;
    public boolean bRemoteVideoMuted;
    public boolean isLandingCall;
    @Override
    public String toString() {
        // Fields are joined with newlines in declaration order, so log parsers depend on this
        // order.
        String res = "bVideoCallType=" + bVideoCallType;
        res += "\n" +"bMicphoneMuted=" + bMicphoneMuted;
        res += "\n" + "bSpeakerOn=" + bSpeakerOn;
        res += "\n"+ "bVideoMuted=" + bVideoMuted;
        res += "\n"+ "bForeCamera=" + bForeCamera;
        res += "\n"+ "bRemoteVideoMuted=" + bRemoteVideoMuted;
        res += "\n"+"isLandingCall="+isLandingCall;
        return res;
    }
}
