package quamelio.webrtcsdk.interfaces;

/**
 * Preset video quality levels passed to setVideoSize.
 */
public enum  SoftphoneAdapter$SoftphoneVideoSizeType {
    Fast,
    Normal,
    Advance
}
