/*
 * Adapts the native SFU engine to the softphone interface through a lazily created singleton that
 * sets up the native engine once. initialize picks a server set by environment and starts app and
 * device checks, which use cached preferences and background HTTP requests. It then registers the
 * adapter as the engine's observer and starts the native client. Call methods build a media-call
 * argument from surface views and hand it to the engine, first resetting the engine's Android
 * context if the last camera open failed. Native events arrive through the observer methods, and
 * most are forwarded to the listener given to initialize.
 */
package quamelio.webrtcsdk;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.Toast;

import quamelio.webrtcsdk.interfaces.NotImplementedException;
import quamelio.webrtcsdk.interfaces.SoftphoneAdapter;
import quamelio.webrtcsdk.interfaces.SoftphoneAdapter.SoftphoneCallInfo;
import quamelio.webrtcsdk.interfaces.SoftphoneAdapter.SoftphoneCallState;
import quamelio.webrtcsdk.interfaces.SoftphoneAdapter.SoftphoneStatistics;
import quamelio.webrtcsdk.interfaces.SoftphoneListener;
import quamelio.webrtcsdk.jni.SrengineNative;
import quamelio.webrtcsdk.jni.SrengineNative.Observer;
import quamelio.webrtcsdk.jni.http.HttpAsynCallBack;
import quamelio.webrtcsdk.jni.http.HttpThread;
import quamelio.webrtcsdk.jni.http.PushHandle;
import quamelio.webrtcsdk.jni.http.RelationHandle;
import quamelio.webrtcsdk.jni.http.ValidateTask;
import quamelio.webrtcsdk.jni.util.MD5Util;
import quamelio.webrtcsdk.jni.util.SignUtil;
import quamelio.webrtcsdk.jni.util.StringUtil;

import java.util.List;
import java.util.TreeMap;

import org.webrtc.NetworkMonitorAutoDetect;
import org.webrtc.NetworkMonitorAutoDetect.ConnectionType;
import org.webrtc.videoengine.ViERenderer;
import org.webrtc.videoengine.VideoCaptureAndroid;

/**
 * Class that provides a softphone adapter on top of the native SFU engine.
 */
public class QuameLioSoftphoneAdapter implements SoftphoneAdapter, Observer {
	/**
	 * Base URL for HTTP requests; initialize replaces it for the "sit" and "dev" environments, and
	 * getLocation reads it at call time, so a location request made before initialize uses this
	 * default.
	 */
	public static String paas_env = "https://api-paas.vendor.example/";
	private static QuameLioSoftphoneAdapter ms_Instance = null;
	private static final String TAG = "PhoneAdapter";
	private SoftphoneListener softphoneListener;
	private Context applicationContext;
	/**
	 * Engine endpoints passed to the native client in initialize; only the "sit" environment
	 * replaces them, while "dev" keeps these defaults.
	 */
	private static String bridgeName=   "jitsi-videobridge-cn.xmpp.paas.vendor.example";
    private static String focusName =   "focus99.xmpp.paas.vendor.example";
    private static String mucName =     "conference.xmpp.paas.vendor.example";
    private static String proxyIP=      "xmpp.paas.vendor.example";
    /**
     * Used as the default for preference lookups, so a missing value and a stored value equal to
     * this string are treated the same way.
     */
    private static final String FAIL = "fail";			//验证失败标记
    /**
     * Static guard for initialize: it is set to 1 on the first call and is not reset anywhere in
     * this class, so later calls, even after logOut, only log a warning.
     */
    private static int inited_cnt = 0;
    
