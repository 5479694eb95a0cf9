/* Stand-in for the native library liborxy.so: start_tor runs Debian's tor, reachable on loopback only. */
#define _GNU_SOURCE
#include <jni.h>
#include <errno.h>
#include <pthread.h>
#include <signal.h>
#include <stdio.h>
#include <string.h>
#include <sys/wait.h>
#include <time.h>
#include <unistd.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t reaped = PTHREAD_COND_INITIALIZER;
static pid_t tor_pid;
static int stop_requested; /* the running tor was ended by stop_tor: a clean end */
static jweak stopped; /* the service whose stop_tor came before its start_tor */

/* Runs tor in <cache dir>/tor and waits for it; returns its exit status, 0 when stop_tor ended it
 * (-1 if one already runs, 0 at once for a service already stopped). */
JNIEXPORT jint JNICALL Java_com_lanrivio_orxy_OrxyService_start_1tor(JNIEnv *env, jobject self)
{
    jobject dir = (*env)->CallObjectMethod(env, self,
            (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "getCacheDir", "()Ljava/io/File;"));
    jstring path = (*env)->CallObjectMethod(env, dir,
            (*env)->GetMethodID(env, (*env)->GetObjectClass(env, dir), "getAbsolutePath", "()Ljava/lang/String;"));
    const char *cache = (*env)->GetStringUTFChars(env, path, NULL);
    char data_dir[4096];
    snprintf(data_dir, sizeof data_dir, "%s/tor", cache);
    (*env)->ReleaseStringUTFChars(env, path, cache);

    char *argv[] = { "tor", "-f", "/dev/null", "--ignore-missing-torrc", "--defaults-torrc", "/dev/null", "--quiet",
        "--ControlPort", "127.0.0.1:6151",
        "--SocksPort", "0",
        "--DataDirectory", data_dir,
        "--DirAuthority", "orxy orport=9101 no-v2 v3ident=AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA 127.0.0.1:9130 "
                          "BBBB BBBB BBBB BBBB BBBB BBBB BBBB BBBB BBBB BBBB",
        "--UseDefaultFallbackDirs", "0",
        "--ReachableAddresses", "accept 127.0.0.1:*, reject *:*",
        "--ClientUseIPv6", "0",
        NULL };

    pthread_mutex_lock(&lock);
    if (tor_pid > 0 || (stopped && (*env)->IsSameObject(env, self, stopped))) {
        pthread_mutex_unlock(&lock);
        return tor_pid > 0 ? -1 : 0;
    }
    pid_t pid = fork();
    if (pid == 0) {
        closefrom(3);
        execv("/usr/sbin/tor", argv);
        execvp("tor", argv);
        _exit(127);
    }
    tor_pid = pid;
    pthread_mutex_unlock(&lock);
    if (pid < 0)
        return -1;

    int status = 0;
    while (waitpid(pid, &status, 0) < 0 && errno == EINTR)
        ;
    pthread_mutex_lock(&lock);
    tor_pid = 0;
    int requested = stop_requested;
    stop_requested = 0;
    pthread_cond_broadcast(&reaped);
    pthread_mutex_unlock(&lock);
    return requested ? 0 : WIFEXITED(status) ? WEXITSTATUS(status) : 128 + WTERMSIG(status);
}

/* Ends the running tor, if any, and waits until start_tor has reaped it (SIGKILL after 10 s). */
JNIEXPORT void JNICALL Java_com_lanrivio_orxy_OrxyService_stop_1tor(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    if (tor_pid > 0) {
        stop_requested = 1;
        kill(tor_pid, SIGTERM);
        struct timespec until;
        clock_gettime(CLOCK_REALTIME, &until);
        until.tv_sec += 10;
        while (tor_pid > 0)
            if (pthread_cond_timedwait(&reaped, &lock, &until) == ETIMEDOUT && tor_pid > 0) {
                kill(tor_pid, SIGKILL);
                until.tv_sec += 10;
            }
    } else {
        if (stopped)
            (*env)->DeleteWeakGlobalRef(env, stopped);
        stopped = (*env)->NewWeakGlobalRef(env, self);
    }
    pthread_mutex_unlock(&lock);
}
