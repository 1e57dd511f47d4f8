/*
 * Stand-in for the native multi-player library (libMPCtrl) that org.VelsaRix.Player.PlayerCluster
 * loads, written from that class's calls. It plays the stand-in stream (40-byte header, then
 * packets; see the format notes): every packet becomes a solid RGB_565 frame of the header's size
 * whose colour follows the frame counter, plus 40 ms of 8 kHz mono 16-bit PCM silence, about 25
 * frames a second on one thread per player. Snapshots are solid-colour baseline JPEGs.
 *
 * Player numbers are 1-based in calls from Java and 0-based in callbacks.
 */
#include <jni.h>
#include <errno.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define MAX_PLAYERS  32
#define HEAD_LEN     40
#define PKT_HEAD     20
#define MAX_PAYLOAD  (1 << 20)
#define QUEUE_LIMIT  (16 * 1024)   /* queued stream bytes beyond which input is refused */
#define FRAME_NS     40000000L     /* 25 frames a second */
#define STALE_NS     1000000000L   /* an incomplete packet left this long without input is dropped */
#define PCM_RATE     8000
#define PCM_BYTES    640           /* 40 ms of mono 16-bit samples */
#define LIVE_BACKLOG 8             /* live: more packets than this queued -> no pacing wait */

enum { ST_IDLE, ST_OPEN, ST_PLAYING, ST_PAUSED, ST_STOPPED };
enum { SRC_LIVE, SRC_STREAMFILE, SRC_FILE };  /* openStream(Ex) streamType 0 / 1, openFile */
enum { ERR_OK, ERR_PARAM, ERR_ORDER, ERR_FILE, ERR_HEADER, ERR_FULL, ERR_NOFRAME, ERR_BUFSIZE, ERR_MEMORY };

typedef struct { int year, mon, day, hour, min, sec; } Stamp;
typedef struct { int counter; Stamp t; } Frame;
typedef struct { long off; Frame f; } FilePkt;
typedef struct { jobject obj; jmethodID mid; } Callback;

typedef struct {
    int state, src, width, height, audio;
    unsigned char *q; size_t qlen, qcap;         /* stream bytes not yet played */
    struct timespec last_input;
    FilePkt *pkts; int npkts, cur; long data_end; /* openFile: packet index, next packet */
    Frame last; int has_last, last_w, last_h;     /* last frame shown */
    Stamp first; int has_first;
    pthread_t thread; int has_thread; unsigned gen;
    pthread_cond_t cond;
    /* owned by the player thread; never freed since Java may still hold a ByteBuffer over them */
    uint16_t *pix; size_t pixcap; jobject jbuf; int bw, bh; jbyteArray pcm;
} Player;

typedef struct { Player *p; unsigned gen; } ThreadArg;

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static Player g_players[MAX_PLAYERS];
static int g_count, g_err;
static JavaVM *g_vm;
static jmethodID g_rewind;   /* java.nio.Buffer.rewind() */
static Callback g_display, g_message, g_decode, g_draw;

/* ---------------------------------------------------------------- helpers */

static int le32(const unsigned char *b) { return (int)((uint32_t)b[0] | b[1] << 8 | b[2] << 16 | (uint32_t)b[3] << 24); }
static int le16(const unsigned char *b) { return (int16_t)(b[0] | b[1] << 8); }

static void now(struct timespec *t) { clock_gettime(CLOCK_MONOTONIC, t); }
static long diff_ns(const struct timespec *a, const struct timespec *b)
{
    return (a->tv_sec - b->tv_sec) * 1000000000L + (a->tv_nsec - b->tv_nsec);
}
static void add_ns(struct timespec *t, long ns)
{
    t->tv_nsec += ns;
    while (t->tv_nsec >= 1000000000L) { t->tv_nsec -= 1000000000L; t->tv_sec++; }
}

/* seconds since 1970 of a stamp (civil calendar, no time zone) */
static long stamp_secs(const Stamp *s)
{
    long y = s->year, m = s->mon < 1 ? 1 : s->mon > 12 ? 12 : s->mon;
    y -= m <= 2;
    long era = (y >= 0 ? y : y - 399) / 400, yoe = y - era * 400;
    long doy = (153 * (m > 2 ? m - 3 : m + 9) + 2) / 5 + s->day - 1;
    long days = era * 146097 + yoe * 365 + yoe / 4 - yoe / 100 + doy - 719468;
    return days * 86400 + s->hour * 3600L + s->min * 60L + s->sec;
}

static void parse_packet(const unsigned char *b, Frame *f)
{
    f->counter = le32(b + 4);
    f->t.year = le16(b + 8);
    f->t.mon = b[10]; f->t.day = b[11]; f->t.hour = b[12]; f->t.min = b[13]; f->t.sec = b[14];
}

static int parse_head(const unsigned char *h, size_t n, int *w, int *hh)
{
    if (n < HEAD_LEN || memcmp(h, "SDVS", 4) != 0) return 0;
    *w = le32(h + 12); *hh = le32(h + 16);
    return *w > 0 && *hh > 0 && *w <= 8192 && *hh <= 8192;
}

