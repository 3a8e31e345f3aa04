/*
 * libunitv-native: native methods of com.example.unitv.util.NativeSecurityManager.
 * UNITV_API_URL is passed by the build (-DUNITV_API_URL="...").
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <ifaddrs.h>
#include <netpacket/packet.h>
#include <sys/utsname.h>

#define DECOY_URL "http://www.google.com/"
#define GET_SIGNATURES 0x40

/* A pending Java exception is thrown to the caller when the method returns. */
#define CHECK(env) do { if ((*env)->ExceptionCheck(env)) return NULL; } while (0)

static void to_hex(const unsigned char *in, int len, char *out) {
    static const char digits[] = "0123456789abcdef";
    for (int i = 0; i < len; i++) {
        out[2 * i] = digits[in[i] >> 4];
        out[2 * i + 1] = digits[in[i] & 15];
    }
    out[2 * len] = 0;
}

/* SHA-256 of the file, in hex, through java.security.MessageDigest. */
JNIEXPORT jstring JNICALL
Java_com_example_unitv_util_NativeSecurityManager_getApkHashNative(JNIEnv *env, jobject thiz, jstring apkPath) {
    if (apkPath == NULL) return NULL;
    const char *path = (*env)->GetStringUTFChars(env, apkPath, NULL);
    FILE *f = fopen(path, "rb");
    (*env)->ReleaseStringUTFChars(env, apkPath, path);
    if (f == NULL) return NULL;

    jclass mdCls = (*env)->FindClass(env, "java/security/MessageDigest");
    jmethodID getInstance = (*env)->GetStaticMethodID(env, mdCls, "getInstance", "(Ljava/lang/String;)Ljava/security/MessageDigest;");
    jmethodID update = (*env)->GetMethodID(env, mdCls, "update", "([BII)V");
    jmethodID digest = (*env)->GetMethodID(env, mdCls, "digest", "()[B");
    jobject md = (*env)->CallStaticObjectMethod(env, mdCls, getInstance, (*env)->NewStringUTF(env, "SHA-256"));
    if ((*env)->ExceptionCheck(env)) { fclose(f); return NULL; }

    char buf[65536];
    jbyteArray chunk = (*env)->NewByteArray(env, sizeof buf);
    size_t n;
    while ((n = fread(buf, 1, sizeof buf, f)) > 0) {
        (*env)->SetByteArrayRegion(env, chunk, 0, (jsize) n, (const jbyte *) buf);
        (*env)->CallVoidMethod(env, md, update, chunk, 0, (jint) n);
        if ((*env)->ExceptionCheck(env)) { fclose(f); return NULL; }
    }
    fclose(f);

    jbyteArray hash = (jbyteArray) (*env)->CallObjectMethod(env, md, digest);
    CHECK(env);
    unsigned char bytes[32];
    char hex[65];
    (*env)->GetByteArrayRegion(env, hash, 0, 32, (jbyte *) bytes);
    to_hex(bytes, 32, hex);
    return (*env)->NewStringUTF(env, hex);
}

/* First signing certificate of the app's package, as Signature.toCharsString() (hex). */
JNIEXPORT jstring JNICALL
Java_com_example_unitv_util_NativeSecurityManager_getApkSignatureNative(JNIEnv *env, jobject thiz, jobject context) {
    if (context == NULL) return NULL;
    jclass ctxCls = (*env)->GetObjectClass(env, context);
    jmethodID getPm = (*env)->GetMethodID(env, ctxCls, "getPackageManager", "()Landroid/content/pm/PackageManager;");
    jmethodID getName = (*env)->GetMethodID(env, ctxCls, "getPackageName", "()Ljava/lang/String;");
    jobject pm = (*env)->CallObjectMethod(env, context, getPm);
    CHECK(env);
    jobject name = (*env)->CallObjectMethod(env, context, getName);
    CHECK(env);

    jclass pmCls = (*env)->GetObjectClass(env, pm);
    jmethodID getInfo = (*env)->GetMethodID(env, pmCls, "getPackageInfo", "(Ljava/lang/String;I)Landroid/content/pm/PackageInfo;");
    jobject info = (*env)->CallObjectMethod(env, pm, getInfo, name, (jint) GET_SIGNATURES);
    CHECK(env);

    jclass infoCls = (*env)->GetObjectClass(env, info);
    jfieldID sigField = (*env)->GetFieldID(env, infoCls, "signatures", "[Landroid/content/pm/Signature;");
    jobjectArray sigs = (jobjectArray) (*env)->GetObjectField(env, info, sigField);
    if (sigs == NULL || (*env)->GetArrayLength(env, sigs) == 0) return (*env)->NewStringUTF(env, "");

    jobject sig = (*env)->GetObjectArrayElement(env, sigs, 0);
    jclass sigCls = (*env)->GetObjectClass(env, sig);
    jmethodID toChars = (*env)->GetMethodID(env, sigCls, "toCharsString", "()Ljava/lang/String;");
    return (jstring) (*env)->CallObjectMethod(env, sig, toChars);
}

