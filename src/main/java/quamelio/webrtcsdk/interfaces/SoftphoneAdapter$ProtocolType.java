package quamelio.webrtcsdk.interfaces;

/**
 * Signalling protocol choice for the adapter.
 */
public enum SoftphoneAdapter$ProtocolType {
	NONE, /* none protocol */
	XMPP,
	SIP
}
