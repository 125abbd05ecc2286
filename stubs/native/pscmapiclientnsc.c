/*
 * Stand-in of the platform's PSCM connection manager client library (libpscmapiclientnsc), which
 * com.zalvidor.pscmapiclient binds through JNI. It keeps the connection items (TLV_LIST_ITEM) in
 * memory and, when its caller reports them through com.zalvidor.pscm.PscmConnectionManager.report,
 * hands them to the registered client as the platform's connection manager would. Built with the
 * machine's gcc by build/android.sh.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    int tag;
    int index;
    int length;
    int int_val;
    char *str_val;
} TLV_LIST_ITEM;

/* The registered nativeClass, which receives updated(status, items). */
static jobject client;

#define ITEM(ptr) ((TLV_LIST_ITEM *) (intptr_t) (ptr))
#define WRAPPER(name) Java_com_zalvidor_pscmapiclient_JavaPSCMAPIWrapperJNI_##name
#define INT_FIELD(field, jname)                                                                         \
    JNIEXPORT void JNICALL WRAPPER(TLV_1LIST_1ITEM_1##jname##_1set)(JNIEnv *env, jclass cls, jlong ptr,   \
            jobject item, jint value) {                                                                   \
        ITEM(ptr)->field = value;                                                                         \
    }                                                                                                     \
    JNIEXPORT jint JNICALL WRAPPER(TLV_1LIST_1ITEM_1##jname##_1get)(JNIEnv *env, jclass cls, jlong ptr,   \
            jobject item) {                                                                               \
        return ITEM(ptr)->field;                                                                          \
    }

JNIEXPORT jlong JNICALL WRAPPER(new_1TLV_1LIST_1ITEM)(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) calloc(1, sizeof(TLV_LIST_ITEM));
}

JNIEXPORT void JNICALL WRAPPER(delete_1TLV_1LIST_1ITEM)(JNIEnv *env, jclass cls, jlong ptr) {
    free(ITEM(ptr)->str_val);
    free(ITEM(ptr));
}

INT_FIELD(tag, tag)
INT_FIELD(index, index)
INT_FIELD(length, length)
INT_FIELD(int_val, int_1val)

JNIEXPORT void JNICALL WRAPPER(TLV_1LIST_1ITEM_1str_1val_1set)(JNIEnv *env, jclass cls, jlong ptr, jobject item,
        jstring value) {
    free(ITEM(ptr)->str_val);
    ITEM(ptr)->str_val = NULL;
    if (value != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
        ITEM(ptr)->str_val = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
}

JNIEXPORT jstring JNICALL WRAPPER(TLV_1LIST_1ITEM_1str_1val_1get)(JNIEnv *env, jclass cls, jlong ptr, jobject item) {
    return ITEM(ptr)->str_val == NULL ? NULL : (*env)->NewStringUTF(env, ITEM(ptr)->str_val);
}

JNIEXPORT jboolean JNICALL Java_com_zalvidor_pscmapiclient_nativeClass_Register(JNIEnv *env, jobject self) {
    if (client != NULL) {
        (*env)->DeleteGlobalRef(env, client);
    }
    client = (*env)->NewGlobalRef(env, self);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_zalvidor_pscmapiclient_nativeClass_Deregister(JNIEnv *env, jobject self) {
    if (client == NULL) {
        return JNI_FALSE;
    }
    (*env)->DeleteGlobalRef(env, client);
    client = NULL;
    return JNI_TRUE;
}

/* Hands the registered client the given items with the status; false when no client is registered. */
JNIEXPORT jboolean JNICALL Java_com_zalvidor_pscm_PscmConnectionManager_report(JNIEnv *env, jclass cls, jint status,
        jobjectArray items) {
    if (client == NULL) {
        return JNI_FALSE;
    }
    jsize count = (*env)->GetArrayLength(env, items);
    jlongArray pointers = (*env)->NewLongArray(env, count);
    for (jsize i = 0; i < count; i++) {
        jobject item = (*env)->GetObjectArrayElement(env, items, i);
        jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, item), "swigCPtr", "J");
        jlong pointer = (*env)->GetLongField(env, item, field);
        (*env)->SetLongArrayRegion(env, pointers, i, 1, &pointer);
    }
    jmethodID updated = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, client), "updated", "(I[J)V");
    (*env)->CallVoidMethod(env, client, updated, status, pointers);
    return JNI_TRUE;
}
