/*
 * Stand-in for libphydsdk-core-jni, the drive-analysis core of the PHYD SDK (jp.co.ralbevex.iot.libphyd),
 * which no registry serves. Plain C through JNI, built by gcc for this machine (pom.xml, execution
 * "phydsdk-native"). It does the work in a plain way: it counts the sensor rows that MainProcessor2
 * feeds it, sums the distance and the moving time of the location rows, counts harsh accelerations,
 * reports a drive's end (the status event, on which the app stops the measurement) at the first location
 * row at rest (below 1 m/s) after the speed has passed 10 km/h, and on stop gives a trip summary with a
 * score and stats whose "histogram" has 300 entries {"forbidden_length":s,"count":n}: n stretches of
 * the drive spent moving (location rows at 1 m/s or more) lasted s whole seconds (the last entry holds
 * the longer ones). Each batch's rows also come back as the sensor and geo series (newline-delimited
 * JSON) that a contracted drive's archive keeps. Config derives a key and IV from the drive's text with
 * FNV-1a.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* ResultDataType bits */
#define T_ERROR 0x01
#define T_EVENT 0x02
#define T_SUMMARY 0x04
#define T_STATS 0x08
#define T_ROUTE 0x10
#define T_RISK 0x20
#define T_SENSOR 0x40
#define T_GEO 0x80

typedef struct {
    int env;
    jlong lastError;
    uint64_t seed;
} Config;

typedef struct Result {
    int types;
    char *text[8];
    struct Result *next;
} Result;

typedef struct {
    pthread_mutex_t lock;
    int running;
    int env;
    jlong startMillis;
    long accel, gyro, loc, harsh;
    int inHarsh, detected, hasLoc, inStretch;
    double startLat, startLon, lastLat, lastLon, lastT, distance, moving, stretchStart;
    long histogram[300];
    Result *process, *post;
} Processor;

static int bit_index(int type) {
    for (int i = 0; i < 8; i++) if (type == (1 << i)) return i;
    return -1;
}

static Result *result_new(void) { return (Result *) calloc(1, sizeof(Result)); }

static void result_put(Result *r, int type, const char *text) {
    int i = bit_index(type);
    if (i < 0) return;
    free(r->text[i]);
    r->text[i] = strdup(text);
    r->types |= type;
}

static void result_free(Result *r) {
    for (int i = 0; i < 8; i++) free(r->text[i]);
    free(r);
}

static void queue_push(Result **head, Result *r) {
    while (*head) head = &(*head)->next;
    *head = r;
}

static Result *queue_pop(Result **head) {
    Result *r = *head;
    if (r) { *head = r->next; r->next = NULL; }
    return r;
}

static void queue_clear(Result **head) {
    Result *r;
    while ((r = queue_pop(head)) != NULL) result_free(r);
}

static double haversine(double lat1, double lon1, double lat2, double lon2) {
    const double rad = M_PI / 180.0, earth = 6371000.0;
    double dlat = (lat2 - lat1) * rad, dlon = (lon2 - lon1) * rad;
    double a = sin(dlat / 2) * sin(dlat / 2) + cos(lat1 * rad) * cos(lat2 * rad) * sin(dlon / 2) * sin(dlon / 2);
    return 2 * earth * atan2(sqrt(a), sqrt(1 - a));
}

static uint64_t fnv1a(uint64_t h, const unsigned char *p, size_t n) {
    for (size_t i = 0; i < n; i++) { h ^= p[i]; h *= 1099511628211ULL; }
    return h;
}

static jobjectArray strings(JNIEnv *env, int n, const char **values) {
    jobjectArray arr = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < n; i++) (*env)->SetObjectArrayElement(env, arr, i, (*env)->NewStringUTF(env, values[i]));
    return arr;
}

/* ---- Config ---- */

