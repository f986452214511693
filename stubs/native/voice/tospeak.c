/*
 * Stand-in for libtospeak.so, the native speech synthesizer behind
 * jp.co.weltalin.android.yjtostts.YJTosTtsJNIWrapper, which no registry serves.
 * It makes no voice: each character of the text becomes a short tone (22050 Hz, 16-bit mono
 * PCM) whose pitch follows the character, shaped by the speed, pitch and volume settings, so
 * the Java side can queue, stream and play real audio of the right length.
 * The usage limit is kept in force: native_getLibLimit accepts only limit data that starts with
 * an expiry date YYYYMMDD not yet passed (-2 without data, -3 once expired), and setText refuses
 * a key that is not the sum of the three library keys (-4).
 * Built by the "voice-native" step of pom.xml with gcc for this machine.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define RATE 22050
#define LIB_KEY 0x1157
#define PROS_KEY 0x2203
#define VOICE_KEY 0x3391

typedef struct {
    jsize size;
} DataObj;

typedef struct {
    int speed;   /* percent, 50..400: a character lasts 100 ms at 100 */
    int pitch;   /* percent, 50..200 */
    int depth;   /* percent, 50..200: how far the tone moves between characters */
    int volume;  /* percent, 0..200 */
    int emphasis; /* volume level 0..2 from setText */
    jchar *text;
    jsize length;
    long total;  /* samples of the whole text */
    long done;   /* samples already generated */
} TtsObj;

static jlong createData(JNIEnv *env, jbyteArray data) {
    if (data == NULL || (*env)->GetArrayLength(env, data) == 0) {
        return 0;
    }
    DataObj *obj = malloc(sizeof(DataObj));
    obj->size = (*env)->GetArrayLength(env, data);
    return (jlong) (intptr_t) obj;
}

#define DATA_OBJ(Name) \
JNIEXPORT jlong JNICALL Java_jp_co_weltalin_android_yjtostts_YJToSpeak##Name##Obj_native_1create##Name##Obj( \
        JNIEnv *env, jobject self, jbyteArray data) { return createData(env, data); } \
JNIEXPORT void JNICALL Java_jp_co_weltalin_android_yjtostts_YJToSpeak##Name##Obj_native_1shutdown##Name##Obj( \
        JNIEnv *env, jobject self, jlong obj) { free((DataObj *) (intptr_t) obj); }

DATA_OBJ(Lang)
DATA_OBJ(Pros)
DATA_OBJ(Voice)
DATA_OBJ(UserDic)

#define WRAPPER(name) Java_jp_co_weltalin_android_yjtostts_YJTosTtsJNIWrapper_##name

static long samplesPerChar(const TtsObj *tts) {
    return (long) RATE / 10 * 100 / tts->speed;
}

JNIEXPORT jlong JNICALL WRAPPER(native_1createTtsObj)(JNIEnv *env, jobject self, jlong lang,
        jlongArray userDics, jint convMode, jlong pros, jlong voice, jbyteArray langData, jbyteArray prosData) {
    if (lang == 0 || pros == 0 || voice == 0) {
        return 0;
    }
    TtsObj *tts = calloc(1, sizeof(TtsObj));
    tts->speed = 100;
    tts->pitch = 100;
    tts->depth = 100;
    tts->volume = 100;
    tts->emphasis = 2;
    return (jlong) (intptr_t) tts;
}

JNIEXPORT void JNICALL WRAPPER(native_1ttsObjShutdown)(JNIEnv *env, jobject self, jlong obj) {
    TtsObj *tts = (TtsObj *) (intptr_t) obj;
    if (tts != NULL) {
        free(tts->text);
        free(tts);
    }
}

JNIEXPORT jint JNICALL WRAPPER(native_1getLibLimit)(JNIEnv *env, jobject self, jbyteArray data) {
    if (data == NULL || (*env)->GetArrayLength(env, data) < 8) {
        return -2;
    }
    jbyte date[8];
    (*env)->GetByteArrayRegion(env, data, 0, 8, date);
    long expiry = 0;
    for (int i = 0; i < 8; i++) {
        if (date[i] < '0' || date[i] > '9') {
            return -2;
        }
        expiry = expiry * 10 + (date[i] - '0');
    }
    time_t now = time(NULL);
    struct tm today;
    gmtime_r(&now, &today);
    long current = (today.tm_year + 1900) * 10000L + (today.tm_mon + 1) * 100L + today.tm_mday;
    return current <= expiry ? 0 : -3;
}