    /**
     * Maps the engine's integer connection code to the WebRTC enum, with 0 through 7 in the order
     * of the cases; any other value, such as -1 or 42, falls to CONNECTION_NONE, the same result
     * as 7.
     */
    public static NetworkMonitorAutoDetect.ConnectionType Int2ConnectionType(int cType)
    {
  	  NetworkMonitorAutoDetect.ConnectionType type = null;
  	  
  	  switch (cType) {
		case 0:
			type = ConnectionType.CONNECTION_UNKNOWN;
			break;
		case 1:
			type = ConnectionType.CONNECTION_ETHERNET;
			break;
		case 2:
			type = ConnectionType.CONNECTION_WIFI;
			break;
		case 3:
			type = ConnectionType.CONNECTION_4G;
			break;
		case 4:
			type = ConnectionType.CONNECTION_3G;
			break;
		case 5:
			type = ConnectionType.CONNECTION_2G;
			break;
		case 6:
			type = ConnectionType.CONNECTION_BLUETOOTH;
			break;
		case 7:
			type = ConnectionType.CONNECTION_NONE;
			break;
		default:
			type = ConnectionType.CONNECTION_NONE;
			break;
		}
  	  
  	   
  	  return type;
    }
    
    
    /**
     * Inverse of Int2ConnectionType for the eight listed types, so codes 0 to 7 round-trip; an
     * enum constant not listed yields -1, and switching on a null argument throws
     * NullPointerException.
     */
    private int ConnectionType2int(NetworkMonitorAutoDetect.ConnectionType cType)
    {
    	 int type = -1;
     	  
     	  switch (cType) {
			case CONNECTION_UNKNOWN:
				type = 0;
				break;
			case CONNECTION_ETHERNET:
				type = 1;
				break;
			case CONNECTION_WIFI:
				type = 2;
				break;
			case CONNECTION_4G:
				type = 3;
				break;
			case CONNECTION_3G:
				type = 4;
				break;
			case CONNECTION_2G:
				type = 5;
				break;
			case CONNECTION_BLUETOOTH:
				type = 6;
				break;
			case CONNECTION_NONE:
				type = 7;
				break;
			default:
				type = -1;
				break;
			}
     	   
     	  return type;
    }

	/** a private constructor **/
	private QuameLioSoftphoneAdapter() {
		
	}

	/**
	 * Synchronized so that concurrent first calls create one adapter and one native SFU engine;
	 * the engine is created only together with the instance.
	 */
	public static synchronized QuameLioSoftphoneAdapter getInstance() {
		if (ms_Instance == null) {
			ms_Instance = new QuameLioSoftphoneAdapter();
			SrengineNative.getInstance().CreateSrengineForSfu();
		}

		return ms_Instance;
	}

	@Override
	public boolean initialize(String env, String appKey, String accountId, String deviceId, String location,
			SoftphoneListener softphoneListener) {
		// A repeated call skips all setup and still returns true, so the new listener, location
		// and environment are not applied.
		if (inited_cnt != 0) {
			Log.w(TAG, "initialize is inited ;cnt : " + inited_cnt);
		} else {
			inited_cnt = 1;
			// select the server set for the requested environment
			if ("sit".equals(env)) {
				paas_env = "https://web-cn-dev.vendor.example:8889/";
				bridgeName = "jitsi-videobridge-cn.paas-sit.vendor.example";
				focusName = "focus1.paas-sit.vendor.example";
				mucName = "conference.paas-sit.vendor.example";
				proxyIP = "paas-sit.vendor.example";
			} else if ("dev".equals(env)) {
				paas_env = "https://api-paas-sit.vendor.example/";
			}
			// The results of both checks are not used here; their effect is to start background
			// requests when nothing is cached. Traced through, validateDeviceRegister receives
			// accountId as deviceId and appKey as accountSecret, so getDeviceRegisterInfo ends up
			// with appKey=appKey, clientId=accountId, clientSecret=deviceId.
			validateApp(appKey, accountId, deviceId);
			validateDeviceRegister(accountId, deviceId, appKey);
			SrengineNative.JavaSfuCliInitArg initArg = new SrengineNative.JavaSfuCliInitArg();
			initArg.bridgeName = bridgeName;
			initArg.focusName = focusName;
			initArg.mucName = mucName;
			initArg.location = location;
			// The listener is stored before the adapter registers as observer, so native callbacks
			// arriving once InitCliSfu runs have a listener to reach.
			this.softphoneListener = softphoneListener;
			SrengineNative.getInstance().SetObserver(ms_Instance);
			// applicationContext must already be set through setApplicationContext, since the
			// preference reads in the two checks above use it as well.
			SrengineNative.getInstance().InitCliSfu(proxyIP, initArg, applicationContext);
		}
		return true;
	}


	/**
	 * 验证App的合法性
	 */
	public boolean validateApp(String appKey, String accountId, String deviceId){
		// On a first run with no cached "pengauth" value this gets FAIL, validateAuthentication
		// then yields false, and the method returns false while the background request is still
		// running.
		String authentication = getAuthentication(appKey, accountId, deviceId);
		Log.d(TAG, "认证信息为： ");
		if(validateAuthentication(authentication)){
			return true;
		}
		return false;
	}
	