static uint64_t bytes_hash(JNIEnv *env, uint64_t h, jbyteArray a) {
    if (a == NULL) return h;
    jsize n = (*env)->GetArrayLength(env, a);
    jbyte *p = (*env)->GetByteArrayElements(env, a, NULL);
    h = fnv1a(h, (const unsigned char *) p, (size_t) n);
    (*env)->ReleaseByteArrayElements(env, a, p, JNI_ABORT);
    return h;
}

JNIEXPORT jlong JNICALL Java_jp_co_ralbevex_iot_libphyd_Config_fromNative(JNIEnv *env, jclass cls, jint envValue,
                                                                            jbyteArray cert, jbyteArray key) {
    Config *c = (Config *) calloc(1, sizeof(Config));
    c->env = envValue;
    c->lastError = (envValue < 0 || envValue > 4) ? 2 /* PARAMETER_ERROR */ : 0;
    c->seed = bytes_hash(env, bytes_hash(env, 14695981039346656037ULL, cert), key);
    return (jlong) (intptr_t) c;
}

JNIEXPORT jlong JNICALL Java_jp_co_ralbevex_iot_libphyd_Config_asDefaultNative(JNIEnv *env, jclass cls) {
    Config *c = (Config *) calloc(1, sizeof(Config));
    c->env = 4;
    c->seed = 14695981039346656037ULL;
    return (jlong) (intptr_t) c;
}

JNIEXPORT jobjectArray JNICALL Java_jp_co_ralbevex_iot_libphyd_Config_getVersionNative(JNIEnv *env, jobject self, jlong ptr) {
    const char *v[3] = {"1.0.0-standin", "dd-1", "rf-1"};
    return strings(env, 3, v);
}

JNIEXPORT jobjectArray JNICALL Java_jp_co_ralbevex_iot_libphyd_Config_getKeyAndIVNative(JNIEnv *env, jobject self, jlong ptr,
                                                                                        jbyteArray uid) {
    Config *c = (Config *) (intptr_t) ptr;
    uint64_t h = bytes_hash(env, c ? c->seed : 14695981039346656037ULL, uid);
    char key[65], iv[33];
    for (int i = 0; i < 4; i++) {
        h = fnv1a(h, (const unsigned char *) &i, sizeof i);
        snprintf(key + i * 16, 17, "%016llx", (unsigned long long) h);
    }
    for (int i = 0; i < 2; i++) {
        h = fnv1a(h, (const unsigned char *) "iv", 2);
        snprintf(iv + i * 16, 17, "%016llx", (unsigned long long) h);
    }
    const char *v[2] = {key, iv};
    return strings(env, 2, v);
}

JNIEXPORT void JNICALL Java_jp_co_ralbevex_iot_libphyd_Config_deleteNativeInstance(JNIEnv *env, jobject self, jlong ptr) {
    free((Config *) (intptr_t) ptr);
}

JNIEXPORT jlong JNICALL Java_jp_co_ralbevex_iot_libphyd_Config_getLastErrorNative(JNIEnv *env, jobject self, jlong ptr) {
    Config *c = (Config *) (intptr_t) ptr;
    return c ? c->lastError : 1;
}

/* ---- MainProcessor2 ---- */

#define P(h) ((Processor *) (intptr_t) (h))

JNIEXPORT jlong JNICALL Java_jp_co_ralbevex_iot_libphyd_MainProcessor2_createNativeInstance(JNIEnv *env, jobject self) {
    Processor *p = (Processor *) calloc(1, sizeof(Processor));
    pthread_mutex_init(&p->lock, NULL);
    return (jlong) (intptr_t) p;
}

static void reset_trip(Processor *p) {
    p->accel = p->gyro = p->loc = p->harsh = 0;
    p->inHarsh = p->detected = p->hasLoc = p->inStretch = 0;
    p->distance = p->moving = p->lastT = 0;
    memset(p->histogram, 0, sizeof p->histogram);
}

