/*
 * Stand-in for the game's native engine (libClawApp.so), which is not rebuilt here.
 * Each JNI function that the Java code calls writes its name and arguments to
 * android.util.Log under the tag "ClawEngine" and returns a plain value, so tests and
 * the start can see what reached the engine. It draws nothing and keeps no game state.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>

#define TAG "ClawEngine"

static void say(JNIEnv *env, const char *fmt, ...)
{
    char buf[1024];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(buf, sizeof buf, fmt, ap);
    va_end(ap);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    if (log == NULL) return;
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, TAG);
    jstring msg = (*env)->NewStringUTF(env, buf);
    (*env)->CallStaticIntMethod(env, log, i, tag, msg);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, msg);
    (*env)->DeleteLocalRef(env, log);
}

/* Copies a Java string (or "null") into buf. */
static const char *str(JNIEnv *env, jstring s, char *buf, size_t n)
{
    if (s == NULL) { snprintf(buf, n, "null"); return buf; }
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, n, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return buf;
}

static int int_call(JNIEnv *env, jobject o, const char *name)
{
    jclass c = (*env)->GetObjectClass(env, o);
    jmethodID m = (*env)->GetMethodID(env, c, name, "()I");
    return (*env)->CallIntMethod(env, o, m);
}

#define S(v) char v##_b[256]; str(env, v, v##_b, sizeof v##_b)
#define FN(cls, name) JNICALL Java_##cls##_##name
#define CLAW(name) FN(com_Nornetia_Android_ClawActivity, name)
#define COMMON(name) FN(com_Nornetia_Android_ClawActivityCommon, name)
#define GLVIEW(name) FN(com_Nornetia_Android_ClawGLSurfaceView, name)

/* Engine flags returned by nativeCreate; the z-buffer bit is the one nativeGetZBufferFlag names. */
#define ZBUFFER_FLAG 0x1

/* ClawActivity */
JNIEXPORT void CLAW(nativeSetContext)(JNIEnv *env, jclass c, jobject ctx)
{ say(env, "nativeSetContext %s", ctx ? "context" : "null"); }
JNIEXPORT jint CLAW(nativeCreate)(JNIEnv *env, jclass c)
{ say(env, "nativeCreate"); return ZBUFFER_FLAG; }
JNIEXPORT void CLAW(nativeFinish)(JNIEnv *env, jclass c)
{ say(env, "nativeFinish"); }
JNIEXPORT jint CLAW(nativeGetZBufferFlag)(JNIEnv *env, jclass c)
{ say(env, "nativeGetZBufferFlag"); return ZBUFFER_FLAG; }
JNIEXPORT jboolean CLAW(nativeDownloader)(JNIEnv *env, jclass c, jstring path, jstring name)
{
    S(path); S(name);
    char file[600];
    struct stat st;
    snprintf(file, sizeof file, "%s%s", path_b, name_b);
    jboolean need = stat(file, &st) != 0;  /* a download is needed while the expansion file is missing */
    say(env, "nativeDownloader %s %s -> %s", path_b, name_b, need ? "true" : "false");
    return need;
}

/* ClawActivityCommon */
JNIEXPORT void COMMON(nativeOnText)(JNIEnv *env, jclass c, jstring s)
{ S(s); say(env, "nativeOnText %s", s_b); }
JNIEXPORT void COMMON(nativeOnTextNewLine)(JNIEnv *env, jclass c)
{ say(env, "nativeOnTextNewLine"); }
JNIEXPORT void COMMON(nativeSetVkbRect)(JNIEnv *env, jclass c, jint x, jint y, jint w, jint h)
{ say(env, "nativeSetVkbRect %d %d %d %d", x, y, w, h); }
JNIEXPORT void COMMON(nativeFillAndroidFD)(JNIEnv *env, jclass c, jobject fd, jint offset, jint size)
{ say(env, "nativeFillAndroidFD %s %d %d", fd ? "fd" : "null", offset, size); }

