/*
 * 视频缓存代理：GET /<url编码的http地址>
 * 存储目录下已有缓存则直接返回，否则从源站下载，边转发边写入缓存
 */
#define _GNU_SOURCE
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <netdb.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <netinet/in.h>
#include <arpa/inet.h>

static JavaVM *jvm;
static jclass helper;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int listen_fd = -1;
static int proxy_port;

static int send_all(int fd, const char *buf, size_t len) {
    while (len > 0) {
        ssize_t n = send(fd, buf, len, MSG_NOSIGNAL);
        if (n <= 0) return -1;
        buf += n;
        len -= n;
    }
    return 0;
}

static void send_status(int fd, const char *status) {
    char buf[128];
    int n = snprintf(buf, sizeof(buf), "HTTP/1.1 %s\r\nContent-Length: 0\r\nConnection: close\r\n\r\n", status);
    send_all(fd, buf, n);
}

/* 读取到空行为止，返回头部长度，buf中可能多读了部分正文 */
static int read_head(int fd, char *buf, int size, int *got) {
    *got = 0;
    while (*got < size - 1) {
        ssize_t n = recv(fd, buf + *got, size - 1 - *got, 0);
        if (n <= 0) return -1;
        *got += n;
        buf[*got] = 0;
        char *end = strstr(buf, "\r\n\r\n");
        if (end) return end - buf + 4;
    }
    return -1;
}

static int hex(char c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
}

static void url_decode(char *s) {
    char *o = s;
    for (; *s; s++) {
        if (*s == '%' && hex(s[1]) >= 0 && hex(s[2]) >= 0) {
            *o++ = hex(s[1]) * 16 + hex(s[2]);
            s += 2;
        } else {
            *o++ = *s;
        }
    }
    *o = 0;
}

/* 通过JNI读取VideoPlayHepler.getStoragePath() */
static int storage_path(char *out, size_t size) {
    JNIEnv *env;
    int ok = 0;
    if ((*jvm)->AttachCurrentThread(jvm, (void **) &env, NULL) != 0) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, helper, "getStoragePath", "()Ljava/lang/String;");
    jstring path = (jstring) (*env)->CallStaticObjectMethod(env, helper, m);
    if (path) {
        const char *p = (*env)->GetStringUTFChars(env, path, NULL);
        snprintf(out, size, "%s", p);
        (*env)->ReleaseStringUTFChars(env, path, p);
        ok = 1;
    }
    (*jvm)->DetachCurrentThread(jvm);
    return ok;
}

static void make_dirs(char *path) {
    for (char *p = path + 1; *p; p++) {
        if (*p == '/') {
            *p = 0;
            mkdir(path, 0755);
            *p = '/';
        }
    }
}

static int serve_file(int fd, const char *file) {
    FILE *f = fopen(file, "rb");
    if (!f) return -1;
    char buf[16384];
    struct stat st;
    fstat(fileno(f), &st);
    int n = snprintf(buf, sizeof(buf), "HTTP/1.1 200 OK\r\nContent-Length: %lld\r\nConnection: close\r\n\r\n", (long long) st.st_size);
    int ok = send_all(fd, buf, n);
    size_t r;
    while (ok == 0 && (r = fread(buf, 1, sizeof(buf), f)) > 0) ok = send_all(fd, buf, r);
    fclose(f);
    return 0;
}

static int connect_origin(const char *host, const char *port) {
    struct addrinfo hints = {0}, *res, *ai;
    int fd = -1;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &res) != 0) return -1;
    for (ai = res; ai; ai = ai->ai_next) {
        fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd >= 0 && connect(fd, ai->ai_addr, ai->ai_addrlen) == 0) break;
        if (fd >= 0) close(fd);
        fd = -1;
    }
    freeaddrinfo(res);
    return fd;
}

