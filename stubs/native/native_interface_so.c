/*
 * Stand-in for libnative_interface_so, the calling SDK's native SFU/XMPP engine, which can't be had here.
 * It has one JNI function for each native method of quamelio.webrtcsdk.jni.SrengineNative that the SDK calls (and
 * GetRunningInfo). It reaches no server and carries no media: it keeps the engine's state (context, login, the one
 * call with its peer, video flag and windows, camera, back camera, sent mute flags), answers with the engine's codes
 * (0 = success, -1 = refused), and calls the registered Observer where an engine answers at once: OnLoggingStatus(0)
 * after a login, OnOpenCameraSuccess when the camera opens, OnCallStopFinish when a call is stopped or closed.
 * From the Android context it is given it makes org.webrtc.voiceengine.WebRtcAudioManager, as the real engine does.
 * Plain C, no architecture-specific code; pom.xml builds it with gcc into target/native.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) Java_quamelio_webrtcsdk_jni_SrengineNative_##name

static struct {
    int created;
    jobject observer;       /* global ref of the SrengineNative$Observer */
    jobject context;        /* global ref of the Android context */
    int inited;             /* InitCliSfu done */
    char *proxy, *muc, *focus, *bridge, *location;
    int logged_in;
    char *account;
    int call_up;
    int call_video;
    char *peer;             /* callee or room of the call */
    jobject local_wnd, remote_wnd;
    int camera_open;
    int back_camera;
    int audio_muted, video_muted;
} eng;

static char *dup_string(JNIEnv *env, jstring s)
{
    if (s == NULL)
        return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return copy;
}

static void set_string(char **field, char *value)
{
    free(*field);
    *field = value;
}

static void set_ref(JNIEnv *env, jobject *field, jobject value)
{
    if (*field != NULL)
        (*env)->DeleteGlobalRef(env, *field);
    *field = value == NULL ? NULL : (*env)->NewGlobalRef(env, value);
}

static void notify(JNIEnv *env, const char *method, const char *sig, ...)
{
    if (eng.observer == NULL)
        return;
    jclass cls = (*env)->GetObjectClass(env, eng.observer);
    jmethodID m = (*env)->GetMethodID(env, cls, method, sig);
    (*env)->DeleteLocalRef(env, cls);
    if (m == NULL)
        return;
    va_list args;
    va_start(args, sig);
    if (sig[strlen(sig) - 1] == 'V')
        (*env)->CallVoidMethodV(env, eng.observer, m, args);
    else
        (*env)->CallIntMethodV(env, eng.observer, m, args);
    va_end(args);
}

/* The Android side of the engine: a WebRtcAudioManager on the context, made again on every new context. */
static void attach_context(JNIEnv *env)
{
    if (eng.context == NULL)
        return;
    jclass cls = (*env)->FindClass(env, "org/webrtc/voiceengine/WebRtcAudioManager");
    if (cls == NULL)
        return;
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(Landroid/content/Context;)V");
    if (init != NULL) {
        jobject am = (*env)->NewObject(env, cls, init, eng.context);
        if (am != NULL)
            (*env)->DeleteLocalRef(env, am);
    }
    (*env)->DeleteLocalRef(env, cls);
}

static void open_camera(JNIEnv *env, int open)
{
    int was = eng.camera_open;
    eng.camera_open = open;
    if (open && !was)
        notify(env, "OnOpenCameraSuccess", "()V");
}

/* Takes up the one call: the engine must be logged in and idle; a video call needs both windows. */
static jint start_call(JNIEnv *env, jstring peer, jobject arg)
{
    if (!eng.logged_in || eng.call_up || peer == NULL || arg == NULL)
        return -1;
    jclass cls = (*env)->GetObjectClass(env, arg);
    jboolean video = (*env)->GetBooleanField(env, arg, (*env)->GetFieldID(env, cls, "enVideo_", "Z"));
    jobject local = (*env)->GetObjectField(env, arg, (*env)->GetFieldID(env, cls, "localWnd", "Ljava/lang/Object;"));
    jobject remote = (*env)->GetObjectField(env, arg, (*env)->GetFieldID(env, cls, "remoteWnd", "Ljava/lang/Object;"));
    (*env)->DeleteLocalRef(env, cls);
    if (video && (local == NULL || remote == NULL))
        return -1;
    set_string(&eng.peer, dup_string(env, peer));
    set_ref(env, &eng.local_wnd, local);
    set_ref(env, &eng.remote_wnd, remote);
    eng.call_video = video;
    eng.call_up = 1;
    if (video)
        open_camera(env, 1);
    return 0;
}

static jint stop_call(JNIEnv *env)
{
    if (!eng.call_up)
        return -1;
    eng.call_up = 0;
    eng.call_video = 0;
    eng.camera_open = 0;
    set_string(&eng.peer, NULL);
    set_ref(env, &eng.local_wnd, NULL);
    set_ref(env, &eng.remote_wnd, NULL);
    notify(env, "OnCallStopFinish", "()V");
    return 0;
}

JNIEXPORT jint JNICALL FN(CreateSrengineForSfu)(JNIEnv *env, jclass cls)
{
    eng.created = 1;
    return 0;
}