/* ClawGLSurfaceView (its renderer and input) */
JNIEXPORT void GLVIEW(nativeInit)(JNIEnv *env, jclass c, jint w, jint h)
{ say(env, "nativeInit %d %d", w, h); }
JNIEXPORT void GLVIEW(nativeResize)(JNIEnv *env, jclass c, jint w, jint h)
{ say(env, "nativeResize %d %d", w, h); }
JNIEXPORT void GLVIEW(nativeRender)(JNIEnv *env, jclass c)
{ }
JNIEXPORT void GLVIEW(nativePause)(JNIEnv *env, jclass c)
{ say(env, "nativePause"); }
JNIEXPORT void GLVIEW(nativeResume)(JNIEnv *env, jclass c)
{ say(env, "nativeResume"); }
JNIEXPORT void GLVIEW(nativeKeyEvent)(JNIEnv *env, jclass c, jint state, jint key)
{ say(env, "nativeKeyEvent %d %d", state, key); }
JNIEXPORT void GLVIEW(nativeAccelerometer)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z)
{ say(env, "nativeAccelerometer %.2f %.2f %.2f", x, y, z); }

/* SmsService, TextUtils */
JNIEXPORT void FN(com_norlania_sms_SmsService, SmsSent)(JNIEnv *env, jclass c, jboolean sent)
{ say(env, "SmsSent %s", sent ? "true" : "false"); }
JNIEXPORT void FN(com_norlania_textutils_TextUtils, OnRederFinished)(JNIEnv *env, jclass c, jobject bmp, jint w, jint h)
{
    jclass bc = (*env)->GetObjectClass(env, bmp);
    jobject cfg = (*env)->CallObjectMethod(env, bmp, (*env)->GetMethodID(env, bc, "getConfig", "()Landroid/graphics/Bitmap$Config;"));
    jstring cfgName = (*env)->CallObjectMethod(env, cfg, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, cfg), "name", "()Ljava/lang/String;"));
    S(cfgName);
    say(env, "OnRederFinished %s %dx%d size %d %d", cfgName_b, int_call(env, bmp, "getWidth"), int_call(env, bmp, "getHeight"), w, h);
}

/* InAppStore: purchase results */
#define STORE(name) FN(com_peltevan_inapp_InAppStore, name)
JNIEXPORT void STORE(nativeOnPurchaseComplete)(JNIEnv *env, jclass c, jstring id, jint n)
{ S(id); say(env, "nativeOnPurchaseComplete %s %d", id_b, n); }
JNIEXPORT void STORE(nativeOnPurchaseFail)(JNIEnv *env, jclass c, jstring id, jint n)
{ S(id); say(env, "nativeOnPurchaseFail %s %d", id_b, n); }
JNIEXPORT void STORE(nativeOnPurchaseCancel)(JNIEnv *env, jclass c, jstring id, jint n)
{ S(id); say(env, "nativeOnPurchaseCancel %s %d", id_b, n); }
JNIEXPORT void STORE(nativeOnPurchaseRefund)(JNIEnv *env, jclass c, jstring id, jint n)
{ S(id); say(env, "nativeOnPurchaseRefund %s %d", id_b, n); }
JNIEXPORT void STORE(nativeOnPurchaseRestore)(JNIEnv *env, jclass c, jstring id, jint n)
{ S(id); say(env, "nativeOnPurchaseRestore %s %d", id_b, n); }
JNIEXPORT void STORE(nativeOnPurchaseSupport)(JNIEnv *env, jclass c, jboolean supported)
{ say(env, "nativeOnPurchaseSupport %s", supported ? "true" : "false"); }

/* AndroidWeibo */
static void field(JNIEnv *env, jobject o, const char *name, char *buf, size_t n)
{
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "Ljava/lang/String;");
    str(env, (jstring) (*env)->GetObjectField(env, o, f), buf, n);
}
JNIEXPORT void FN(com_peltevan_weibo_AndroidWeibo, onAuthenticationChanged)(JNIEnv *env, jclass c, jboolean valid)
{ say(env, "onAuthenticationChanged %s", valid ? "true" : "false"); }
JNIEXPORT void FN(com_peltevan_weibo_AndroidWeibo, onAvatarsReceived)(JNIEnv *env, jclass c, jobject avatar)
{
    char id[128], name[128], pic[256], token[128], expires[64];
    field(env, avatar, "mUserId", id, sizeof id);
    field(env, avatar, "mScreenName", name, sizeof name);
    field(env, avatar, "mPicture", pic, sizeof pic);
    field(env, avatar, "mAccessToken", token, sizeof token);
    field(env, avatar, "mAccessExpiresIn", expires, sizeof expires);
    say(env, "onAvatarsReceived %s %s %s %s %s", id, name, pic, token, expires);
}

