package quamelio.webrtcsdk.interfaces;

/**
 * States a call can be in, as returned by getCallState.
 */
public enum  SoftphoneAdapter$SoftphoneCallState {
    CallState_None,
    CallState_Calling,
    CallState_Incoming,
    CallState_Talking,
    CallState_Hold,
    CallState_Mute,
    CallState_Banned
}