/* ends the moving stretch that runs to time t */
static void end_stretch(Processor *p, double t) {
    long s = (long) (t - p->stretchStart);
    if (!p->inStretch) return;
    p->histogram[s < 0 ? 0 : s > 299 ? 299 : s]++;
    p->inStretch = 0;
}

JNIEXPORT void JNICALL Java_jp_co_ralbevex_iot_libphyd_MainProcessor2_startNative(JNIEnv *env, jobject self, jlong h,
                                                                                  jstring deviceId, jlong startMillis) {
    Processor *p = P(h);
    pthread_mutex_lock(&p->lock);
    reset_trip(p);
    p->running = 1;
    p->startMillis = startMillis;
    pthread_mutex_unlock(&p->lock);
}

static int rows(JNIEnv *env, jobjectArray m) { return m ? (*env)->GetArrayLength(env, m) : 0; }

static void row(JNIEnv *env, jobjectArray m, int i, double *out, int n) {
    jdoubleArray r = (jdoubleArray) (*env)->GetObjectArrayElement(env, m, i);
    memset(out, 0, sizeof(double) * n);
    if (r) {
        int len = (*env)->GetArrayLength(env, r);
        (*env)->GetDoubleArrayRegion(env, r, 0, len < n ? len : n, out);
        (*env)->DeleteLocalRef(env, r);
    }
}

/* appends each row of m as one JSON line {"type":..,"row":[..]} */
static void append_series(JNIEnv *env, char **buf, size_t *len, jobjectArray m, const char *type, int cols) {
    double v[5];
    for (int i = 0, n = rows(env, m); i < n; i++) {
        row(env, m, i, v, cols);
        *buf = (char *) realloc(*buf, *len + 160);
        *len += sprintf(*buf + *len, "{\"type\":\"%s\",\"row\":[", type);
        for (int c = 0; c < cols; c++) *len += sprintf(*buf + *len, c ? ",%.6f" : "%.6f", v[c]);
        *len += sprintf(*buf + *len, "]}\n");
    }
}

JNIEXPORT void JNICALL Java_jp_co_ralbevex_iot_libphyd_MainProcessor2_processNative(JNIEnv *env, jobject self, jlong h,
                                                                                    jobjectArray accel, jobjectArray gyro,
                                                                                    jobjectArray location) {
    Processor *p = P(h);
    double v[5];
    int event = 0;
    pthread_mutex_lock(&p->lock);
    if (!p->running) { pthread_mutex_unlock(&p->lock); return; }
    for (int i = 0, n = rows(env, accel); i < n; i++) {
        row(env, accel, i, v, 4);
        /* a harsh acceleration: more than 3 m/s2 away from gravity, counted once per episode */
        int harsh = fabs(sqrt(v[1] * v[1] + v[2] * v[2] + v[3] * v[3]) - 9.80665) > 3.0;
        if (harsh && !p->inHarsh) p->harsh++;
        p->inHarsh = harsh;
        p->accel++;
    }
    p->gyro += rows(env, gyro);
    for (int i = 0, n = rows(env, location); i < n; i++) {
        row(env, location, i, v, 5); /* time, speed, accuracy, latitude, longitude */
        if (p->hasLoc) {
            p->distance += haversine(p->lastLat, p->lastLon, v[3], v[4]);
            if (v[1] >= 1.0 && v[0] > p->lastT) p->moving += v[0] - p->lastT;
            if (v[1] < 1.0) end_stretch(p, v[0]);
        } else {
            p->startLat = v[3];
            p->startLon = v[4];
            p->hasLoc = 1;
        }
        if (v[1] >= 1.0 && !p->inStretch) { p->inStretch = 1; p->stretchStart = v[0]; }
        p->lastT = v[0];
        p->lastLat = v[3];
        p->lastLon = v[4];
        p->loc++;
        /* detected: 1 once the drive passed 10 km/h, 2 once it came to rest (below 1 m/s) after that */
        if (!p->detected && v[1] >= 10.0 / 3.6) p->detected = 1;
        if (p->detected == 1 && v[1] < 1.0) { p->detected = 2; event = 1; }
    }
    /* an empty batch gives no result; the stats come with the stop only, since the SDK keeps the
       last stats it is handed and drains the batches' results after the stop's */
    if (rows(env, accel) + rows(env, gyro) + rows(env, location) > 0) {
        Result *r = result_new();
        if (event) result_put(r, T_EVENT, "[{\"id\":0,\"data\":{\"status\":true}}]");
        char *series = NULL;
        size_t len = 0;
        append_series(env, &series, &len, accel, "accelerometer", 4);
        append_series(env, &series, &len, gyro, "gyroscope", 4);
        if (series) result_put(r, T_SENSOR, series);
        free(series);
        series = NULL;
        len = 0;
        append_series(env, &series, &len, location, "location", 5);
        if (series) result_put(r, T_GEO, series);
        free(series);
        queue_push(&p->process, r);
    }
    pthread_mutex_unlock(&p->lock);
}