/* the solid colour of a frame, 8 bits per channel, exactly representable in RGB_565 */
static void frame_rgb(int counter, int rgb[3])
{
    unsigned c = (unsigned)counter, r5 = (c * 3) & 31, g6 = (c * 5 + 24) & 63, b5 = (c * 7 + 12) & 31;
    rgb[0] = r5 << 3 | r5 >> 2; rgb[1] = g6 << 2 | g6 >> 4; rgb[2] = b5 << 3 | b5 >> 2;
}

static Player *player_at(int no)   /* lock held; no is 1-based */
{
    if (no < 1 || no > g_count) { g_err = ERR_PARAM; return NULL; }
    return &g_players[no - 1];
}

/* ---------------------------------------------------------------- player state */

/* lock held; ends the player thread (joins it unless called on it) */
static void stop_thread(Player *p)
{
    if (!p->has_thread) return;
    pthread_t t = p->thread;
    p->has_thread = 0;
    p->gen++;
    pthread_cond_broadcast(&p->cond);
    if (pthread_equal(t, pthread_self())) { pthread_detach(t); return; }
    pthread_mutex_unlock(&g_lock);
    pthread_join(t, NULL);
    pthread_mutex_lock(&g_lock);
}

static void clear_source(Player *p)   /* lock held */
{
    p->qlen = 0;
    free(p->pkts); p->pkts = NULL; p->npkts = p->cur = 0; p->data_end = 0;
    p->has_last = p->has_first = 0;
}

static void close_player(Player *p)   /* lock held */
{
    stop_thread(p);
    clear_source(p);
    free(p->q); p->q = NULL; p->qcap = 0;
    p->state = ST_IDLE;
}

static void open_player(Player *p, int src, int w, int h)   /* lock held */
{
    stop_thread(p);
    clear_source(p);
    p->src = src; p->width = w; p->height = h; p->audio = 1;
    p->state = ST_OPEN;
    now(&p->last_input);
}

static int queue_append(Player *p, JNIEnv *env, jbyteArray arr, jint off, jint len)   /* lock held */
{
    if (p->qlen + len > p->qcap) {
        size_t cap = p->qcap ? p->qcap : 4096;
        while (cap < p->qlen + len) cap *= 2;
        unsigned char *q = realloc(p->q, cap);
        if (!q) { g_err = ERR_MEMORY; return 0; }
        p->q = q; p->qcap = cap;
    }
    (*env)->GetByteArrayRegion(env, arr, off, len, (jbyte *)p->q + p->qlen);
    p->qlen += len;
    now(&p->last_input);
    pthread_cond_broadcast(&p->cond);
    return 1;
}

static void queue_drop(Player *p, size_t n)
{
    memmove(p->q, p->q + n, p->qlen - n);
    p->qlen -= n;
}

/* lock held: takes the next packet; *backlog = whole packets of that size still queued */
static int take_frame(Player *p, Frame *f, size_t *backlog)
{
    *backlog = 0;
    if (p->src == SRC_FILE) {
        if (p->cur >= p->npkts) return 0;
        *f = p->pkts[p->cur++].f;
        return 1;
    }
    for (;;) {
        size_t i = 0;   /* resynchronise on a packet or header magic */
        while (i + 4 <= p->qlen && memcmp(p->q + i, "SDVF", 4) && memcmp(p->q + i, "SDVS", 4)) i++;
        if (i + 4 > p->qlen) { if (p->qlen > 3) queue_drop(p, p->qlen - 3); return 0; }
        if (i) queue_drop(p, i);
        if (!memcmp(p->q, "SDVS", 4)) {   /* a header inside the data: take its frame size */
            int w, h;
            if (p->qlen < HEAD_LEN) return 0;
            if (parse_head(p->q, HEAD_LEN, &w, &h)) { p->width = w; p->height = h; }
            queue_drop(p, HEAD_LEN);
            continue;
        }
        if (p->qlen < PKT_HEAD) return 0;
        int n = le32(p->q + 16);
        if (n < 0 || n > MAX_PAYLOAD) { queue_drop(p, 4); continue; }
        if (p->qlen < (size_t)PKT_HEAD + n) return 0;
        parse_packet(p->q, f);
        queue_drop(p, PKT_HEAD + n);
        *backlog = p->qlen / (PKT_HEAD + n);
        return 1;
    }
}

/* ---------------------------------------------------------------- player thread */

static jobject cb_ref(JNIEnv *env, Callback *cb, jmethodID *mid)   /* lock held */
{
    *mid = cb->mid;
    return cb->obj ? (*env)->NewLocalRef(env, cb->obj) : NULL;
}

static void clear_exception(JNIEnv *env)
{
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
}

