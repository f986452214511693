/*
 * Stand-in for libvelvovik-wakeupclient-1.1.2.so, the native wake-up word detector
 * (jp.co.weltalin.android.velvovik.wakeupclient.WakeUpClient), which no registry serves.
 * It keeps the real library's error codes (-1 model file not found, -4 model not loaded, -6 bad
 * input, -7 threshold out of bounds) and detects a "keyword" by voice energy: 16-bit little-endian
 * PCM at 16 kHz whose RMS stays above the threshold (fraction of full scale) for 300 ms. The
 * keyword reported is the first line of keyword.txt in the model directory, else "wakeup".
 * Built by the "voice-native" step of pom.xml with gcc for this machine.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define VOICED_MS_NEEDED 300
#define SAMPLE_RATE 16000

typedef struct {
    int loaded;
    float threshold;
    int voicedSamples;
    char keyword[128];
} Detector;

JNIEXPORT jlong JNICALL
Java_jp_co_weltalin_android_velvovik_wakeupclient_WakeUpClient_WakeUp_1create(JNIEnv *env, jobject self) {
    Detector *detector = calloc(1, sizeof(Detector));
    detector->threshold = 0.1f;
    strcpy(detector->keyword, "wakeup");
    return (jlong) (intptr_t) detector;
}

JNIEXPORT jint JNICALL
Java_jp_co_weltalin_android_velvovik_wakeupclient_WakeUpClient_WakeUp_1destroy(JNIEnv *env, jobject self, jlong handle) {
    free((Detector *) (intptr_t) handle);
    return 0;
}

JNIEXPORT jint JNICALL
Java_jp_co_weltalin_android_velvovik_wakeupclient_WakeUpClient_WakeUp_1load(JNIEnv *env, jobject self, jlong handle, jstring modelPath) {
    Detector *detector = (Detector *) (intptr_t) handle;
    if (detector == NULL) {
        return -4;
    }
    const char *path = (*env)->GetStringUTFChars(env, modelPath, NULL);
    struct stat info;
    int found = stat(path, &info) == 0 && S_ISDIR(info.st_mode);
    if (found) {
        char file[1024];
        snprintf(file, sizeof file, "%s/keyword.txt", path);
        FILE *in = fopen(file, "r");
        if (in != NULL) {
            if (fgets(detector->keyword, sizeof detector->keyword, in) != NULL) {
                detector->keyword[strcspn(detector->keyword, "\r\n")] = '\0';
            }
            fclose(in);
        }
    }
    (*env)->ReleaseStringUTFChars(env, modelPath, path);
    if (!found) {
        return -1;
    }
    detector->loaded = 1;
    detector->voicedSamples = 0;
    return 0;
}

JNIEXPORT jint JNICALL
Java_jp_co_weltalin_android_velvovik_wakeupclient_WakeUpClient_WakeUp_1reset(JNIEnv *env, jobject self, jlong handle) {
    Detector *detector = (Detector *) (intptr_t) handle;
    if (detector == NULL || !detector->loaded) {
        return -5;
    }
    detector->voicedSamples = 0;
    return 0;
}

JNIEXPORT jint JNICALL
Java_jp_co_weltalin_android_velvovik_wakeupclient_WakeUpClient_WakeUp_1setKwdDetectThreshold(JNIEnv *env, jobject self, jlong handle, jfloat threshold) {
    Detector *detector = (Detector *) (intptr_t) handle;
    if (detector == NULL || !detector->loaded) {
        return -4;
    }
    if (threshold < 0.0f || threshold > 1.0f) {
        return -7;
    }
    detector->threshold = threshold;
    return 0;
}

JNIEXPORT jint JNICALL
Java_jp_co_weltalin_android_velvovik_wakeupclient_WakeUpClient_WakeUp_1input(JNIEnv *env, jobject self, jlong handle,
        jobject data, jint position, jint limit, jobject result) {
    Detector *detector = (Detector *) (intptr_t) handle;
    if (detector == NULL || !detector->loaded) {
        return -4;
    }
    const unsigned char *bytes = (*env)->GetDirectBufferAddress(env, data);
    if (bytes == NULL || limit < position || (limit - position) % 2 != 0) {
        return -6;
    }
    int count = (limit - position) / 2;
    double sum = 0.0;
    for (int i = 0; i < count; i++) {
        const unsigned char *p = bytes + position + 2 * i;
        short sample = (short) (p[0] | (p[1] << 8));
        sum += (double) sample * sample;
    }
    double rms = count > 0 ? sqrt(sum / count) / 32768.0 : 0.0;
    if (rms >= detector->threshold) {
        detector->voicedSamples += count;
    } else {
        detector->voicedSamples = 0;
    }
    int detected = detector->voicedSamples >= SAMPLE_RATE * VOICED_MS_NEEDED / 1000;
    if (detected) {
        detector->voicedSamples = 0;
    }
    jclass type = (*env)->GetObjectClass(env, result);
    (*env)->SetBooleanField(env, result, (*env)->GetFieldID(env, type, "detected", "Z"), detected ? JNI_TRUE : JNI_FALSE);
    (*env)->SetObjectField(env, result, (*env)->GetFieldID(env, type, "xml", "Ljava/lang/String;"),
            (*env)->NewStringUTF(env, detected ? detector->keyword : ""));
    return 0;
}
