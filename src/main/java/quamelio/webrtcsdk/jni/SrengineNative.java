/*
 * Bridges Java to a native engine that drives SFU conferences, P2P calls, login and the camera. A
 * static initializer loads the native library once and creates the shared instance that
 * getInstance returns. The Java helpers route microphone and speaker control through
 * WebRtcAudioManager. The field videoMuted keeps the last camera state so that ctrlCamera and
 * setMicphoneMute can both send audio and video mute flags together through sendAVMuteStatus.
 * Native events reach the app through an Observer passed to SetObserver.
 */
package quamelio.webrtcsdk.jni;

import android.content.Context;

import org.webrtc.voiceengine.WebRtcAudioManager;

public class SrengineNative {
	/**
	 * Assigned in the static initializer right after the library loads, so getInstance returns it
	 * from the first call onward.
	 */
	private static SrengineNative ms_Instance;

	static {
		// Must run before any native method here is called. If loading fails, class initialization
		// fails and no instance is created.
		System.loadLibrary("native_interface_so");
		ms_Instance = new SrengineNative();
	}

	public native static int CreateSrengineForSfu();

	public native static int ReleaseSrengineForSfu();
	
	public native int MakeP2PCall(String calleeId, boolean localIsPub, JavaSfuMediaCallArg callArg);
	
	public native int CloseP2PCall();

	public native int AddVideoStreamCliSfu(int streamId, Object window);

	public native int RemoveVideoStreamCliSfu(int streamId);
	
	public native int InitCliSfu(String proxyIp, JavaSfuCliInitArg cliInitArg, Context context);
	
	public native int Invite(String jidArr);
	
	public native int StartCallCliSfu(String roomJid, String ownJid, JavaSfuMediaCallArg callArg);
	
	public native int StopCallCliSfu();
	
	public native void openCamera(String callId, boolean bOpen);
	
	/** The video mute status last sent by ctrlCamera; setMicphoneMute sends it again. */
	private boolean videoMuted = false;
	
	public void ctrlCamera(String callId, boolean bOpen) {
		
		// The callId argument is not forwarded: native openCamera receives null.
		openCamera(null, bOpen);
		
		// Sends the microphone's current mute state with the camera change.
		videoMuted = !bOpen;
		// For example, ctrlCamera(id, false) stores videoMuted as true and sends (current
		// microphone mute, true).
		sendAVMuteStatus(getMicphoneMute(callId), videoMuted);
	}
	
	
	public native int getCameraStatus();
	public native void GetRunningInfo(JavaSfuRunningInfo runningInfo);
	public native void SendInvitationToInviteeCliSfu(String jidMember, String jidGroup);
	public native int LogInCliSfu(String jidOwner, String jidServer);
	public native int LogOutCliSfu();
	public native void ResetAndroidContext();
	
	public native void InviteeDeclineInvitationCliSfu(int reason);
	
	public native int getIsUseBackCamera();
	
	public native void sendAVMuteStatus(boolean audioMuteStatus,  boolean videoMuteStatus );
	
	public native int setUserBackCamera(boolean flag);
	
	/**
	 * callId is ignored, and the native int result is returned unchanged.
	 */
	public int getIsUseBackCamera(String callId) {
		return getIsUseBackCamera();
	}
	
	/**
	 * callId is ignored, and the int from setUserBackCamera is dropped.
	 */
	public void setUseBackCamera(String callId, boolean useBackCameraFlag) {
		setUserBackCamera(useBackCameraFlag);
	}
	
	/**
	 * Returns false both when the microphone is unmuted and when there is no WebRtcAudioManager
	 * instance.
	 */
	public boolean getMicphoneMute(String callId) {
		WebRtcAudioManager webrtcAudio = WebRtcAudioManager.getInstance();
		if (null != webrtcAudio) {
			return  webrtcAudio.getMicrophoneMute();
		}
		return false;
	}
	
	/**
	 * Returns 0 after muting and sending the status, or -1 when there is no manager; in that case
	 * nothing is sent. For example, after ctrlCamera(id, false), calling setMicphoneMute(id, true)
	 * sends (true, true).
	 */
	public int setMicphoneMute(String callId, boolean muteFlag) {
		/*Use Audio Manager */
		WebRtcAudioManager webrtcAudio = WebRtcAudioManager.getInstance();
		if (null != webrtcAudio) {
			webrtcAudio.setMicrophoneMute(muteFlag);
			
			/*Call Sip Server Interface */
			sendAVMuteStatus(muteFlag, videoMuted);
			
			return 0;
		}
		return -1;
	}
	
	public boolean getSpeaker(String callId) {
		WebRtcAudioManager webrtcAudio = WebRtcAudioManager.getInstance();
		if (null != webrtcAudio) {
			return webrtcAudio.getSpeakerphoneOn();
		}
		return false;
	}
	
	/**
	 * Same 0 or -1 result as setMicphoneMute, but no mute status is sent.
	 */
	public int setSpeaker(String callId, boolean onFlag) {
		WebRtcAudioManager webrtcAudio = WebRtcAudioManager.getInstance();
		if (null != webrtcAudio) {
			webrtcAudio.setSpeakerphoneOn(onFlag);
			return 0;
		}
		return -1;
	}
	
	
	public int localCameraStatus() {
		return getCameraStatus();
	}
	
	public native void SetObserverNative(Observer obs);
	public void SetObserver(Observer obs) {
		SetObserverNative(obs);
	}
	public  native void SetAndroidContext(Object param1, Object param2, Object param3); 
	
	public static SrengineNative getInstance() {
		return ms_Instance;
	}

	/**
	 * Argument bundle passed to InitCliSfu.
	 */
	public static class JavaSfuCliInitArg {
	    public String mucName;
	    public String focusName;
	    public String bridgeName;
	    public String location;
	}

	/**
	 * Argument bundle passed to MakeP2PCall and StartCallCliSfu. The windows are typed Object,
	 * like AddVideoStreamCliSfu's window.
	 */
	public static class JavaSfuMediaCallArg {
	    public boolean enVideo_;
	    public Object localWnd;
	    public Object remoteWnd;
	}

	/**
	 * GetRunningInfo takes this object and returns nothing, so any result comes back through these
	 * fields.
	 */
	public static class JavaSfuRunningInfo {
	    public int recVideoDelay;
	    public int recVideoPacketLost;
	    public String roomId;
	}

	/**
	 * Callback interface handed to the native side through SetObserver. Most methods return int,
	 * and the rest are void.
	 */
	public interface Observer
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

	    public void OnInternalErrorReport(int error, int detailCode);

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
}