JNIEXPORT void JNICALL FN(SetObserverNative)(JNIEnv *env, jobject self, jobject obs)
{
    set_ref(env, &eng.observer, obs);
}

JNIEXPORT void JNICALL FN(SetAndroidContext)(JNIEnv *env, jobject self, jobject p1, jobject p2, jobject p3)
{
    set_ref(env, &eng.context, p1);
    attach_context(env);
}

JNIEXPORT void JNICALL FN(ResetAndroidContext)(JNIEnv *env, jobject self)
{
    eng.camera_open = 0;
    attach_context(env);
}

static char *string_field(JNIEnv *env, jobject obj, jclass cls, const char *name)
{
    jstring s = (*env)->GetObjectField(env, obj, (*env)->GetFieldID(env, cls, name, "Ljava/lang/String;"));
    char *copy = dup_string(env, s);
    if (s != NULL)
        (*env)->DeleteLocalRef(env, s);
    return copy;
}

JNIEXPORT jint JNICALL FN(InitCliSfu)(JNIEnv *env, jobject self, jstring proxy, jobject arg, jobject ctx)
{
    if (!eng.created || proxy == NULL || arg == NULL)
        return -1;
    jclass cls = (*env)->GetObjectClass(env, arg);
    set_string(&eng.proxy, dup_string(env, proxy));
    set_string(&eng.muc, string_field(env, arg, cls, "mucName"));
    set_string(&eng.focus, string_field(env, arg, cls, "focusName"));
    set_string(&eng.bridge, string_field(env, arg, cls, "bridgeName"));
    set_string(&eng.location, string_field(env, arg, cls, "location"));
    (*env)->DeleteLocalRef(env, cls);
    if (ctx != NULL) {
        set_ref(env, &eng.context, ctx);
        attach_context(env);
    }
    eng.inited = 1;
    return 0;
}

JNIEXPORT jint JNICALL FN(LogInCliSfu)(JNIEnv *env, jobject self, jstring owner, jstring server)
{
    if (!eng.inited || owner == NULL)
        return -1;
    set_string(&eng.account, dup_string(env, owner));
    eng.logged_in = 1;
    notify(env, "OnLoggingStatus", "(I)I", (jint) 0);
    return 0;
}

JNIEXPORT jint JNICALL FN(LogOutCliSfu)(JNIEnv *env, jobject self)
{
    if (!eng.logged_in)
        return -1;
    stop_call(env);
    eng.logged_in = 0;
    set_string(&eng.account, NULL);
    return 0;
}

JNIEXPORT jint JNICALL FN(MakeP2PCall)(JNIEnv *env, jobject self, jstring callee, jboolean localIsPub, jobject arg)
{
    return start_call(env, callee, arg);
}

JNIEXPORT jint JNICALL FN(CloseP2PCall)(JNIEnv *env, jobject self)
{
    return stop_call(env);
}

JNIEXPORT jint JNICALL FN(StartCallCliSfu)(JNIEnv *env, jobject self, jstring room, jstring own, jobject arg)
{
    return start_call(env, room, arg);
}

JNIEXPORT jint JNICALL FN(StopCallCliSfu)(JNIEnv *env, jobject self)
{
    return stop_call(env);
}

/* No invitation can reach this engine, so there is none pending to decline. */
JNIEXPORT void JNICALL FN(InviteeDeclineInvitationCliSfu)(JNIEnv *env, jobject self, jint reason)
{
}

JNIEXPORT void JNICALL FN(openCamera)(JNIEnv *env, jobject self, jstring callId, jboolean open)
{
    open_camera(env, open);
}

/* 0: the camera is usable (this engine has no camera that could be busy or give no frames). */
JNIEXPORT jint JNICALL FN(getCameraStatus)(JNIEnv *env, jobject self)
{
    return 0;
}

JNIEXPORT jint JNICALL FN(setUserBackCamera)(JNIEnv *env, jobject self, jboolean flag)
{
    eng.back_camera = flag;
    return 0;
}

JNIEXPORT jint JNICALL FN(getIsUseBackCamera)(JNIEnv *env, jobject self)
{
    return eng.back_camera ? 1 : 0;
}

JNIEXPORT void JNICALL FN(sendAVMuteStatus)(JNIEnv *env, jobject self, jboolean audio, jboolean video)
{
    eng.audio_muted = audio;
    eng.video_muted = video;
}

/* The running call: its room (the peer), and for a video call no receive delay or loss (there is no network);
   -1 where no video is received. */
JNIEXPORT void JNICALL FN(GetRunningInfo)(JNIEnv *env, jobject self, jobject info)
{
    jclass cls = (*env)->GetObjectClass(env, info);
    jstring room = eng.call_up ? (*env)->NewStringUTF(env, eng.peer) : NULL;
    (*env)->SetObjectField(env, info, (*env)->GetFieldID(env, cls, "roomId", "Ljava/lang/String;"), room);
    jint v = eng.call_up && eng.call_video ? 0 : -1;
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, cls, "recVideoDelay", "I"), v);
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, cls, "recVideoPacketLost", "I"), v);
    (*env)->DeleteLocalRef(env, cls);
}