/* player thread, lock not held: fills the frame buffer and calls the display and decode callbacks */
static void render(JNIEnv *env, Player *p, int idx, const Frame *f, int w, int h, int audio,
                   jobject disp, jmethodID disp_mid, jobject dec, jmethodID dec_mid)
{
    size_t n = (size_t)w * h;
    if (n > p->pixcap) {   /* the old buffer is left allocated: Java may still read it */
        uint16_t *pix = malloc(n * 2);
        if (!pix) return;
        p->pix = pix; p->pixcap = n;
    }
    if (!p->jbuf || p->bw != w || p->bh != h) {
        jobject b = (*env)->NewDirectByteBuffer(env, p->pix, (jlong)n * 2);
        if (!b) { clear_exception(env); return; }
        if (p->jbuf) (*env)->DeleteGlobalRef(env, p->jbuf);
        p->jbuf = (*env)->NewGlobalRef(env, b);
        p->bw = w; p->bh = h;
    }
    if (!p->pcm) {
        jbyteArray a = (*env)->NewByteArray(env, PCM_BYTES);   /* zero-filled: silence */
        if (!a) { clear_exception(env); return; }
        p->pcm = (*env)->NewGlobalRef(env, a);
    }
    int rgb[3];
    frame_rgb(f->counter, rgb);
    uint16_t px = (uint16_t)((rgb[0] >> 3) << 11 | (rgb[1] >> 2) << 5 | rgb[2] >> 3);
    for (size_t i = 0; i < n; i++) p->pix[i] = px;

    if (disp) {
        jobject r = (*env)->CallObjectMethod(env, p->jbuf, g_rewind);   /* Java moves its position */
        clear_exception(env);
        if (r) (*env)->DeleteLocalRef(env, r);
        (*env)->CallVoidMethod(env, disp, disp_mid, idx, w, h, p->jbuf);
        clear_exception(env);
    }
    if (dec && audio) {
        (*env)->CallVoidMethod(env, dec, dec_mid, idx, p->pcm, PCM_BYTES, PCM_RATE, 1, 16);
        clear_exception(env);
    }
}

