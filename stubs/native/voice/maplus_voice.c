/*
 * Stand-in for libMaplusVoice.so, the native voice-pack reader behind
 * jp.co.cysaren.maplusvoicelib.MaplusVoiceCtrl, which no registry serves.
 * The real pack format is not known here, so this reads a plain container of its own:
 * voice.dat and info.dat each start with the 4 bytes "MVD1", followed by records of
 * int32 code, int32 subCode, int32 length (little-endian) and length bytes
 * (a WAV clip in voice.dat, its UTF-8 text in info.dat). Sub-codes are 0-based positions.
 * One pack is held, the last one set; the mode of the readers (0: avoiding reads, 1: rotating
 * reads, as MaplusVoiceCtrl uses them) only has to be valid. Errors: -13 file missing or not in
 * this format.
 * Built by the "voice-native" step of pom.xml with gcc for this machine.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    int code;
    int subCode;
    int length;
    unsigned char *bytes;
} Record;

typedef struct {
    Record *records;
    int count;
} Table;

static Table voices[1];
static Table texts[1];

static void clearTable(Table *table) {
    for (int i = 0; i < table->count; i++) {
        free(table->records[i].bytes);
    }
    free(table->records);
    table->records = NULL;
    table->count = 0;
}

static int readInt(FILE *in, int *value) {
    unsigned char b[4];
    if (fread(b, 1, 4, in) != 4) {
        return 0;
    }
    *value = b[0] | (b[1] << 8) | (b[2] << 16) | (b[3] << 24);
    return 1;
}

static int loadTable(const char *path, Table *table) {
    FILE *in = fopen(path, "rb");
    if (in == NULL) {
        return -13;
    }
    char magic[4];
    if (fread(magic, 1, 4, in) != 4 || memcmp(magic, "MVD1", 4) != 0) {
        fclose(in);
        return -13;
    }
    Table loaded = {NULL, 0};
    Record record;
    while (readInt(in, &record.code)) {
        if (!readInt(in, &record.subCode) || !readInt(in, &record.length) || record.length < 0) {
            clearTable(&loaded);
            fclose(in);
            return -13;
        }
        record.bytes = malloc(record.length > 0 ? record.length : 1);
        if (fread(record.bytes, 1, record.length, in) != (size_t) record.length) {
            free(record.bytes);
            clearTable(&loaded);
            fclose(in);
            return -13;
        }
        loaded.records = realloc(loaded.records, sizeof(Record) * (loaded.count + 1));
        loaded.records[loaded.count++] = record;
    }
    fclose(in);
    clearTable(table);
    *table = loaded;
    return 0;
}

static char *toPath(JNIEnv *env, jcharArray chars) {
    jsize length = (*env)->GetArrayLength(env, chars);
    jchar *source = (*env)->GetCharArrayElements(env, chars, NULL);
    char *path = malloc(length + 1);
    for (jsize i = 0; i < length; i++) {
        path[i] = (char) source[i];
    }
    path[length] = '\0';
    (*env)->ReleaseCharArrayElements(env, chars, source, JNI_ABORT);
    return path;
}

static const Record *find(const Table *table, int code, int subCode) {
    for (int i = 0; i < table->count; i++) {
        if (table->records[i].code == code && table->records[i].subCode == subCode) {
            return &table->records[i];
        }
    }
    return NULL;
}

static int validMode(jint mode) {
    return mode >= 0 && mode < 3;
}

/* the pack every mode reads */
#define PACK 0

#define MV(name) Java_jp_co_cysaren_maplusvoicelib_MaplusVoiceCtrl_##name

JNIEXPORT jint JNICALL MV(MvInitialize)(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT jint JNICALL MV(MvFinalize)(JNIEnv *env, jobject self) {
    clearTable(&voices[PACK]);
    clearTable(&texts[PACK]);
    return 0;
}

JNIEXPORT jint JNICALL MV(MvSetVoiceFile)(JNIEnv *env, jobject self, jint mode, jcharArray voicePath, jcharArray infoPath) {
    if (!validMode(mode)) {
        return -13;
    }
    char *voice = toPath(env, voicePath);
    char *info = toPath(env, infoPath);
    int ret = loadTable(voice, &voices[PACK]);
    if (ret == 0) {
        ret = loadTable(info, &texts[PACK]);
    }
    free(voice);
    free(info);
    return ret;
}

JNIEXPORT jint JNICALL MV(MvRestoreFile)(JNIEnv *env, jobject self, jcharArray backupPath, jcharArray extractPath, jint flag) {
    char *from = toPath(env, backupPath);
    char *to = toPath(env, extractPath);
    FILE *in = fopen(from, "rb");
    FILE *out = in != NULL ? fopen(to, "wb") : NULL;
    int ret = -13;
    if (in != NULL && out != NULL) {
        char buffer[8192];
        size_t n;
        while ((n = fread(buffer, 1, sizeof buffer, in)) > 0) {
            fwrite(buffer, 1, n, out);
        }
        ret = 0;
    }
    if (in != NULL) fclose(in);
    if (out != NULL) fclose(out);
    free(from);
    free(to);
    return ret;
}

JNIEXPORT jint JNICALL MV(MvGetVoiceDataCnt)(JNIEnv *env, jobject self, jint mode, jint code) {
    if (!validMode(mode)) {
        return 0;
    }
    int count = 0;
    for (int i = 0; i < voices[PACK].count; i++) {
        if (voices[PACK].records[i].code == code) {
            count++;
        }
    }
    return count;
}

/* The largest clip of the code, so one buffer fits whichever sub-code is read. */
JNIEXPORT jint JNICALL MV(MvGetVoiceDataSize)(JNIEnv *env, jobject self, jint mode, jint code) {
    if (!validMode(mode)) {
        return -13;
    }
    int size = 0;
    for (int i = 0; i < voices[PACK].count; i++) {
        if (voices[PACK].records[i].code == code && voices[PACK].records[i].length > size) {
            size = voices[PACK].records[i].length;
        }
    }
    return size;
}

static jint copyRecord(JNIEnv *env, const Record *record, jbyteArray buffer, jint bufferSize) {
    if (record == NULL || record->length > bufferSize || record->length > (*env)->GetArrayLength(env, buffer)) {
        return -1;
    }
    (*env)->SetByteArrayRegion(env, buffer, 0, record->length, (const jbyte *) record->bytes);
    return record->length;
}

JNIEXPORT jint JNICALL MV(MvGetVoiceData)(JNIEnv *env, jobject self, jint mode, jint code, jint subCode, jbyteArray buffer, jint bufferSize) {
    return validMode(mode) ? copyRecord(env, find(&voices[PACK], code, subCode), buffer, bufferSize) : -1;
}

JNIEXPORT jint JNICALL MV(MvGetTextDataSize)(JNIEnv *env, jobject self, jint mode, jint code, jint subCode) {
    const Record *record = validMode(mode) ? find(&texts[PACK], code, subCode) : NULL;
    return record != NULL ? record->length : 0;
}

JNIEXPORT jint JNICALL MV(MvGetTextData)(JNIEnv *env, jobject self, jint mode, jint code, jint subCode, jbyteArray buffer, jint bufferSize) {
    return validMode(mode) ? copyRecord(env, find(&texts[PACK], code, subCode), buffer, bufferSize) : -1;
}
