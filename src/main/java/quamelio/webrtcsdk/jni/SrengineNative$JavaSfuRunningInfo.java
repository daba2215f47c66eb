package quamelio.webrtcsdk.jni;

/**
 * Filled in by GetRunningInfo with current receive stats and room id.
 */
public class SrengineNative$JavaSfuRunningInfo {
    public int recVideoDelay;
    public int recVideoPacketLost;
    public String roomId;
}
