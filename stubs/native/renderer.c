/*
 * Stand-in for the renderer side of libnative_media and libnative-browser, which run in Unity's GL
 * context and are not part of this project. Built once as each library: -DBROWSER gives the
 * Browser's, none gives ExoMediaCodec's. It hands out SurfaceTextures and draws nothing.
 */
#include <jni.h>

#ifdef BROWSER
#define NATIVE(name) Java_com_alvinor_vrbrowser_Browser_##name
#else
#define NATIVE(name) Java_com_alvinor_mediaplayeradapter_ExoMediaCodec_##name
#endif

/* The texture name that setTextureID gave, 0 for none. */
static jint texture_id;
/* The last texture name handed out. */
static jint last_texture;

JNIEXPORT void JNICALL NATIVE(nativeOnCreate)(JNIEnv *env, jobject thiz)
{
}

/* A new SurfaceTexture on the given texture name, or on a new one. */
JNIEXPORT jobject JNICALL NATIVE(nativeGetSurfaceTexture)(JNIEnv *env, jobject thiz)
{
    jclass cls = (*env)->FindClass(env, "android/graphics/SurfaceTexture");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(I)V");
    return (*env)->NewObject(env, cls, init, texture_id ? texture_id : ++last_texture);
}

/* The renderer would take the new frame into its texture; nothing is drawn here. */
JNIEXPORT void JNICALL NATIVE(nativeFrameAailable)(JNIEnv *env, jobject thiz)
{
}

#ifdef BROWSER
JNIEXPORT void JNICALL NATIVE(nativeOnDestroy)(JNIEnv *env, jobject thiz)
{
}
#else
JNIEXPORT void JNICALL NATIVE(setTextureID)(JNIEnv *env, jobject thiz, jint texture)
{
    texture_id = texture;
}
#endif
