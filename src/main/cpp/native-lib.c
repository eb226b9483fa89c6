/*
 * native-lib: the offline mode's key store (OfflineService.commandd).
 *   "save <text>" keeps the text in files/data/api-ms-win-core-rlsupport.dll under the app's files
 *   folder (the file OfflineService.doUnbind deletes) and answers "";
 *   "get" answers the kept text, or "" when nothing is kept; anything else answers "".
 * The files folder comes from the calling object's getFilesDir(). On the JVM the build compiles this
 * file with gcc against the JDK's jni.h (build/android-resources.sh) and the tests find it through
 * java.library.path.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define STORE "/data/api-ms-win-core-rlsupport.dll"

static char *store_path(JNIEnv *env, jobject self) {
    jclass type = (*env)->GetObjectClass(env, self);
    jmethodID getFilesDir = (*env)->GetMethodID(env, type, "getFilesDir", "()Ljava/lang/String;");
    jstring dir = (jstring) (*env)->CallObjectMethod(env, self, getFilesDir);
    if (dir == NULL || (*env)->ExceptionCheck(env)) {
        return NULL;
    }
    const char *chars = (*env)->GetStringUTFChars(env, dir, NULL);
    char *path = malloc(strlen(chars) + strlen(STORE) + 1);
    sprintf(path, "%s/data", chars);
    mkdir(path, 0700);
    strcat(path, STORE + strlen("/data"));
    (*env)->ReleaseStringUTFChars(env, dir, chars);
    return path;
}

JNIEXPORT jstring JNICALL
Java_com_quavodor_modules_offline_services_OfflineService_commandd(JNIEnv *env, jobject self, jstring command) {
    const char *text = (*env)->GetStringUTFChars(env, command, NULL);
    char *answer = NULL;
    char *path = store_path(env, self);
    if (path != NULL && strncmp(text, "save ", 5) == 0) {
        FILE *file = fopen(path, "w");
        if (file != NULL) {
            fputs(text + 5, file);
            fclose(file);
        }
    } else if (path != NULL && strcmp(text, "get") == 0) {
        FILE *file = fopen(path, "r");
        if (file != NULL) {
            fseek(file, 0, SEEK_END);
            long size = ftell(file);
            rewind(file);
            answer = calloc(size + 1, 1);
            if (fread(answer, 1, size, file) != (size_t) size) {
                answer[0] = '\0';
            }
            fclose(file);
        }
    }
    (*env)->ReleaseStringUTFChars(env, command, text);
    free(path);
    jstring result = (*env)->NewStringUTF(env, answer != NULL ? answer : "");
    free(answer);
    return result;
}
