package quamelio.webrtcsdk.interfaces;

/**
 * Per-call media counters; all values are long so large packet counts do not overflow int.
 */
public class SoftphoneAdapter$SoftphoneStatistics {
    public long mOutgoingVoiceBitrate;
    public long mIncomingVoiceBitrate;
    public long mIncomingVoicePacketsReceived;
    public long mIncomingVoicePacketsLost;

    public long mOutgoingVideoBitrate;
    public long mOutgoingVideoFrameRate;
    public long mIncomingVideoBitrate;
    public long mIncomingVideoPacketsReceived;
    public long mIncomingVideoPacketsLost;
    public long mIncomingVideoFrameRate;

    @Override
    public String toString() {
        // Output is one name=value pair per line, voice fields before video fields.
        String res = "mOutgoingVoiceBitrate=" + mOutgoingVoiceBitrate;
        res += "\n" +"mIncomingVoiceBitrate=" + mIncomingVoiceBitrate;
        res += "\n" + "mIncomingVoicePacketsReceived=" + mIncomingVoicePacketsReceived;
        res += "\n"+ "mIncomingVoicePacketsLost=" + mIncomingVoicePacketsLost;
        res += "\n"+ "mOutgoingVideoBitrate=" + mOutgoingVideoBitrate;
        res += "\n"+ "mOutgoingVideoFrameRate=" + mOutgoingVideoFrameRate;
        res += "\n"+ "mIncomingVideoBitrate=" + mIncomingVideoBitrate;
        res += "\n"+"mIncomingVideoPacketsReceived="+mIncomingVideoPacketsReceived;
        res += "\n"+ "mIncomingVideoPacketsLost=" + mIncomingVideoPacketsLost;
        res += "\n"+"mIncomingVideoFrameRate="+mIncomingVideoFrameRate;
        return res;
    }
}