/* 从源站下载并转发，状态200时写入临时文件，完整后改名为缓存文件 */
static void fetch(int fd, const char *url, const char *file) {
    char host[256], port[8] = "80", buf[16384];
    const char *rest = url + 7, *path = strchr(rest, '/');
    size_t hlen = path ? (size_t) (path - rest) : strlen(rest);
    if (hlen == 0 || hlen >= sizeof(host)) { send_status(fd, "400 Bad Request"); return; }
    memcpy(host, rest, hlen);
    host[hlen] = 0;
    char *colon = strchr(host, ':');
    if (colon) {
        *colon = 0;
        snprintf(port, sizeof(port), "%s", colon + 1);
    }
    int origin = connect_origin(host, port);
    if (origin < 0) { send_status(fd, "502 Bad Gateway"); return; }
    int n = snprintf(buf, sizeof(buf), "GET %s HTTP/1.0\r\nHost: %.*s\r\nConnection: close\r\n\r\n", path ? path : "/", (int) hlen, rest);
    int got, head = -1;
    if (send_all(origin, buf, n) == 0) head = read_head(origin, buf, sizeof(buf), &got);
    if (head < 0) { close(origin); send_status(fd, "502 Bad Gateway"); return; }

    int status = 0;
    sscanf(buf, "HTTP/%*s %d", &status);
    char c = buf[head];
    buf[head] = 0;
    char *cl = strcasestr(buf, "\r\nContent-Length:");
    long long length = cl ? atoll(cl + 17) : -1;
    buf[head] = c;

    char tmp[8300];
    FILE *out = NULL;
    if (status == 200 && file) {
        snprintf(tmp, sizeof(tmp), "%s.%lu.tmp", file, (unsigned long) pthread_self());
        make_dirs(tmp);
        out = fopen(tmp, "wb");
    }
    int ok = send_all(fd, buf, head) == 0;
    long long body = got - head;
    if (out && body > 0) ok = ok && fwrite(buf + head, 1, body, out) == (size_t) body;
    if (ok && body > 0) ok = send_all(fd, buf + head, body) == 0;
    ssize_t r = 0;
    while (ok && (r = recv(origin, buf, sizeof(buf), 0)) > 0) {
        body += r;
        if (out && fwrite(buf, 1, r, out) != (size_t) r) ok = 0;
        if (send_all(fd, buf, r) != 0) ok = 0;
    }
    close(origin);
    if (out) {
        if (fclose(out) == 0 && ok && r == 0 && (length < 0 || body == length)) {
            rename(tmp, file);
        } else {
            unlink(tmp);
        }
    }
}

static void *handle(void *arg) {
    int fd = (int) (long) arg;
    char req[8192], url[8192], root[4096], file[8192];
    int got;
    if (read_head(fd, req, sizeof(req), &got) < 0 || sscanf(req, "GET /%8191s HTTP/", url) != 1) {
        send_status(fd, "400 Bad Request");
    } else {
        url_decode(url);
        if (strncmp(url, "http://", 7) != 0 || strlen(url) <= 7) {
            send_status(fd, "400 Bad Request");
        } else {
            int cached = storage_path(root, sizeof(root));
            struct stat st;
            if (cached) snprintf(file, sizeof(file), "%s/%s", root, url + 7);
            if (!cached || stat(file, &st) != 0 || !S_ISREG(st.st_mode) || serve_file(fd, file) != 0) {
                fetch(fd, url, cached ? file : NULL);
            }
        }
    }
    close(fd);
    return NULL;
}

static void *accept_loop(void *arg) {
    int server = (int) (long) arg;
    for (;;) {
        int fd = accept(server, NULL, NULL);
        if (fd < 0) break;
        pthread_t t;
        if (pthread_create(&t, NULL, handle, (void *) (long) fd) == 0) {
            pthread_detach(t);
        } else {
            close(fd);
        }
    }
    close(server);
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_renvarix_gozhixin_VideoPlayHepler_native_1start_1server(JNIEnv *env, jobject obj) {
    int result = 0;
    pthread_mutex_lock(&lock);
    if (listen_fd < 0) {
        struct sockaddr_in addr = {0};
        socklen_t len = sizeof(addr);
        pthread_t t;
        addr.sin_family = AF_INET;
        addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
        int fd = socket(AF_INET, SOCK_STREAM, 0);
        if (fd < 0 || bind(fd, (struct sockaddr *) &addr, sizeof(addr)) != 0 || listen(fd, 16) != 0
                || getsockname(fd, (struct sockaddr *) &addr, &len) != 0
                || pthread_create(&t, NULL, accept_loop, (void *) (long) fd) != 0) {
            if (fd >= 0) close(fd);
            result = -1;
        } else {
            pthread_detach(t);
            (*env)->GetJavaVM(env, &jvm);
            if (helper) (*env)->DeleteGlobalRef(env, helper);
            helper = (*env)->NewGlobalRef(env, (*env)->GetObjectClass(env, obj));
            listen_fd = fd;
            proxy_port = ntohs(addr.sin_port);
        }
    }
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_renvarix_gozhixin_VideoPlayHepler_native_1stop_1server(JNIEnv *env, jobject obj) {
    pthread_mutex_lock(&lock);
    if (listen_fd >= 0) {
        // 唤醒accept后由监听线程关闭
        shutdown(listen_fd, SHUT_RDWR);
        listen_fd = -1;
        proxy_port = 0;
    }
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_renvarix_gozhixin_VideoPlayHepler_native_1proxy_1port(JNIEnv *env, jobject obj) {
    return proxy_port;
}
