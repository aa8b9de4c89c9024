/*
 * Stand-in for the native libraries behind vng.com.gtsdk.core.helper.NativeKeys and AI, which are
 * absent. The Maven build compiles this file into target/native under the names that
 * System.loadLibrary asks for (the hidden-string placeholders: libs478.so for NativeKeys, and
 * libs393.so, built with AI_LIBRARY defined, for AI), each exporting its class's methods. Each
 * declared native method answers a 64-bit FNV-1a digest, as 16 hex digits, of its inputs joined
 * with a 0 byte between them (a null input counts as empty); latencyKey digests a fixed seed.
 */
#include <jni.h>
#include <stdio.h>

#define BASIS 14695981039346656037ULL
#define PRIME 1099511628211ULL

typedef unsigned long long digest_t;

static digest_t mix(digest_t h, const char *s) {
    for (; *s; s++) {
        h ^= (unsigned char) *s;
        h *= PRIME;
    }
    return h;
}

static digest_t mix_jstring(JNIEnv *env, digest_t h, jstring s) {
    if (s != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
        h = mix(h, chars);
        (*env)->ReleaseStringUTFChars(env, s, chars);
    }
    return h;
}

static jstring answer(JNIEnv *env, digest_t h) {
    char hex[17];
    snprintf(hex, sizeof hex, "%016llx", h);
    return (*env)->NewStringUTF(env, hex);
}

static jstring digest_all(JNIEnv *env, jobjectArray keys) {
    digest_t h = BASIS;
    jsize n = keys == NULL ? 0 : (*env)->GetArrayLength(env, keys);
    for (jsize i = 0; i < n; i++) {
        jstring key = (jstring) (*env)->GetObjectArrayElement(env, keys, i);
        h = mix_jstring(env, i > 0 ? h * PRIME : h, key);
        (*env)->DeleteLocalRef(env, key);
    }
    return answer(env, h);
}

#ifndef AI_LIBRARY
JNIEXPORT jstring JNICALL Java_vng_com_gtsdk_core_helper_NativeKeys_b(JNIEnv *env, jclass cls, jobjectArray keys) {
    return digest_all(env, keys);
}

JNIEXPORT jstring JNICALL Java_vng_com_gtsdk_core_helper_NativeKeys_c(JNIEnv *env, jclass cls, jstring param) {
    return answer(env, mix_jstring(env, BASIS, param));
}

JNIEXPORT jstring JNICALL Java_vng_com_gtsdk_core_helper_NativeKeys_a(JNIEnv *env, jclass cls, jstring param) {
    return answer(env, mix_jstring(env, BASIS, param));
}

JNIEXPORT jstring JNICALL Java_vng_com_gtsdk_core_helper_NativeKeys_f(JNIEnv *env, jclass cls, jstring param, jstring salt) {
    return answer(env, mix_jstring(env, mix_jstring(env, BASIS, param) * PRIME, salt));
}

JNIEXPORT jstring JNICALL Java_vng_com_gtsdk_core_helper_NativeKeys_latencyKey(JNIEnv *env, jclass cls) {
    return answer(env, mix(BASIS, "latency"));
}

#else
JNIEXPORT jstring JNICALL Java_vng_com_gtsdk_core_helper_AI_yml(JNIEnv *env, jclass cls, jobjectArray params) {
    return digest_all(env, params);
}

JNIEXPORT jstring JNICALL Java_vng_com_gtsdk_core_helper_AI_prt(JNIEnv *env, jclass cls, jstring msg) {
    return answer(env, mix_jstring(env, BASIS, msg));
}

JNIEXPORT jstring JNICALL Java_vng_com_gtsdk_core_helper_AI_latencyKey(JNIEnv *env, jclass cls) {
    return answer(env, mix(BASIS, "latency"));
}
#endif