/* Hardware address of the first interface whose name starts with prefix, "AA:BB:CC:DD:EE:FF" or "". */
static jstring interface_mac(JNIEnv *env, const char *prefix) {
    char mac[18] = "";
    struct ifaddrs *list, *ifa;
    if (getifaddrs(&list) == 0) {
        for (ifa = list; ifa != NULL && mac[0] == 0; ifa = ifa->ifa_next) {
            if (ifa->ifa_addr == NULL || ifa->ifa_addr->sa_family != AF_PACKET) continue;
            if (strncmp(ifa->ifa_name, prefix, strlen(prefix)) != 0) continue;
            struct sockaddr_ll *ll = (struct sockaddr_ll *) ifa->ifa_addr;
            unsigned char *a = ll->sll_addr;
            if (ll->sll_halen != 6 || (a[0] | a[1] | a[2] | a[3] | a[4] | a[5]) == 0) continue;
            snprintf(mac, sizeof mac, "%02X:%02X:%02X:%02X:%02X:%02X", a[0], a[1], a[2], a[3], a[4], a[5]);
        }
        freeifaddrs(list);
    }
    return (*env)->NewStringUTF(env, mac);
}

JNIEXPORT jstring JNICALL
Java_com_example_unitv_util_NativeSecurityManager_getEthernetMacNative(JNIEnv *env, jobject thiz) {
    return interface_mac(env, "eth");
}

JNIEXPORT jstring JNICALL
Java_com_example_unitv_util_NativeSecurityManager_getWifiMacNative(JNIEnv *env, jobject thiz, jobject context) {
    return interface_mac(env, "wlan");
}

static void build_field(JNIEnv *env, jclass cls, const char *name, char *out, size_t size) {
    out[0] = 0;
    jfieldID id = (*env)->GetStaticFieldID(env, cls, name, "Ljava/lang/String;");
    if (id == NULL) { (*env)->ExceptionClear(env); return; }
    jstring value = (jstring) (*env)->GetStaticObjectField(env, cls, id);
    if (value == NULL) return;
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(out, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

/* Manufacturer, model, Android version (android.os.Build) and the kernel's uname. */
JNIEXPORT jstring JNICALL
Java_com_example_unitv_util_NativeSecurityManager_getDeviceInfoNative(JNIEnv *env, jobject thiz, jobject context) {
    char manufacturer[64], model[64], release[32], text[512];
    jclass build = (*env)->FindClass(env, "android/os/Build");
    CHECK(env);
    build_field(env, build, "MANUFACTURER", manufacturer, sizeof manufacturer);
    build_field(env, build, "MODEL", model, sizeof model);
    jclass version = (*env)->FindClass(env, "android/os/Build$VERSION");
    CHECK(env);
    build_field(env, version, "RELEASE", release, sizeof release);
    jint sdk = (*env)->GetStaticIntField(env, version, (*env)->GetStaticFieldID(env, version, "SDK_INT", "I"));
    CHECK(env);

    struct utsname u;
    if (uname(&u) != 0) memset(&u, 0, sizeof u);
    snprintf(text, sizeof text, "Fabricante: %s | Modelo: %s | Android %s (API %d) | CPU: %s | Kernel: %s %s",
             manufacturer, model, release, (int) sdk, u.machine, u.sysname, u.release);
    return (*env)->NewStringUTF(env, text);
}

/* "nn" gives the API URL of this build, any other value the decoy URL. */
JNIEXPORT jstring JNICALL
Java_com_example_unitv_util_NativeSecurityManager_getObfuscatedApiUrlNative(JNIEnv *env, jobject thiz, jstring encryptedUrl) {
    int nn = 0;
    if (encryptedUrl != NULL) {
        const char *value = (*env)->GetStringUTFChars(env, encryptedUrl, NULL);
        nn = strcmp(value, "nn") == 0;
        (*env)->ReleaseStringUTFChars(env, encryptedUrl, value);
    }
    return (*env)->NewStringUTF(env, nn ? UNITV_API_URL : DECOY_URL);
}