JNIEXPORT void JNICALL Java_jp_co_ralbevex_iot_libphyd_MainProcessor2_stopNative(JNIEnv *env, jobject self, jlong h) {
    Processor *p = P(h);
    char buf[768], point[2][96];
    pthread_mutex_lock(&p->lock);
    if (p->running) {
        p->running = 0;
        long score = 100 - 5 * p->harsh;
        if (score < 0) score = 0;
        if (p->hasLoc) {
            snprintf(point[0], sizeof point[0], "{\"lat\":%.6f,\"lon\":%.6f}", p->startLat, p->startLon);
            snprintf(point[1], sizeof point[1], "{\"lat\":%.6f,\"lon\":%.6f}", p->lastLat, p->lastLon);
        } else {
            strcpy(point[0], "null");
            strcpy(point[1], "null");
        }
        Result *r = result_new();
        snprintf(buf, sizeof buf,
                 "{\"trip\":{\"effectiveDuration\":%.3f,\"distance\":%.1f,\"startPoint\":%s,\"endPoint\":%s},"
                 "\"scores\":{\"remapped\":%ld,\"harshAccelerations\":%ld}}",
                 p->moving, p->distance, point[0], point[1], score, p->harsh);
        result_put(r, T_SUMMARY, buf);
        snprintf(buf, sizeof buf, "{\"points\":%ld,\"distance\":%.1f}", p->loc, p->distance);
        result_put(r, T_ROUTE, buf);
        snprintf(buf, sizeof buf, "{\"riskPoints\":%ld}", p->harsh);
        result_put(r, T_RISK, buf);
        end_stretch(p, p->lastT);
        char *stats = (char *) malloc(300 * 48 + 128);
        int n = sprintf(stats, "{\"accelerometer\":%ld,\"gyroscope\":%ld,\"location\":%ld,\"histogram\":[",
                        p->accel, p->gyro, p->loc);
        for (int i = 0; i < 300; i++)
            n += sprintf(stats + n, "%s{\"forbidden_length\":%d,\"count\":%ld}", i ? "," : "", i, p->histogram[i]);
        strcpy(stats + n, "]}");
        result_put(r, T_STATS, stats);
        free(stats);
        queue_push(&p->post, r);
    }
    pthread_mutex_unlock(&p->lock);
}

JNIEXPORT jlong JNICALL Java_jp_co_ralbevex_iot_libphyd_MainProcessor2_getProcessResultNative(JNIEnv *env, jobject self, jlong h) {
    Processor *p = P(h);
    pthread_mutex_lock(&p->lock);
    Result *r = queue_pop(&p->process);
    pthread_mutex_unlock(&p->lock);
    return (jlong) (intptr_t) r;
}

