/*
 * Stand-in for the game's native engine (libgame.so). The real engine is not part of this
 * project and is not rebuilt: this library only holds every native method the Java side
 * declares (com.quavarel.GameRender, com.quavarel.Http, service.MyService) so that the app runs.
 * It draws nothing. It logs what it is handed, one line a call, to the file named by the Java
 * system property "engine.log" (or to stderr without it), so that a run can see what reached
 * the engine.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void logLine(JNIEnv *env, const char *line) {
    FILE *out = stderr;
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, "engine.log");
    jstring path = (jstring)(*env)->CallStaticObjectMethod(env, sys, get, key);
    const char *p = NULL;
    if (path != NULL) {
        p = (*env)->GetStringUTFChars(env, path, NULL);
        out = fopen(p, "a");
    }
    if (out != NULL) {
        fprintf(out, "%s\n", line);
        if (out != stderr) fclose(out);
    }
    if (p != NULL) (*env)->ReleaseStringUTFChars(env, path, p);
}

static void logString(JNIEnv *env, const char *name, jstring s) {
    char line[4096];
    const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    snprintf(line, sizeof line, "%s %s", name, c ? c : "null");
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
    logLine(env, line);
}

static void logInts(JNIEnv *env, const char *name, int n, int a, int b, int c) {
    char line[256];
    if (n == 0) snprintf(line, sizeof line, "%s", name);
    else if (n == 2) snprintf(line, sizeof line, "%s %d %d", name, a, b);
    else snprintf(line, sizeof line, "%s %d %d %d", name, a, b, c);
    logLine(env, line);
}

#define R(name) Java_com_quavarel_GameRender_##name

JNIEXPORT void JNICALL R(nativeInit)(JNIEnv *e, jclass c, jint w, jint h) { logInts(e, "nativeInit", 2, w, h, 0); }
JNIEXPORT void JNICALL R(OnAccelerometer)(JNIEnv *e, jclass c, jfloat x, jfloat y, jfloat z) {}
JNIEXPORT void JNICALL R(nativeResize)(JNIEnv *e, jclass c, jint w, jint h) { logInts(e, "nativeResize", 2, w, h, 0); }
JNIEXPORT void JNICALL R(nativeRender)(JNIEnv *e, jclass c) {}
JNIEXPORT void JNICALL R(nativeOnPause)(JNIEnv *e, jclass c) { logInts(e, "nativeOnPause", 0, 0, 0, 0); }
JNIEXPORT void JNICALL R(nativeOnResume)(JNIEnv *e, jclass c) { logInts(e, "nativeOnResume", 0, 0, 0, 0); }
JNIEXPORT void JNICALL R(nativeDone)(JNIEnv *e, jclass c) { logInts(e, "nativeDone", 0, 0, 0, 0); }
JNIEXPORT void JNICALL R(nativeExit)(JNIEnv *e, jclass c) { logInts(e, "nativeExit", 0, 0, 0, 0); }
JNIEXPORT void JNICALL R(nativeOnTouch)(JNIEnv *e, jclass c, jint a, jint x, jint y) { logInts(e, "nativeOnTouch", 3, a, x, y); }
JNIEXPORT void JNICALL R(nativeOnGesture)(JNIEnv *e, jclass c, jint ev, jint x, jint y, jfloat v) { logInts(e, "nativeOnGesture", 3, ev, x, y); }
JNIEXPORT void JNICALL R(nativeInputChanaged)(JNIEnv *e, jclass c, jstring s) { logString(e, "nativeInputChanaged", s); }

JNIEXPORT void JNICALL R(SetPath)(JNIEnv *e, jclass c, jstring a, jstring b, jstring d, jstring f, jstring g) {
    jstring all[5] = { a, b, d, f, g };
    int i;
    for (i = 0; i < 5; i++) logString(e, "SetPath", all[i]);
}

JNIEXPORT void JNICALL Java_com_quavarel_Http_HttpEvent(JNIEnv *e, jclass c, jint id, jint ev, jbyteArray data) {
    char line[4096];
    int n = snprintf(line, sizeof line, "HttpEvent %d %d ", id, ev);
    if (data != NULL) {
        jsize len = (*e)->GetArrayLength(e, data);
        if (len > (jsize)(sizeof line) - n - 1) len = sizeof line - n - 1;
        (*e)->GetByteArrayRegion(e, data, 0, len, (jbyte *)line + n);
        line[n + len] = 0;
    }
    logLine(e, line);
}

JNIEXPORT void JNICALL Java_service_MyService_readPropelling(JNIEnv *e, jclass c, jstring s) { logString(e, "readPropelling", s); }
JNIEXPORT void JNICALL Java_service_MyService_setPushId(JNIEnv *e, jclass c, jstring s) { logString(e, "setPushId", s); }