static void *player_main(void *arg)
{
    ThreadArg a = *(ThreadArg *)arg;
    free(arg);
    Player *p = a.p;
    int idx = (int)(p - g_players);
    char name[32];
    snprintf(name, sizeof name, "MPCtrl-player-%d", idx);
    JavaVMAttachArgs args = { JNI_VERSION_1_6, name, NULL };
    JNIEnv *env;
    if ((*g_vm)->AttachCurrentThread(g_vm, (void **)&env, &args) != JNI_OK) return NULL;

    struct timespec next, t;
    now(&next);
    pthread_mutex_lock(&g_lock);
    while (p->gen == a.gen) {
        if (p->state != ST_PLAYING) {
            pthread_cond_wait(&p->cond, &g_lock);
            now(&next);
            continue;
        }
        Frame f;
        size_t backlog;
        if (!take_frame(p, &f, &backlog)) {
            now(&t);
            if (p->src != SRC_FILE && p->qlen && diff_ns(&t, &p->last_input) > STALE_NS) p->qlen = 0;
            add_ns(&t, 100000000L);
            pthread_cond_timedwait(&p->cond, &g_lock, &t);
            continue;
        }
        p->last = f; p->has_last = 1; p->last_w = p->width; p->last_h = p->height;
        if (!p->has_first) { p->first = f.t; p->has_first = 1; }
        int w = p->width, h = p->height, audio = p->audio, live = p->src == SRC_LIVE;

        if ((*env)->PushLocalFrame(env, 16) == 0) {
            jmethodID disp_mid, dec_mid;
            jobject disp = cb_ref(env, &g_display, &disp_mid), dec = cb_ref(env, &g_decode, &dec_mid);
            pthread_mutex_unlock(&g_lock);
            render(env, p, idx, &f, w, h, audio, disp, disp_mid, dec, dec_mid);
            (*env)->PopLocalFrame(env, NULL);
            pthread_mutex_lock(&g_lock);
        } else clear_exception(env);

        /* pacing: one frame per 40 ms; live streams catch up when packets pile up */
        add_ns(&next, FRAME_NS);
        now(&t);
        if (diff_ns(&next, &t) < 0 || (live && backlog > LIVE_BACKLOG)) next = t;
        while (p->gen == a.gen && p->state == ST_PLAYING
               && pthread_cond_timedwait(&p->cond, &g_lock, &next) != ETIMEDOUT) {}
    }
    pthread_mutex_unlock(&g_lock);
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

/* ---------------------------------------------------------------- JPEG (solid colour, baseline) */

static const unsigned char dc_lum_bits[16] = {0,1,5,1,1,1,1,1,1,0,0,0,0,0,0,0};
static const unsigned char dc_chr_bits[16] = {0,3,1,1,1,1,1,1,1,1,1,0,0,0,0,0};
static const unsigned char dc_vals[12] = {0,1,2,3,4,5,6,7,8,9,10,11};
static const unsigned char ac_lum_bits[16] = {0,2,1,3,3,2,4,3,5,5,4,4,0,0,1,0x7d};
static const unsigned char ac_lum_vals[162] = {
    0x01,0x02,0x03,0x00,0x04,0x11,0x05,0x12,0x21,0x31,0x41,0x06,0x13,0x51,0x61,0x07,
    0x22,0x71,0x14,0x32,0x81,0x91,0xa1,0x08,0x23,0x42,0xb1,0xc1,0x15,0x52,0xd1,0xf0,
    0x24,0x33,0x62,0x72,0x82,0x09,0x0a,0x16,0x17,0x18,0x19,0x1a,0x25,0x26,0x27,0x28,
    0x29,0x2a,0x34,0x35,0x36,0x37,0x38,0x39,0x3a,0x43,0x44,0x45,0x46,0x47,0x48,0x49,
    0x4a,0x53,0x54,0x55,0x56,0x57,0x58,0x59,0x5a,0x63,0x64,0x65,0x66,0x67,0x68,0x69,
    0x6a,0x73,0x74,0x75,0x76,0x77,0x78,0x79,0x7a,0x83,0x84,0x85,0x86,0x87,0x88,0x89,
    0x8a,0x92,0x93,0x94,0x95,0x96,0x97,0x98,0x99,0x9a,0xa2,0xa3,0xa4,0xa5,0xa6,0xa7,
    0xa8,0xa9,0xaa,0xb2,0xb3,0xb4,0xb5,0xb6,0xb7,0xb8,0xb9,0xba,0xc2,0xc3,0xc4,0xc5,
    0xc6,0xc7,0xc8,0xc9,0xca,0xd2,0xd3,0xd4,0xd5,0xd6,0xd7,0xd8,0xd9,0xda,0xe1,0xe2,
    0xe3,0xe4,0xe5,0xe6,0xe7,0xe8,0xe9,0xea,0xf1,0xf2,0xf3,0xf4,0xf5,0xf6,0xf7,0xf8,
    0xf9,0xfa};
static const unsigned char ac_chr_bits[16] = {0,2,1,2,4,4,3,4,7,5,4,4,0,1,2,0x77};
static const unsigned char ac_chr_vals[162] = {
    0x00,0x01,0x02,0x03,0x11,0x04,0x05,0x21,0x31,0x06,0x12,0x41,0x51,0x07,0x61,0x71,
    0x13,0x22,0x32,0x81,0x08,0x14,0x42,0x91,0xa1,0xb1,0xc1,0x09,0x23,0x33,0x52,0xf0,
    0x15,0x62,0x72,0xd1,0x0a,0x16,0x24,0x34,0xe1,0x25,0xf1,0x17,0x18,0x19,0x1a,0x26,
    0x27,0x28,0x29,0x2a,0x35,0x36,0x37,0x38,0x39,0x3a,0x43,0x44,0x45,0x46,0x47,0x48,
    0x49,0x4a,0x53,0x54,0x55,0x56,0x57,0x58,0x59,0x5a,0x63,0x64,0x65,0x66,0x67,0x68,
    0x69,0x6a,0x73,0x74,0x75,0x76,0x77,0x78,0x79,0x7a,0x82,0x83,0x84,0x85,0x86,0x87,
    0x88,0x89,0x8a,0x92,0x93,0x94,0x95,0x96,0x97,0x98,0x99,0x9a,0xa2,0xa3,0xa4,0xa5,
    0xa6,0xa7,0xa8,0xa9,0xaa,0xb2,0xb3,0xb4,0xb5,0xb6,0xb7,0xb8,0xb9,0xba,0xc2,0xc3,
    0xc4,0xc5,0xc6,0xc7,0xc8,0xc9,0xca,0xd2,0xd3,0xd4,0xd5,0xd6,0xd7,0xd8,0xd9,0xda,
    0xe2,0xe3,0xe4,0xe5,0xe6,0xe7,0xe8,0xe9,0xea,0xf2,0xf3,0xf4,0xf5,0xf6,0xf7,0xf8,
    0xf9,0xfa};

typedef struct { unsigned char *b; size_t n, cap; unsigned acc; int nbits; } Out;

static void put8(Out *o, int v) { if (o->n < o->cap) o->b[o->n] = (unsigned char)v; o->n++; }
static void put16(Out *o, int v) { put8(o, v >> 8 & 255); put8(o, v & 255); }

static void put_bits(Out *o, unsigned code, int len)
{
    while (len-- > 0) {
        o->acc = o->acc << 1 | (code >> len & 1);
        if (++o->nbits == 8) {
            put8(o, o->acc);
            if (o->acc == 0xFF) put8(o, 0);   /* byte stuffing */
            o->acc = 0; o->nbits = 0;
        }
    }
}

/* canonical Huffman code of a symbol; returns its length */
static int huff_code(const unsigned char *bits, const unsigned char *vals, int sym, unsigned *code)
{
    unsigned c = 0;
    *code = 0;
    for (int len = 1, k = 0; len <= 16; len++, c <<= 1)
        for (int i = 0; i < bits[len - 1]; i++, k++, c++)
            if (vals[k] == sym) { *code = c; return len; }
    return 0;
}

static void put_dc(Out *o, const unsigned char *bits, int diff)
{
    int a = diff < 0 ? -diff : diff, s = 0;
    unsigned code;
    while (a >> s) s++;
    int len = huff_code(bits, dc_vals, s, &code);
    put_bits(o, code, len);
    if (s) put_bits(o, (unsigned)(diff < 0 ? diff - 1 : diff) & ((1u << s) - 1), s);
}

static void put_dht(Out *o, int cls_id, const unsigned char *bits, const unsigned char *vals)
{
    int n = 0;
    put8(o, cls_id);
    for (int i = 0; i < 16; i++) { put8(o, bits[i]); n += bits[i]; }
    for (int i = 0; i < n; i++) put8(o, vals[i]);
}

static int dc_of(double v)   /* DC coefficient of an 8x8 block of value v, quantiser 1 */
{
    long d = (long)(8.0 * (v - 128.0) + (v >= 128.0 ? 0.5 : -0.5));
    return d < -1024 ? -1024 : d > 1016 ? 1016 : (int)d;
}

/* baseline JPEG, YCbCr 4:4:4, quantisers all 1, standard Huffman tables; returns the length */
static size_t jpeg_solid(unsigned char *buf, size_t cap, int w, int h, const int rgb[3])
{
    Out o = { buf, 0, cap, 0, 0 };
    double r = rgb[0], g = rgb[1], b = rgb[2];
    int dc[3] = { dc_of(0.299 * r + 0.587 * g + 0.114 * b),
                  dc_of(-0.168736 * r - 0.331264 * g + 0.5 * b + 128.0),
                  dc_of(0.5 * r - 0.418688 * g - 0.081312 * b + 128.0) };
    put16(&o, 0xFFD8);
    put16(&o, 0xFFE0); put16(&o, 16);                           /* APP0 JFIF 1.01, no density */
    put8(&o, 'J'); put8(&o, 'F'); put8(&o, 'I'); put8(&o, 'F'); put8(&o, 0);
    put16(&o, 0x0101); put8(&o, 0); put16(&o, 1); put16(&o, 1); put8(&o, 0); put8(&o, 0);
    put16(&o, 0xFFDB); put16(&o, 2 + 2 * 65);                   /* DQT: tables 0 and 1 */
    for (int t = 0; t < 2; t++) { put8(&o, t); for (int i = 0; i < 64; i++) put8(&o, 1); }
    put16(&o, 0xFFC0); put16(&o, 17); put8(&o, 8);              /* SOF0 */
    put16(&o, h); put16(&o, w); put8(&o, 3);
    for (int c = 0; c < 3; c++) { put8(&o, c + 1); put8(&o, 0x11); put8(&o, c ? 1 : 0); }
    put16(&o, 0xFFC4); put16(&o, 2 + 4 * 17 + 2 * 12 + 2 * 162); /* DHT */
    put_dht(&o, 0x00, dc_lum_bits, dc_vals);
    put_dht(&o, 0x10, ac_lum_bits, ac_lum_vals);
    put_dht(&o, 0x01, dc_chr_bits, dc_vals);
    put_dht(&o, 0x11, ac_chr_bits, ac_chr_vals);
    put16(&o, 0xFFDA); put16(&o, 12); put8(&o, 3);              /* SOS */
    for (int c = 0; c < 3; c++) { put8(&o, c + 1); put8(&o, c ? 0x11 : 0x00); }
    put8(&o, 0); put8(&o, 63); put8(&o, 0);

    unsigned eob_lum, eob_chr;
    int eob_lum_len = huff_code(ac_lum_bits, ac_lum_vals, 0, &eob_lum);
    int eob_chr_len = huff_code(ac_chr_bits, ac_chr_vals, 0, &eob_chr);
    long mcus = (long)((w + 7) / 8) * ((h + 7) / 8);
    for (long m = 0; m < mcus; m++)   /* every block has the same DC: later differences are 0 */
        for (int c = 0; c < 3; c++) {
            put_dc(&o, c ? dc_chr_bits : dc_lum_bits, m ? 0 : dc[c]);
            if (c) put_bits(&o, eob_chr, eob_chr_len); else put_bits(&o, eob_lum, eob_lum_len);
        }
    if (o.nbits) put_bits(&o, 0xFF, 8 - o.nbits);                /* pad with 1 bits */
    put16(&o, 0xFFD9);
    return o.n;
}

/* ---------------------------------------------------------------- JNI */

#define FN(name) JNICALL Java_org_VelsaRix_Player_PlayerCluster_##name

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    pthread_condattr_t ca;
    JNIEnv *env;
    (void)reserved;
    g_vm = vm;
    if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    jclass bc = (*env)->FindClass(env, "java/nio/Buffer");
    if (!bc || !(g_rewind = (*env)->GetMethodID(env, bc, "rewind", "()Ljava/nio/Buffer;"))) return JNI_ERR;
    (*env)->DeleteLocalRef(env, bc);
    pthread_condattr_init(&ca);
    pthread_condattr_setclock(&ca, CLOCK_MONOTONIC);
    for (int i = 0; i < MAX_PLAYERS; i++) pthread_cond_init(&g_players[i].cond, &ca);
    pthread_condattr_destroy(&ca);
    return JNI_VERSION_1_6;
}