JNIEXPORT jlong JNICALL Java_jp_co_ralbevex_iot_libphyd_MainProcessor2_getPostProcessResultNative(JNIEnv *env, jobject self, jlong h) {
    Processor *p = P(h);
    pthread_mutex_lock(&p->lock);
    Result *r = queue_pop(&p->post);
    pthread_mutex_unlock(&p->lock);
    return (jlong) (intptr_t) r;
}

JNIEXPORT void JNICALL Java_jp_co_ralbevex_iot_libphyd_MainProcessor2_releaseNative(JNIEnv *env, jobject self, jlong h) {
    Processor *p = P(h);
    pthread_mutex_lock(&p->lock);
    p->running = 0;
    queue_clear(&p->process);
    queue_clear(&p->post);
    reset_trip(p);
    pthread_mutex_unlock(&p->lock);
}

JNIEXPORT void JNICALL Java_jp_co_ralbevex_iot_libphyd_MainProcessor2_deleteNativeInstance(JNIEnv *env, jobject self, jlong h) {
    Processor *p = P(h);
    queue_clear(&p->process);
    queue_clear(&p->post);
    pthread_mutex_destroy(&p->lock);
    free(p);
}

JNIEXPORT void JNICALL Java_jp_co_ralbevex_iot_libphyd_MainProcessor2_setConfigNative(JNIEnv *env, jobject self, jlong h,
                                                                                      jlong config) {
    Config *c = (Config *) (intptr_t) config;
    if (c) P(h)->env = c->env;
}

/* parameter 0: the measurement timeout in hours */
JNIEXPORT jdouble JNICALL Java_jp_co_ralbevex_iot_libphyd_MainProcessor2_getDriveDetectorParamValueToDoubleNative(
        JNIEnv *env, jobject self, jlong h, jint param) {
    return param == 0 ? 5.0 : 0.0;
}

/* ---- ProcessResult and PostProcessResult ---- */

#define R(h) ((Result *) (intptr_t) (h))

static jint types(jlong h) { return h ? R(h)->types : 0; }

static jstring text_of(JNIEnv *env, jlong h, jint type) {
    int i = bit_index(type);
    if (!h || i < 0 || R(h)->text[i] == NULL) return NULL;
    return (*env)->NewStringUTF(env, R(h)->text[i]);
}

static jbyteArray bytes_of(JNIEnv *env, jlong h, jint type) {
    int i = bit_index(type);
    if (!h || i < 0 || R(h)->text[i] == NULL) return NULL;
    jsize n = (jsize) strlen(R(h)->text[i]);
    jbyteArray a = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *) R(h)->text[i]);
    return a;
}

#define RESULT_CLASS(NAME)                                                                                      \
    JNIEXPORT jint JNICALL Java_jp_co_ralbevex_iot_libphyd_##NAME##_getTypesNative(JNIEnv *env, jobject self,  \
                                                                                   jlong h) {                  \
        return types(h);                                                                                        \
    }                                                                                                           \
    JNIEXPORT jstring JNICALL Java_jp_co_ralbevex_iot_libphyd_##NAME##_getDataOfNative(JNIEnv *env, jobject self, \
                                                                                       jlong h, jint type) {   \
        return text_of(env, h, type);                                                                           \
    }                                                                                                           \
    JNIEXPORT jbyteArray JNICALL Java_jp_co_ralbevex_iot_libphyd_##NAME##_getDataOfBinaryNative(               \
            JNIEnv *env, jobject self, jlong h, jint type) {                                                    \
        return bytes_of(env, h, type);                                                                          \
    }                                                                                                           \
    JNIEXPORT void JNICALL Java_jp_co_ralbevex_iot_libphyd_##NAME##_deleteNativeInstance(JNIEnv *env,          \
                                                                                         jobject self, jlong h) { \
        if (h) result_free(R(h));                                                                               \
    }

RESULT_CLASS(ProcessResult)
RESULT_CLASS(PostProcessResult)