	/**
	 * 第一次调用登录接口时检查有无 登录验证密钥（onBind申请或者 本地从未验证），未有的话请求SDK提供的（待提供的）认证服务
	 * 
	 * @param appSecretKey string [app secret密钥，新账号密钥获取]
	 * @param clientId string [集成的appkey中提供的请求sdk secret账号id]
	 * @param clientSecret string [集成的appkey中提供的请求sdk secret账号密钥]
	 * @return authString [服务返回的 APP验证字符串
	 */
	public String getAuthentication(String appSecretKey, String clientId, String clientSecret){
		
		//返回的认证密钥
		String authentication = "";			
		// The background task started below is not awaited, so the caller gets the cached value or
		// FAIL.
		authentication = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				.getString("pengauth", FAIL);
		
		//认证密钥为空 向SDK认证服务请求验证 
		if(StringUtil.equals(FAIL,authentication)){

			//计算机sign签名
			TreeMap<Object, Object> params = new TreeMap<Object, Object>();
			// A TreeMap orders its keys, so the signed parameters come out as account_id then
			// user_id whatever order they are put in.
			params.put("account_id", clientId);
			params.put("user_id", clientSecret);
			String sign_ = SignUtil.createSign(params, appSecretKey);
			// The task receives the sign and both ids; its outcome is handled inside ValidateTask,
			// not by this method.
			ValidateTask validateTask = new ValidateTask(getApplicationContext());
			validateTask.execute(sign_, clientId, clientSecret);
		}
		return authentication;
	}

	/**
	 * FAIL returns false without a toast; only a cached value that fails the MD5Util check shows
	 * the failure toast, which needs the application context.
	 */
	private boolean validateAuthentication(String authentication) {
		boolean validationResult = false;
		if(!StringUtil.equals(FAIL,authentication)){
			//验证APP的合法性
			if(MD5Util.doAuthentication(authentication)){ 	
				validationResult = true;
			}else{
				Toast.makeText(getApplicationContext(), "认证失败", Toast.LENGTH_LONG).show();
				validationResult = false;
			}
		}
		return validationResult;
	}
	
	/**
	 * 获取关联注册信息  
	 *  
	 * @param appKey string [应用的业务ID]
	 * @param clientId string [app secret账号id]
	 * @param clientSecret string [app secret账号密钥]
	 * @return registStr[服务返回的用户关联注册信息]
	 */
	public String getDeviceRegisterInfo(String appKey, String clientId, String clientSecret){

		String registStr = "";
		// Same pattern as getAuthentication: the "regRelation" cache is read, and if it is missing
		// a request starts in the background while FAIL is returned at once.
		registStr = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("regRelation", FAIL);
		
		//无缓存 向SDK认证服务请求验证 
		if(StringUtil.equals(FAIL,registStr)){
			RelationHandle relationHandle = new RelationHandle(clientSecret,getApplicationContext());
			// RelationHandle receives clientSecret and the context at construction, and clientId
			// and appKey as task arguments.
			relationHandle.execute(clientId, appKey);
		}
		
		return registStr;
	}

	
	/**
	 * True only when a registration value is already cached. Parameters are forwarded rotated:
	 * getDeviceRegisterInfo receives accountSecret as appKey, deviceId as clientId and accountId
	 * as clientSecret.
	 */
	private boolean validateDeviceRegister(String deviceId, String accountId,
			String accountSecret) {
		boolean validateDeviceRegister = false;
		String accountCategory = getDeviceRegisterInfo(accountSecret,
				deviceId, accountId);
		if(!StringUtil.equals(FAIL, accountCategory)){
			validateDeviceRegister = true;
		}else{
			validateDeviceRegister = false;
		}
		return validateDeviceRegister;
	}
	
	@Override
	public void setVideoSize(SoftphoneAdapter.SoftphoneVideoSizeType videoSize) {
	}

	@Override
	public void setVideoMute(String callID, boolean mute) {

	}

	@Override
	public boolean setVideoFrameRate(int framerate) {
		return false;
	}

	@Override
	public boolean setVideoEncodeBitRate(int bitrate) {
		return false;
	}

	@Override
	public boolean setSurfaces(SurfaceView local, SurfaceView remote) {
		// acceptToJoinRoom dereferences both stored views, so this must be called before it.
		this.m_localView = local;
		this.m_remoteView = remote;
		return true;
	}

	@Override
	public boolean setVoiceEncodeBitRate(int bitrate) {
		return false;
	}

	@Override
	public SurfaceView CreateVideoRenderer(Context context, boolean zOrderMediaOverlay) {
		return ViERenderer.CreateRenderer(context, zOrderMediaOverlay);
	}

