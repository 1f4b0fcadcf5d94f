/*
 * Stand-in for the native library "audiofp", which cannot be had. No audio decoding: it cuts a
 * window of the file's bytes chosen by the static PCMConfig, writes it to dstFile and returns two
 * 63-bit FNV-1a fingerprints of the sample's front and back parts, seeded with the parameters.
 * stubs/src/stub/AfpHandler.java computes the same in Java.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>

#define PRIME 1099511628211ULL

static int64_t geti(JNIEnv *env, jclass cfg, const char *name) {
    return (*env)->GetStaticIntField(env, cfg, (*env)->GetStaticFieldID(env, cfg, name, "I"));
}

static int64_t getj(JNIEnv *env, jclass cfg, const char *name) {
    return (*env)->GetStaticLongField(env, cfg, (*env)->GetStaticFieldID(env, cfg, name, "J"));
}

static double getd(JNIEnv *env, jclass cfg, const char *name) {
    return (*env)->GetStaticDoubleField(env, cfg, (*env)->GetStaticFieldID(env, cfg, name, "D"));
}

static int64_t clamp(int64_t v, int64_t lo, int64_t hi) {
    return v < lo ? lo : v > hi ? hi : v;
}

static int64_t fnv(uint64_t h, const unsigned char *p, int64_t from, int64_t to) {
    for (; from < to; from++)
        h = (h ^ p[from]) * PRIME;
    return (int64_t) (h & INT64_MAX);
}

JNIEXPORT jobject JNICALL Java_com_ixderex_mp3_android_audiofp_AudioFP_getAudioFP(JNIEnv *env, jclass cls,
        jstring filePath, jstring dstFile) {
    jclass cfg = (*env)->FindClass(env, "com/ixderex/mp3/android/audiofp/PCMConfig");
    int64_t bit_rate = getj(env, cfg, "bit_rate");
    int64_t start = getj(env, cfg, "pcm_offset1") + (int64_t) (getd(env, cfg, "bgn_time") * bit_rate / 8);
    int64_t end = getj(env, cfg, "pcm_offset2") + (int64_t) (getd(env, cfg, "end_time") * bit_rate / 8);
    int64_t seed[] = { geti(env, cfg, "version"), geti(env, cfg, "mode"), geti(env, cfg, "channel_num"), bit_rate,
            getj(env, cfg, "pcm_rate"), start, end, getj(env, cfg, "md5_bgn_time"), getj(env, cfg, "md5_end_time") };

    const char *src = (*env)->GetStringUTFChars(env, filePath, NULL);
    FILE *in = fopen(src, "rb");
    (*env)->ReleaseStringUTFChars(env, filePath, src);
    if (in == NULL)
        return NULL;
    fseek(in, 0, SEEK_END);
    int64_t len = ftell(in);
    start = clamp(start, 0, len);
    int64_t n = clamp(end, start, len) - start;
    unsigned char *sample = malloc(n > 0 ? n : 1);
    fseek(in, start, SEEK_SET);
    int ok = n > 0 && fread(sample, 1, n, in) == (size_t) n;
    fclose(in);

    const char *dst = (*env)->GetStringUTFChars(env, dstFile, NULL);
    FILE *out = ok ? fopen(dst, "wb") : NULL;
    (*env)->ReleaseStringUTFChars(env, dstFile, dst);
    ok = out != NULL && fwrite(sample, 1, n, out) == (size_t) n;
    if (out != NULL)
        ok = fclose(out) == 0 && ok;

    jobject fp = NULL;
    if (ok) {
        uint64_t h = 14695981039346656037ULL;
        for (int i = 0; i < 9; i++)
            h = (h ^ (uint64_t) seed[i]) * PRIME;
        int64_t a = clamp(seed[7] * bit_rate / 8, 0, n);
        int64_t b = clamp(seed[8] * bit_rate / 8, a, n);
        jclass md5 = (*env)->FindClass(env, "com/ixderex/mp3/android/audiofp/AudioFPMD5");
        fp = (*env)->NewObject(env, md5, (*env)->GetMethodID(env, md5, "<init>", "()V"));
        (*env)->SetLongField(env, fp, (*env)->GetFieldID(env, md5, "beginmd5", "J"), fnv(h, sample, a, a + (b - a) / 2));
        (*env)->SetLongField(env, fp, (*env)->GetFieldID(env, md5, "endmd5", "J"), fnv(h, sample, a + (b - a) / 2, b));
    }
    free(sample);
    return fp;
}
