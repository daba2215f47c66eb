package quamelio.webrtcsdk.jni;

/**
 * Per-call media options passed to the native call setup methods.
 */
public class SrengineNative$JavaSfuMediaCallArg {
    public boolean enVideo_;
    public Object localWnd;
    public Object remoteWnd;
}
