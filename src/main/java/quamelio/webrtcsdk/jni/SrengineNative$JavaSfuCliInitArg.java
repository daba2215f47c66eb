package quamelio.webrtcsdk.jni;

/**
 * Names passed to InitCliSfu to set up the conference client.
 */
public class SrengineNative$JavaSfuCliInitArg {
    public String mucName;
    public String focusName;
    public String bridgeName;
    public String location;
}