	@Override
	public void logd(String tag, String msg) {
	}

	@Override
	public int OnLoggingStatus(int status) {
		
		Log.w(TAG, "OnLoggingStatus:[" + status + "]:\n");
		// Forwards the native login status unchanged; like the other forwarding callbacks, it
		// relies on initialize having set softphoneListener.
		softphoneListener.onRegisted(status);
		return 0;
	}

	@Override
	public int OnReceiveInvitation(String from, String to) {
		Log.d(TAG, "OnReceiveInvitation"+from);
		softphoneListener.onIncomming(from, to);
		return 0;
	}
	
	@Override
	public int OnReceiveInviteeDecline(int inviteeId){
		Log.w(TAG, "---------OnReceiveInviteeDecline");
		softphoneListener.OnReceiveInviteeDecline(inviteeId);
		return 0;
	}
	
	@Override
	public int OnReceiveInviteeAccept(){
		Log.w(TAG, "OnReceivenviteeAccept");
		softphoneListener.OnReceiveInviteeAccept();
		return 0;
	}

	@Override
	public int OnReceiveHangUp(){
		Log.w(TAG, "OnReceiveHangUp");
		softphoneListener.OnReceiveHangUp();
		return 0;
	}

	@Override
	public void OnOpenCameraError(){
		// Recorded so the next call setup resets the native Android context before starting.
		androidOpenCameraErrorFlag = 1;
		Log.w(TAG, "OnOpenCameraError");
	}
	public void OnOpenCameraSuccess(){
		androidOpenCameraErrorFlag = 0;
		Log.w(TAG, "OnOpenCameraSuccess---");
	}
	@Override
	public int OnAddStream( int id){
		Log.w(TAG, "OnAddStream");
		return 0;
	}
	@Override
	public int OnRemoveStream( int id){
		Log.w(TAG, "OnRemoveStream");
		return 0;
	}
	@Override
	public int OnIncomingOneParticipant( int id){
		Log.w(TAG, "OnIncomingOneParticipant");
		return 0;
	}
	@Override
	public int OnRemoveOneParticipant( int id){
		Log.w(TAG, "OnRemoveOneParticipant");
		return 0;
	}
	@Override
	public void OnReceiveInviteeRing(){
		softphoneListener.OnReceiveInviteeRing();
	}

	@Override
	public void OnInternalErrorReport(int err_code, int err_detail_code){
		softphoneListener.OnInternalErrorReport(err_code,err_detail_code);
	}
	@Override
	public void OnInternalEventReport(int err_code, int err_detail_code, int wait_ms){
		// The log reads wait_ms as a connection-type code, so 2 prints CONNECTION_WIFI, while the
		// listener receives all three raw values.
		Log.w(TAG, "OnInternalEventReport ===============["+wait_ms+"]  ["+Int2ConnectionType(wait_ms)+"]\n");
		softphoneListener.OnInternalEventReport(err_code,err_detail_code,wait_ms);
	}
	@Override
	public int OnReceiveXmppSocketCloseEvent(String reason){
		softphoneListener.OnReceiveXmppSocketCloseEvent(reason);
		return 0;
	}

	@Override
	public void OnReceiveVideoMuteStatus(boolean status){
		softphoneListener.OnReceiveVideoMuteStatus(status);
	}
	@Override
	public void OnReceiveAudioMuteStatus(boolean status){
		softphoneListener.OnReceiveAudioMuteStatus(status);
	}
	
	@Override
	public void OnWiredHeadset(boolean status){
		softphoneListener.OnWiredHeadset(status);
	}
	
	/**
	 * Static camera-failure flag: it is 1 after OnOpenCameraError and 0 after OnOpenCameraSuccess,
	 * and acceptToJoinRoom, makeCall and joinConference reset the native Android context when it
	 * is 1.
	 */
	private static int androidOpenCameraErrorFlag=0;
	private SurfaceView m_localView;
	private SurfaceView m_remoteView;
	
	@Override
	public boolean acceptToJoinRoom(String roomId, boolean enVideo_) {
		if(androidOpenCameraErrorFlag==1)
		{
			SrengineNative.getInstance().ResetAndroidContext();
		}
		SrengineNative.JavaSfuMediaCallArg callInfo_ = new SrengineNative.JavaSfuMediaCallArg();
		callInfo_.localWnd = this.m_localView.getHolder();
		 // The local holder is set both in the call argument and as the capture preview.
		 VideoCaptureAndroid.setLocalPreview(this.m_localView.getHolder());
		callInfo_.remoteWnd = this.m_remoteView;
		callInfo_.enVideo_ = enVideo_;
		// roomId is passed as both arguments of StartCallCliSfu.
		SrengineNative.getInstance().StartCallCliSfu(roomId,roomId,callInfo_);
		 
		return true;
	}