JNIEXPORT jint JNICALL WRAPPER(native_1getLibKey)(JNIEnv *env, jobject self) { return LIB_KEY; }
JNIEXPORT jint JNICALL WRAPPER(native_1getProsKey)(JNIEnv *env, jobject self) { return PROS_KEY; }
JNIEXPORT jint JNICALL WRAPPER(native_1getVoiceKey)(JNIEnv *env, jobject self) { return VOICE_KEY; }

static jint setPercent(jlong obj, int *field, jint value, jint min, jint max) {
    if (obj == 0) {
        return -1;
    }
    if (value < min || value > max) {
        return -1;
    }
    *field = value;
    return 0;
}

JNIEXPORT jint JNICALL WRAPPER(native_1setDepth)(JNIEnv *env, jobject self, jlong obj, jint v) {
    return obj == 0 ? -1 : setPercent(obj, &((TtsObj *) (intptr_t) obj)->depth, v, 50, 200);
}
JNIEXPORT jint JNICALL WRAPPER(native_1setPitch)(JNIEnv *env, jobject self, jlong obj, jint v) {
    return obj == 0 ? -1 : setPercent(obj, &((TtsObj *) (intptr_t) obj)->pitch, v, 50, 200);
}
JNIEXPORT jint JNICALL WRAPPER(native_1setSpeed)(JNIEnv *env, jobject self, jlong obj, jint v) {
    return obj == 0 ? -1 : setPercent(obj, &((TtsObj *) (intptr_t) obj)->speed, v, 50, 400);
}
JNIEXPORT jint JNICALL WRAPPER(native_1setVolume)(JNIEnv *env, jobject self, jlong obj, jint v) {
    return obj == 0 ? -1 : setPercent(obj, &((TtsObj *) (intptr_t) obj)->volume, v, 0, 200);
}
JNIEXPORT jint JNICALL WRAPPER(native_1setReadingMode)(JNIEnv *env, jobject self, jlong obj,
        jboolean numbers, jboolean math, jboolean brackets) {
    return obj == 0 ? -1 : 0;
}

JNIEXPORT jint JNICALL WRAPPER(native_1setText)(JNIEnv *env, jobject self, jlong obj, jstring text,
        jint mode, jint lang, jint volume, jint key) {
    TtsObj *tts = (TtsObj *) (intptr_t) obj;
    if (tts == NULL || text == NULL) {
        return -1;
    }
    if (key != LIB_KEY + PROS_KEY + VOICE_KEY) {
        return -4;
    }
    free(tts->text);
    tts->length = (*env)->GetStringLength(env, text);
    tts->text = malloc(sizeof(jchar) * (tts->length + 1));
    (*env)->GetStringRegion(env, text, 0, tts->length, tts->text);
    tts->emphasis = volume;
    tts->total = samplesPerChar(tts) * tts->length;
    tts->done = 0;
    return 0;
}

/* Fills data with the next samples; samples[0] gets the bytes written. 1: more follows, 0: done. */
JNIEXPORT jint JNICALL WRAPPER(native_1generateSpeechWave)(JNIEnv *env, jobject self, jlong obj,
        jbyteArray data, jintArray samples) {
    TtsObj *tts = (TtsObj *) (intptr_t) obj;
    if (tts == NULL || tts->text == NULL) {
        return -1;
    }
    jsize capacity = (*env)->GetArrayLength(env, data) / 2;
    long left = tts->total - tts->done;
    jsize count = left < capacity ? (jsize) left : capacity;
    jbyte *out = (*env)->GetByteArrayElements(env, data, NULL);
    long perChar = samplesPerChar(tts);
    double amplitude = 8000.0 * tts->volume / 100.0 * (tts->emphasis + 1) / 3.0;
    for (jsize i = 0; i < count; i++) {
        long n = tts->done + i;
        long index = n / perChar;
        long inChar = n % perChar;
        double step = (tts->text[index] % 12) * tts->depth / 100.0;
        double frequency = 220.0 * tts->pitch / 100.0 * pow(2.0, step / 12.0);
        /* the last fifth of each character is a pause */
        double value = inChar < perChar * 4 / 5 ? amplitude * sin(2.0 * M_PI * frequency * n / RATE) : 0.0;
        short sample = (short) value;
        out[2 * i] = (jbyte) (sample & 0xff);
        out[2 * i + 1] = (jbyte) ((sample >> 8) & 0xff);
    }
    (*env)->ReleaseByteArrayElements(env, data, out, 0);
    tts->done += count;
    jint written = count * 2;
    (*env)->SetIntArrayRegion(env, samples, 0, 1, &written);
    return tts->done < tts->total ? 1 : 0;
}
