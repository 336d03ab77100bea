#include <jni.h>
#include <sys/stat.h>

/* Returns { inode, ctime, mtime, size } of the file, or null when stat(2) fails. */
JNIEXPORT jlongArray JNICALL
Java_com_jalrenor_core_os_Stat_nativeStat(JNIEnv *env, jclass cls, jstring path)
{
    if (path == NULL) {
        return NULL;
    }
    const char *cpath = (*env)->GetStringUTFChars(env, path, NULL);
    if (cpath == NULL) {
        return NULL;
    }
    struct stat st;
    int result = stat(cpath, &st);
    (*env)->ReleaseStringUTFChars(env, path, cpath);
    if (result != 0) {
        return NULL;
    }
    jlong values[4] = { (jlong) st.st_ino, (jlong) st.st_ctime, (jlong) st.st_mtime, (jlong) st.st_size };
    jlongArray array = (*env)->NewLongArray(env, 4);
    if (array != NULL) {
        (*env)->SetLongArrayRegion(env, array, 0, 4, values);
    }
    return array;
}