	@Override
	public boolean makeCall(String peerNodeId, boolean enVideo_, SurfaceView local, SurfaceView remote) {
		// A false camera check returns before any engine call is made.
		boolean isCameraCanUse = checkIsCameraCanUse(false);
		if(!isCameraCanUse)
		{
			Log.w(TAG, "check camera is fail\n");
			return false;
		}

		if(androidOpenCameraErrorFlag==1)
		{
			SrengineNative.getInstance().ResetAndroidContext();
		}
		SrengineNative.JavaSfuMediaCallArg callInfo_ = new SrengineNative.JavaSfuMediaCallArg();
		callInfo_.localWnd = local.getHolder();
		 VideoCaptureAndroid.setLocalPreview(local.getHolder());
		callInfo_.remoteWnd = remote;
		callInfo_.enVideo_ = enVideo_;
		// The peer id and a true flag go to the engine; a native return of 0 maps to true and any
		// other code to false.
		int ret = SrengineNative.getInstance().MakeP2PCall(peerNodeId, true, callInfo_);
		return (ret==0) ? true:false;
	}
	
	@Override
	public boolean closeCall() {
		int ret = SrengineNative.getInstance().CloseP2PCall();
		// Same mapping as makeCall: only a native result of 0 is success.
		return (ret==0) ? true:false;
	}
	
	@Override
	public void OnCallStopFinish(){
		softphoneListener.OnCallStopFinish();
	}

	@Override
	public boolean logIn(String account, String password, String customContext,
			String funcId, String clientKey, String clientId, String clientSecret) {
		 // 此处应该首先校验一下签名方法 和 关联注册
        if(!validateApp(clientKey, clientId, clientSecret) || !validateDeviceRegister(clientId, clientSecret, clientKey))
        {
        	// The check short-circuits: when validateApp fails, the device check does not run and
        	// no registration request starts, so a first login without cached values returns
        	// false.
        	Log.w(TAG,"this is fail\n");
        	return false;
        }
        else
        {
    	    // Reached only when both the "pengauth" and "regRelation" caches already hold values.
    	    SrengineNative.getInstance().LogInCliSfu(account, password);
    	    return true;
        }
	      
	}
	
	public boolean checkIsCameraCanUse(boolean isVideoConference)
	{
		return true;
	}
	
	public boolean checkIsAudioRecordUse(boolean isVideoConference)
	{
		return true;
	}
	

	@Override
	public void enableLogMode(boolean console, String fileName) {

	}

	@Override
	public boolean IsLoggedIn() {
		return false;
	}

	@Override
	public boolean inviteToConference(String domain, String roomName) {
		return false;
	}

	@Override
	public boolean inviteToConferenceAnonymous(String roomName) {
		return false;
	}

	@Override
	public boolean joinConference(String inviteeId,String destRoomName,SurfaceView localView,SurfaceView remoteWnd,Object mediaOptions) {
		SrengineNative.JavaSfuMediaCallArg callInfo_ = new SrengineNative.JavaSfuMediaCallArg();
		if(androidOpenCameraErrorFlag==1)
		{
			SrengineNative.getInstance().ResetAndroidContext();
		}
		callInfo_.localWnd = localView.getHolder();
		 VideoCaptureAndroid.setLocalPreview(localView.getHolder());
		callInfo_.remoteWnd = remoteWnd;
		// Video is always enabled here and mediaOptions is not read; inviteeId and destRoomName go
		// to StartCallCliSfu in that order.
		callInfo_.enVideo_ = true;
		SrengineNative.getInstance().StartCallCliSfu(inviteeId,destRoomName,callInfo_);
		return true;
		
		
	}

	@Override
	public void reject(int callID, boolean isBusy) {
		// isBusy is not read, so both reject overloads send the same decline to the engine.
		SrengineNative.getInstance().InviteeDeclineInvitationCliSfu(callID);
	}

	@Override
	public void reject(int callID) {
		SrengineNative.getInstance().InviteeDeclineInvitationCliSfu(callID);
	}

	@Override
	public void cleanup() {

	}

