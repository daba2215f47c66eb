package quamelio.webrtcsdk.interfaces;

/**
 * Role of the local user within a conference.
 */
public enum SoftphoneAdapter$ConfRole {
	HOST,
	MEMBER
}
