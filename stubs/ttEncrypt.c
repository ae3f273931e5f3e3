/*
 * Stand-in for the maker's native ttEncrypt library, which can't be had. It is not the maker's
 * cipher: it XORs the bytes with a keystream drawn from a 32-bit generator seeded by the int
 * key, so the same call with the same key turns the result back into the input.
 */
#include <jni.h>
#include <stdint.h>

JNIEXPORT jbyteArray JNICALL
Java_com_bytedance_frameworks_core_encrypt_TTEncryptUtils_ttEncrypt(JNIEnv *env, jclass cls,
                                                                    jbyteArray data, jint key) {
    if (data == NULL) {
        return NULL;
    }
    jsize length = (*env)->GetArrayLength(env, data);
    jbyteArray result = (*env)->NewByteArray(env, length);
    if (result == NULL) {
        return NULL;
    }
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    if (bytes == NULL) {
        return NULL;
    }
    uint32_t state = (uint32_t) key ^ 0x9E3779B9u;
    for (jsize i = 0; i < length; i++) {
        state = state * 1664525u + 1013904223u;
        bytes[i] ^= (jbyte) (state >> 24);
    }
    (*env)->SetByteArrayRegion(env, result, 0, length, bytes);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return result;
}