	@Override
	public boolean logOut() {
		
		// inited_cnt is not reset here, so a later initialize call will not run its setup again.
		SrengineNative.getInstance().LogOutCliSfu();
		
		return true;
	}

	@Override
	public SoftphoneAdapter.ProtocolType getProtocolType() {
		return null;
	}

	@Override
	public void setProtocolType(SoftphoneAdapter.ProtocolType protocolType) {

	}

	@Override
	public void setApplicationContext(Context context) {
		
		this.applicationContext = context;

	}

	@Override
	public boolean SetAndroidContext(Context ctx_) {
		 // The same context is passed for all three native context arguments.
		 SrengineNative.getInstance().SetAndroidContext(ctx_,ctx_,ctx_);
	     return true;
	}

	@Override
	public Context getApplicationContext() {
		return this.applicationContext;
	}

	@Override
	public void setVideoView(Context context, FrameLayout layout) {

	}
    
	
	public String getMsgFromJni()
	{
		return "";
	}
	

	@Override
	public void pushMessage(final HttpAsynCallBack doWhat, final String appId, final String from, final String to,
							final String timestamp, final String credence) {
		// A new PushHandle is created for each call and receives the callback.
		new PushHandle(doWhat).push( appId,  from,  to,  timestamp,  credence);
	}

	@Override
	public SoftphoneCallInfo getCallInfo(String account) {
		return null;
	}

	@Override
	public void getLocation(final HttpAsynCallBack doWhat) {
		// Uses the paas_env value current at call time with an empty string argument, and the
		// request runs on its own thread, reporting through the callback.
		HttpThread httpThread = new HttpThread(doWhat,paas_env,"");
		httpThread.start();
		
	}

	@Override
	public boolean showLocalVideo(int locationX, int locationY, long viewID) {
		return false;
	}

	@Override
	public boolean showRemoteVideo(String callID, int locationX, int locationY,
			long viewID) {
		return false;
	}

	@Override
	public void hangup(String callid) {
		// callid is not read; this stops the current SFU call through the same native call that
		// closeConference uses, and the native result is dropped.
		SrengineNative.getInstance().StopCallCliSfu();
	}
	
	public boolean getSpeaker(String callId)
	{
		return SrengineNative.getInstance().getSpeaker(callId);
	}

	public int setSpeaker(String callId,boolean enableSpeaker)
	{
		SrengineNative.getInstance().setSpeaker(callId,enableSpeaker);
		// Returns 0 whatever the engine does, since the native call's result is not passed on.
		return 0;
	}
	
	public SoftphoneCallState getCallState(String callID){
		return null;
		
	}
	public boolean getIsUseBackCamera(String callId)
	{
		// The engine reports an int, and only 1 counts as using the back camera.
		return SrengineNative.getInstance().getIsUseBackCamera(callId)==1;
	}
	public boolean getMicphoneMute(String callId)
	{
		return SrengineNative.getInstance().getMicphoneMute(callId);
	}
	
	public int setMicphoneMute(String callId,boolean muteOrNot)
	{
		SrengineNative.getInstance().setMicphoneMute(callId,muteOrNot);
		// Returns 0 regardless of the engine, the same as setSpeaker.
		return 0;
	}
	
	public void setUseBackCamera(String callId,boolean isUseBackCamera)
	{
		SrengineNative.getInstance().setUseBackCamera(callId , isUseBackCamera);
	}
	public void openCamera(String callId,boolean openOrNot)
	{
		SrengineNative.getInstance().ctrlCamera(callId,openOrNot);
	}
	
	public SoftphoneStatistics getStatistics(String callID)
	{ return null; }
	
	
	public boolean changeAccount(String userName,String password,String extra) throws NotImplementedException
	{
		throw new NotImplementedException();
	}
	
	public void unRegAccount() throws NotImplementedException
	{
		throw new NotImplementedException();
	}
	

	public String getCallID(int idx){
		return null;
		
	}
	
	public int localCameraStatus()
	{
		return SrengineNative.getInstance().localCameraStatus();
	}
	
	public List<String> getParticipents()
	{return null;}
	
//===============以下为视频会议接口  同时 使用 成员管理====================	
	  public boolean kickMember(String memberId)
	  {
		  // The member-management methods return false without contacting the engine.
		  return false;
	  }
	  public boolean muteMember(String memberId){
		  return false;
	  }


	@Override
	public boolean closeConference() {
		// Unlike hangup, the native result is reported here: the method returns true only for 0.
		return SrengineNative.getInstance().StopCallCliSfu() == 0;
	}

}