/* org.dalsanex.lib: StellaActivity, StellaGPS, StellaAccelerometer, StellaHUIKitControls */
#define STELLA(name) FN(org_dalsanex_lib_StellaActivity, name)
JNIEXPORT void STELLA(nativeOnCreate)(JNIEnv *env, jclass c, jobject assets, jstring pkg)
{ S(pkg); say(env, "nativeOnCreate %s %s", assets ? "assets" : "null", pkg_b); }
JNIEXPORT void STELLA(nativeOnDestroy)(JNIEnv *env, jclass c) { say(env, "nativeOnDestroy"); }
JNIEXPORT void STELLA(nativeOnPause)(JNIEnv *env, jclass c) { say(env, "nativeOnPause"); }
JNIEXPORT void STELLA(nativeOnResume)(JNIEnv *env, jclass c) { say(env, "nativeOnResume"); }
JNIEXPORT void STELLA(nativeOnStop)(JNIEnv *env, jclass c) { say(env, "nativeOnStop"); }
JNIEXPORT void STELLA(nativeSurfaceChanged)(JNIEnv *env, jclass c, jobject s)
{ say(env, "nativeSurfaceChanged %s", s ? "surface" : "null"); }
JNIEXPORT void STELLA(nativeSurfaceCreated)(JNIEnv *env, jclass c, jobject s)
{ say(env, "nativeSurfaceCreated %s", s ? "surface" : "null"); }
JNIEXPORT void STELLA(nativeSurfaceDestroyed)(JNIEnv *env, jclass c) { say(env, "nativeSurfaceDestroyed"); }

/* "name idOrIndex count (x,y)..." */
static void touch(JNIEnv *env, const char *name, jint id, jint n, jfloatArray xs, jfloatArray ys)
{
    char buf[900];
    int len = snprintf(buf, sizeof buf, "%s %d %d", name, id, n);
    jfloat *x = (*env)->GetFloatArrayElements(env, xs, NULL), *y = (*env)->GetFloatArrayElements(env, ys, NULL);
    for (int i = 0; i < n && len < (int) sizeof buf - 40; i++)
        len += snprintf(buf + len, sizeof buf - len, " (%.1f,%.1f)", x[i], y[i]);
    (*env)->ReleaseFloatArrayElements(env, xs, x, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, ys, y, JNI_ABORT);
    say(env, "%s", buf);
}
#define TOUCH(name) JNIEXPORT void STELLA(name)(JNIEnv *env, jclass c, jint id, jint n, jfloatArray x, jfloatArray y) \
{ touch(env, #name, id, n, x, y); }
TOUCH(nativeActionCancel)
TOUCH(nativeActionDown)
TOUCH(nativeActionMove)
TOUCH(nativeActionPointerDown)
TOUCH(nativeActionPointerUp)
TOUCH(nativeActionUp)
JNIEXPORT void STELLA(nativeCallbackMessageFromGPS)(JNIEnv *env, jclass c, jdouble lat, jdouble lon)
{ say(env, "nativeCallbackMessageFromGPS %.4f %.4f", lat, lon); }
JNIEXPORT void STELLA(nativeHandleAlertMessageOKPressed)(JNIEnv *env, jclass c) { say(env, "nativeHandleAlertMessageOKPressed"); }
JNIEXPORT void STELLA(nativeOnConfigurationChanged)(JNIEnv *env, jclass c, jint orientation)
{ say(env, "nativeOnConfigurationChanged %d", orientation); }
JNIEXPORT void FN(org_dalsanex_lib_StellaGPS, nativeCallbackMessageFromGPS)(JNIEnv *env, jclass c, jstring msg)
{ S(msg); say(env, "StellaGPS %s", msg_b); }
JNIEXPORT void FN(org_dalsanex_lib_StellaAccelerometer, nativeSensorChanged)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z, jlong t)
{ say(env, "nativeSensorChanged %.2f %.2f %.2f %lld", x, y, z, (long long) t); }
JNIEXPORT void FN(org_dalsanex_lib_StellaAccelerometer, nativeAccuracyChanged)(JNIEnv *env, jclass c)
{ say(env, "nativeAccuracyChanged"); }
JNIEXPORT void FN(org_dalsanex_lib_StellaHUIKitControls, nativeHandleBtnPressed)(JNIEnv *env, jclass c, jint i)
{ say(env, "nativeHandleBtnPressed %d", i); }