static void set_callback(JNIEnv *env, Callback *cb, jobject obj, jmethodID mid)
{
    jobject g = obj ? (*env)->NewGlobalRef(env, obj) : NULL;
    pthread_mutex_lock(&g_lock);
    jobject old = cb->obj;
    cb->obj = g; cb->mid = mid;
    pthread_mutex_unlock(&g_lock);
    if (old) (*env)->DeleteGlobalRef(env, old);
}

static jboolean register_cb(JNIEnv *env, Callback *cb, jobject obj, const char *name, const char *sig)
{
    jmethodID mid = NULL;
    if (obj) {
        jclass c = (*env)->GetObjectClass(env, obj);
        mid = (*env)->GetMethodID(env, c, name, sig);
        (*env)->DeleteLocalRef(env, c);
        if (!mid) { clear_exception(env); g_err = ERR_PARAM; return JNI_FALSE; }
    }
    set_callback(env, cb, obj, mid);
    return JNI_TRUE;
}

static void release_all(void)   /* lock held */
{
    for (int i = 0; i < g_count; i++) close_player(&g_players[i]);
    g_count = 0;
}

JNIEXPORT jboolean FN(initialize)(JNIEnv *env, jobject self, jint n)
{
    if (n < 1 || n > MAX_PLAYERS) { g_err = ERR_PARAM; return JNI_FALSE; }
    pthread_mutex_lock(&g_lock);
    release_all();
    g_count = n;
    pthread_mutex_unlock(&g_lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean FN(release)(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&g_lock);
    release_all();
    pthread_mutex_unlock(&g_lock);
    set_callback(env, &g_display, NULL, NULL);
    set_callback(env, &g_message, NULL, NULL);
    set_callback(env, &g_decode, NULL, NULL);
    set_callback(env, &g_draw, NULL, NULL);
    return JNI_TRUE;
}

static jboolean open_stream(JNIEnv *env, jint no, jint dataType, jbyteArray data, jint len, int src)
{
    if (dataType != 0 || !data || len < HEAD_LEN || len > (*env)->GetArrayLength(env, data)) {
        g_err = ERR_PARAM;
        return JNI_FALSE;
    }
    unsigned char head[HEAD_LEN];
    int w, h;
    (*env)->GetByteArrayRegion(env, data, 0, HEAD_LEN, (jbyte *)head);
    pthread_mutex_lock(&g_lock);
    Player *p = player_at(no);
    jboolean ok = JNI_FALSE;
    if (p && !parse_head(head, HEAD_LEN, &w, &h)) g_err = ERR_HEADER;
    else if (p) {
        open_player(p, src, w, h);
        ok = len == HEAD_LEN || queue_append(p, env, data, HEAD_LEN, len - HEAD_LEN);
    }
    pthread_mutex_unlock(&g_lock);
    return ok;
}

JNIEXPORT jboolean FN(openStream)(JNIEnv *env, jobject self, jint no, jint dataType, jbyteArray data, jint len)
{
    return open_stream(env, no, dataType, data, len, SRC_LIVE);
}

JNIEXPORT jboolean FN(openStreamEx)(JNIEnv *env, jobject self, jint no, jint dataType, jbyteArray data,
                                     jint len, jint streamType)
{
    return open_stream(env, no, dataType, data, len, streamType == 1 ? SRC_STREAMFILE : SRC_LIVE);
}

/* reads the header and indexes the packets of a recorded file */
static int scan_file(const char *path, int *w, int *h, FilePkt **out, int *count, long *end)
{
    FILE *f = fopen(path, "rb");
    unsigned char b[HEAD_LEN];
    if (!f) return 0;
    fseek(f, 0, SEEK_END);
    long size = ftell(f), off = HEAD_LEN;
    fseek(f, 0, SEEK_SET);
    if (fread(b, 1, HEAD_LEN, f) != HEAD_LEN || !parse_head(b, HEAD_LEN, w, h)) { fclose(f); return 0; }
    FilePkt *pk = NULL;
    int n = 0, cap = 0;
    while (fread(b, 1, PKT_HEAD, f) == PKT_HEAD && !memcmp(b, "SDVF", 4)) {
        int len = le32(b + 16);
        if (len < 0 || len > MAX_PAYLOAD || off + PKT_HEAD + len > size) break;
        if (n == cap) {
            FilePkt *np = realloc(pk, sizeof *pk * (cap = cap ? cap * 2 : 1024));
            if (!np) break;
            pk = np;
        }
        pk[n].off = off;
        parse_packet(b, &pk[n].f);
        n++;
        off += PKT_HEAD + len;
        if (fseek(f, off, SEEK_SET)) break;
    }
    fclose(f);
    *out = pk; *count = n; *end = off;
    return 1;
}

JNIEXPORT jboolean FN(openFile)(JNIEnv *env, jobject self, jint no, jstring path)
{
    if (!path) { g_err = ERR_PARAM; return JNI_FALSE; }
    const char *s = (*env)->GetStringUTFChars(env, path, NULL);
    if (!s) { clear_exception(env); g_err = ERR_MEMORY; return JNI_FALSE; }
    FilePkt *pk = NULL;
    int w = 0, h = 0, n = 0;
    long end = 0;
    int read = scan_file(s, &w, &h, &pk, &n, &end);
    (*env)->ReleaseStringUTFChars(env, path, s);

    pthread_mutex_lock(&g_lock);
    Player *p = player_at(no);
    jboolean ok = JNI_FALSE;
    if (p && !read) g_err = ERR_FILE;
    else if (p) {
        open_player(p, SRC_FILE, w, h);
        p->pkts = pk; p->npkts = n; p->data_end = end; pk = NULL;
        if (n) { p->first = p->pkts[0].f.t; p->has_first = 1; }
        ok = JNI_TRUE;
    }
    pthread_mutex_unlock(&g_lock);
    free(pk);
    return ok;
}

JNIEXPORT jboolean FN(inputStreamData)(JNIEnv *env, jobject self, jint no, jint dataType, jbyteArray data, jint len)
{
    if (dataType != 1 || !data || len <= 0 || len > (*env)->GetArrayLength(env, data)) {
        g_err = ERR_PARAM;
        return JNI_FALSE;
    }
    pthread_mutex_lock(&g_lock);
    Player *p = player_at(no);
    jboolean ok = JNI_FALSE;
    if (!p) {}
    else if (p->src == SRC_FILE || (p->state != ST_OPEN && p->state != ST_PLAYING && p->state != ST_PAUSED))
        g_err = ERR_ORDER;
    else if (p->qlen > 0 && p->qlen + len > QUEUE_LIMIT) {
        g_err = ERR_FULL;   /* file streams: the caller retries; live: the data is dropped */
        now(&p->last_input);
    }
    else
        ok = (jboolean)queue_append(p, env, data, 0, len);
    pthread_mutex_unlock(&g_lock);
    return ok;
}

JNIEXPORT jboolean FN(playerRegisterDisplay)(JNIEnv *env, jobject self, jobject cb)
{
    return register_cb(env, &g_display, cb, "onDisplayData", "(IIILjava/nio/ByteBuffer;)V");
}

JNIEXPORT jboolean FN(playerRegisterMessage)(JNIEnv *env, jobject self, jobject cb)
{
    return register_cb(env, &g_message, cb, "onPlayerMessages", "(II)V");
}

JNIEXPORT jboolean FN(playerRegisterDecode)(JNIEnv *env, jobject self, jobject cb)
{
    return register_cb(env, &g_decode, cb, "onDecodeData", "(I[BIIII)V");
}

JNIEXPORT jboolean FN(playerRegisterDrawCB)(JNIEnv *env, jobject self, jobject cb)
{
    return register_cb(env, &g_draw, cb, "onDrawData", "(I[BILorg/VelsaRix/Player/FrameInfo;)V");
}

JNIEXPORT jboolean FN(play)(JNIEnv *env, jobject self, jint no)
{
    pthread_mutex_lock(&g_lock);
    Player *p = player_at(no);
    jboolean ok = JNI_FALSE;
    if (!p) {}
    else if (p->state == ST_IDLE || p->state == ST_STOPPED) g_err = ERR_ORDER;
    else {
        int prev = p->state;
        p->state = ST_PLAYING;
        ok = JNI_TRUE;
        if (!p->has_thread) {
            ThreadArg *a = malloc(sizeof *a);
            if (a) { a->p = p; a->gen = ++p->gen; }
            if (!a || pthread_create(&p->thread, NULL, player_main, a) != 0) {
                free(a);
                p->state = prev;
                g_err = ERR_MEMORY;
                ok = JNI_FALSE;
            } else p->has_thread = 1;
        }
        pthread_cond_broadcast(&p->cond);
    }
    pthread_mutex_unlock(&g_lock);
    return ok;
}

JNIEXPORT jboolean FN(pause)(JNIEnv *env, jobject self, jint no)
{
    pthread_mutex_lock(&g_lock);
    Player *p = player_at(no);
    jboolean ok = JNI_FALSE;
    if (p && (p->state == ST_PLAYING || p->state == ST_PAUSED)) {
        p->state = ST_PAUSED;
        pthread_cond_broadcast(&p->cond);
        ok = JNI_TRUE;
    } else if (p) g_err = ERR_ORDER;
    pthread_mutex_unlock(&g_lock);
    return ok;
}

JNIEXPORT jboolean FN(stop)(JNIEnv *env, jobject self, jint no)
{
    pthread_mutex_lock(&g_lock);
    Player *p = player_at(no);
    if (p) {
        if (p->state != ST_IDLE) p->state = ST_STOPPED;
        stop_thread(p);
        p->qlen = 0;
        p->has_last = p->has_first = 0;   /* a stopped player has no frame to tell the time of */
    }
    pthread_mutex_unlock(&g_lock);
    return p != NULL;
}

JNIEXPORT jboolean FN(closeMediaPlayer)(JNIEnv *env, jobject self, jint no)
{
    pthread_mutex_lock(&g_lock);
    Player *p = player_at(no);
    if (p) close_player(p);
    pthread_mutex_unlock(&g_lock);
    return p != NULL;
}

JNIEXPORT jint FN(getErrorCode)(JNIEnv *env, jobject self)
{
    return g_err;
}

JNIEXPORT jboolean FN(setDecryptkey)(JNIEnv *env, jobject self, jint no, jint type, jint len, jbyteArray key)
{
    pthread_mutex_lock(&g_lock);
    Player *p = player_at(no);
    pthread_mutex_unlock(&g_lock);
    if (p && (!key || len <= 0)) { g_err = ERR_PARAM; return JNI_FALSE; }
    return p != NULL;   /* the stand-in stream is never encrypted */
}

static jboolean set_audio(jint no, int on)
{
    pthread_mutex_lock(&g_lock);
    Player *p = player_at(no);
    if (p) p->audio = on;
    pthread_mutex_unlock(&g_lock);
    return p != NULL;
}

JNIEXPORT jboolean FN(openAudio)(JNIEnv *env, jobject self, jint no) { return set_audio(no, 1); }
JNIEXPORT jboolean FN(closeAudio)(JNIEnv *env, jobject self, jint no) { return set_audio(no, 0); }

/* lock not held on return; copies the last frame shown */
static int last_frame(jint no, Frame *f, int *w, int *h)
{
    pthread_mutex_lock(&g_lock);
    Player *p = player_at(no);
    int ok = p && p->has_last;
    if (ok) { *f = p->last; *w = p->last_w; *h = p->last_h; }
    else if (p) g_err = ERR_NOFRAME;
    pthread_mutex_unlock(&g_lock);
    return ok;
}

static void set_int(JNIEnv *env, jobject obj, const char *field, int v)
{
    jclass c = (*env)->GetObjectClass(env, obj);
    jfieldID id = (*env)->GetFieldID(env, c, field, "I");
    if (id) (*env)->SetIntField(env, obj, id, v); else clear_exception(env);
    (*env)->DeleteLocalRef(env, c);
}

JNIEXPORT jboolean FN(getCurrentFrameInfo)(JNIEnv *env, jobject self, jint no, jobject info, jint reserved)
{
    Frame f;
    int w, h;
    if (!info) { g_err = ERR_PARAM; return JNI_FALSE; }
    if (!last_frame(no, &f, &w, &h)) return JNI_FALSE;
    set_int(env, info, "width", w);
    set_int(env, info, "height", h);
    return JNI_TRUE;
}

JNIEXPORT jint FN(getPictureData)(JNIEnv *env, jobject self, jint no, jint reserved, jint quality,
                                  jbyteArray buf, jint buflen)
{
    Frame f;
    int w, h, rgb[3];
    if (!buf || buflen <= 0) { g_err = ERR_PARAM; return -1; }
    if (!last_frame(no, &f, &w, &h)) return -1;
    jint room = (*env)->GetArrayLength(env, buf);
    if (buflen < room) room = buflen;
    size_t cap = 1024 + (size_t)((w + 7) / 8) * ((h + 7) / 8) * 4;
    unsigned char *jpg = malloc(cap);
    if (!jpg) { g_err = ERR_MEMORY; return -1; }
    frame_rgb(f.counter, rgb);
    size_t n = jpeg_solid(jpg, cap, w, h, rgb);   /* quality is moot: quantisers are all 1 */
    jint ret = -1;
    if (n > cap || n > (size_t)room) g_err = ERR_BUFSIZE;
    else { (*env)->SetByteArrayRegion(env, buf, 0, (jint)n, (jbyte *)jpg); ret = (jint)n; }
    free(jpg);
    return ret;
}

JNIEXPORT jboolean FN(getOSDTime)(JNIEnv *env, jobject self, jint no, jobject time)
{
    Frame f;
    int w, h;
    if (!time) { g_err = ERR_PARAM; return JNI_FALSE; }
    if (!last_frame(no, &f, &w, &h)) return JNI_FALSE;
    set_int(env, time, "nYear", f.t.year);
    set_int(env, time, "nMonth", f.t.mon);
    set_int(env, time, "nDay", f.t.day);
    set_int(env, time, "nHour", f.t.hour);
    set_int(env, time, "nMin", f.t.min);
    set_int(env, time, "nSec", f.t.sec);
    return JNI_TRUE;
}

JNIEXPORT jint FN(getSourceBufferRemain)(JNIEnv *env, jobject self, jint no)
{
    pthread_mutex_lock(&g_lock);
    Player *p = player_at(no);
    jint n = 0;
    if (p && p->src == SRC_FILE) n = p->cur < p->npkts ? (jint)(p->data_end - p->pkts[p->cur].off) : 0;
    else if (p) n = (jint)p->qlen;
    pthread_mutex_unlock(&g_lock);
    return n;
}

JNIEXPORT jfloat FN(getPlayPos)(JNIEnv *env, jobject self, jint no)
{
    pthread_mutex_lock(&g_lock);
    Player *p = player_at(no);
    jfloat pos = 0;
    if (p && p->src == SRC_FILE && p->state != ST_IDLE)
        pos = p->npkts ? (jfloat)p->cur / (jfloat)p->npkts : 1.0f;   /* exactly 1.0 at the end */
    pthread_mutex_unlock(&g_lock);
    return pos;
}

JNIEXPORT jboolean FN(setPlayPos)(JNIEnv *env, jobject self, jint no, jfloat pos)
{
    pthread_mutex_lock(&g_lock);
    Player *p = player_at(no);
    jboolean ok = JNI_FALSE;
    if (p && p->src == SRC_FILE && p->state != ST_IDLE && p->state != ST_STOPPED && pos == pos) {
        pos = pos < 0 ? 0 : pos > 1 ? 1 : pos;
        p->cur = (int)(pos * p->npkts);
        if (p->cur > p->npkts) p->cur = p->npkts;
        pthread_cond_broadcast(&p->cond);
        ok = JNI_TRUE;
    } else if (p) g_err = ERR_ORDER;
    pthread_mutex_unlock(&g_lock);
    return ok;
}

JNIEXPORT jint FN(getFileTime)(JNIEnv *env, jobject self, jint no)
{
    pthread_mutex_lock(&g_lock);
    Player *p = player_at(no);
    jint secs = 0;
    if (p && p->src == SRC_FILE && p->state != ST_IDLE && p->npkts)
        secs = (jint)(stamp_secs(&p->pkts[p->npkts - 1].f.t) - stamp_secs(&p->pkts[0].f.t));
    pthread_mutex_unlock(&g_lock);
    return secs;
}

JNIEXPORT jint FN(getPlayedTime)(JNIEnv *env, jobject self, jint no)
{
    pthread_mutex_lock(&g_lock);
    Player *p = player_at(no);
    jint secs = 0;
    if (p && p->has_last && p->has_first) secs = (jint)(stamp_secs(&p->last.t) - stamp_secs(&p->first));
    pthread_mutex_unlock(&g_lock);
    return secs;
}
