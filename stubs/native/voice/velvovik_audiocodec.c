/*
 * Stand-in for libvelvovik-audiocodec-1.0.2.so, the voice SDK's native audio encoder
 * (jp.co.weltalin.android.velvovik.audiocodec.AudioEncoder), which no registry serves.
 * It checks its arguments as the real library does and "encodes" by copying the 16-bit PCM
 * frames unchanged, so the servers behind it (the stand-ins in stubs/) receive plain PCM.
 * Built by the "voice-native" step of pom.xml with gcc for this machine.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    int flac;
    int sampleRate;
    int channels;
    int sampleBit;
} Encoder;

JNIEXPORT jlong JNICALL
Java_jp_co_weltalin_android_velvovik_audiocodec_AudioEncoder_AudioEncoder_1create(
        JNIEnv *env, jobject self, jstring codecName, jint sampleRate, jint channels,
        jint sampleBit, jint setting1, jint setting2) {
    const char *name = (*env)->GetStringUTFChars(env, codecName, NULL);
    int flac = strcmp(name, "flac") == 0;
    int speex = strcmp(name, "speex") == 0;
    (*env)->ReleaseStringUTFChars(env, codecName, name);
    if ((!flac && !speex) || sampleBit != 16 || channels < 1) {
        return 0;
    }
    Encoder *encoder = calloc(1, sizeof(Encoder));
    encoder->flac = flac;
    encoder->sampleRate = sampleRate;
    encoder->channels = channels;
    encoder->sampleBit = sampleBit;
    return (jlong) (intptr_t) encoder;
}

JNIEXPORT jint JNICALL
Java_jp_co_weltalin_android_velvovik_audiocodec_AudioEncoder_AudioEncoder_1destroy(
        JNIEnv *env, jobject self, jlong handle) {
    free((Encoder *) (intptr_t) handle);
    return 0;
}

/* Copies whole samples of src into dst; returns the bytes written, or -1 on a bad handle or buffer. */
JNIEXPORT jint JNICALL
Java_jp_co_weltalin_android_velvovik_audiocodec_AudioEncoder_AudioEncoder_1encode(
        JNIEnv *env, jobject self, jlong handle, jobject dstData, jint dstPosition, jint dstLimit,
        jobject srcData, jint srcPosition, jint srcLimit) {
    Encoder *encoder = (Encoder *) (intptr_t) handle;
    char *dst = (*env)->GetDirectBufferAddress(env, dstData);
    char *src = (*env)->GetDirectBufferAddress(env, srcData);
    if (encoder == NULL || dst == NULL || src == NULL) {
        return -1;
    }
    int frame = encoder->channels * encoder->sampleBit / 8;
    int length = srcLimit - srcPosition;
    int room = dstLimit - dstPosition;
    if (length > room) {
        length = room;
    }
    length -= length % frame;
    if (length <= 0) {
        return 0;
    }
    memcpy(dst + dstPosition, src + srcPosition, (size_t) length);
    return length;
}
