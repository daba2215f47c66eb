/*
 * Declares the contract that a softphone engine offers an Android app: context and protocol setup,
 * account initialization and login, one-to-one calls, conferences, per-call media controls,
 * statistics and video rendering. The app gets call state back through getCallInfo, getStatistics
 * and getCallState, which return the nested value classes and enums. Most per-call methods
 * identify the call by a String id, while reject takes an int. Because the nested classes and
 * enums are declared inside an interface, they are implicitly public and static. They are used as
 * SoftphoneAdapter.SoftphoneCallInfo and so on, without an adapter instance.
 */
package quamelio.webrtcsdk.interfaces;

import android.content.Context;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import quamelio.webrtcsdk.jni.http.HttpAsynCallBack;

import java.util.List;

public interface SoftphoneAdapter {
    boolean SetAndroidContext(Context context);

    public Context getApplicationContext();

    public void setApplicationContext(Context context);

    void OnWiredHeadset(boolean plugin);

	/**
	 * The choice is among NONE, XMPP and SIP, and getProtocolType reads it back.
	 */
	void setProtocolType(ProtocolType protocolType);
	ProtocolType getProtocolType();

	boolean IsLoggedIn();
	
	boolean validateApp(String appKey, String appSecret, String packageName);
	
	/**
	 * This is the only method in the interface that takes a SoftphoneListener, so the listener
	 * given here is the one path the adapter has for reporting events.
	 */
	boolean initialize(String userName, String password, String serverAddr, String serverPort, String domain, SoftphoneListener listener);
	
	void cleanup();
	
	void unRegAccount() throws NotImplementedException;
	
	public boolean logIn(String userName, String password, String domain, String host, String serverAddr, String lineno, String name);
	
	public boolean logOut();
	
	// 修改登录帐号/密码，当修改登录帐号/密码，sip客户端可以通过该函数来将新的账号密码下发到SIP账号
	public boolean changeAccount(String userName, String password, String extra) throws NotImplementedException;
	
	boolean closeCall();
	
	void enableLogMode(boolean console, String filePath);
	
	void logd(String tag, String msg);
	
	String getMsgFromJni();
	
	public SoftphoneCallInfo getCallInfo(String callId);
	
	boolean setVideoEncodeBitRate(int bitRate);
	
	boolean setVoiceEncodeBitRate(int bitRate);
	
	boolean setVideoFrameRate(int frameRate);
	
	void setVideoSize(SoftphoneVideoSizeType videoSizeType);

	/**
	 * Maps a numeric index to the String id that the per-call methods below expect.
	 */
	String getCallID(int index);


    public void openCamera(String callId, boolean bOpen);

	void hangup(String callId);
	
	void reject(int callId);
	
	void reject(int callId, boolean isBusy);
	
	SoftphoneCallState getCallState(String callId);
	
	public boolean getIsUseBackCamera(String callId);
	
	public void setUseBackCamera(String callId, boolean useBackCamera);
	
	void setVideoMute(String callId, boolean muted);
	
	/**
	 * The setters return int while the matching getters return boolean. The SrengineNative methods
	 * with these names return 0 on success and -1 when no WebRtcAudioManager instance exists.
	 */
	public int setMicphoneMute(String callId, boolean isMuted);
	
	public boolean getMicphoneMute(String callId);
	
	public int setSpeaker(String callId, boolean on);
	
	public boolean getSpeaker(String callId);
	
	public SoftphoneStatistics getStatistics(String callId);
	
	/**
	 * makeCall and joinConference take the same pair of render surfaces, so surfaces can be
	 * supplied either here or with the call.
	 */
	boolean setSurfaces(SurfaceView localRender, SurfaceView remoteRender);
	
	void setVideoView(Context context, FrameLayout layout);
	
	boolean makeCall(String phoneNo, boolean isVideo, SurfaceView localRender, SurfaceView remoteRender);

	public boolean inviteToConferenceAnonymous(String number);
	
	public boolean inviteToConference(String conferenceNumber, String phoneNumber);
	
	boolean acceptToJoinRoom(String roomId, boolean isVideo); 
	
	boolean closeConference();
	
	boolean kickMember(String userName);

	boolean muteMember(String userName);

	/**
	 * windowForSfu is typed Object, like the window argument of
	 * SrengineNative.AddVideoStreamCliSfu and the windows in JavaSfuMediaCallArg.
	 */
	public boolean joinConference(String privateConferenceNumber, String sipServerAddress, SurfaceView localRender, SurfaceView remoteRender, Object windowForSfu);
	
	public List<String> getParticipents();
	
	public void OnReceiveInviteeRing();
	
	/**
	 * Returns an int, like the methods of the same name in SoftphoneListener and
	 * SrengineNative.Observer.
	 */
	public int OnReceiveXmppSocketCloseEvent(String reason);

	boolean checkIsCameraCanUse(boolean bUseBackCamera);
	
	// 获取本地摄像头的使用状态
	// 0 表示摄像头正常可用
	// -1 表示摄像头被占用了
	// -2 表示摄像头打开后无法获取图像数据
	// -3 其他异常
	int localCameraStatus();
	
	// 外接推送消息到指定手机用户
	void pushMessage(HttpAsynCallBack httpCallback, String appId, String from, String to, String timestamp, String credence);
	
	void getLocation(HttpAsynCallBack httpCallback);

	/**
	 * showLocalVideo has no call id, unlike showRemoteVideo. Both take an x,y position and a long
	 * callTag.
	 */
	public boolean showLocalVideo( int x, int y,  long callTag);
	public boolean showRemoteVideo(String callId, int x, int y,  long callTag);
	/**
	 * Returns a SurfaceView, the type that setSurfaces and makeCall accept.
	 */
	public SurfaceView CreateVideoRenderer(Context context, boolean isLocalVideo);

	public enum ConfRole {
		HOST,
		MEMBER
	}

	public enum ProtocolType {
		NONE, /* none protocol */
		XMPP,
		SIP
	}

	/**
	 * Plain holder of per-call flags returned by getCallInfo. Its public fields carry no
	 * invariants.
	 */
	public class SoftphoneCallInfo {

	    public boolean bVideoCallType;
	    public boolean bMicphoneMuted;
	    public boolean bSpeakerOn;
	    public boolean bVideoMuted;
	    public boolean bForeCamera;
	    public boolean bRemoteVideoMuted;
	    public boolean isLandingCall;
	    @Override
	    public String toString() {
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

	/**
	 * The value type that getCallState returns for a call id.
	 */
	public enum  SoftphoneCallState {
	    CallState_None,
	    CallState_Calling,
	    CallState_Incoming,
	    CallState_Talking,
	    CallState_Hold,
	    CallState_Mute,
	    CallState_Banned
	}

	/**
	 * Plain counters returned by getStatistics: four voice values and six video values.
	 */
	public class SoftphoneStatistics {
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

	/**
	 * The argument type of setVideoSize.
	 */
	public enum  SoftphoneVideoSizeType {
	    Fast,
	    Normal,
	    Advance
	}
}
