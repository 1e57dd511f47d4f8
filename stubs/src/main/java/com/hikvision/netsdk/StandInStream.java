// Stand-in for the vendor network SDK (and the devices behind it) used in this project,
// written from how this project's code calls it.
package com.hikvision.netsdk;

import java.time.LocalDateTime;
import java.time.ZoneOffset;

/**
 * A live view or a playback: on its own thread it sends the 40-byte header (dataType 1), then one
 * packet per frame (dataType 2), in the stand-in stream format (notes/FORMAT.md).
 * Live: 25 packets a second stamped with the device clock, until stopped.
 * Playback: 50 packets a second, each 20 s of recording further on, from the asked start to the
 * asked end (an hour plays in under 4 s).
 * Packet payload (12 bytes): stream (0 main, 1 sub, 2 playback), channel, brightness, 0,
 * then pan, tilt and zoom, each a little-endian short in tenths.
 */
final class StandInStream implements Runnable {
    static final int PAYLOAD = 12;
    static final int PLAYBACK_STEP_S = 20;

    final int handle, loginId, channel;
    final StandInDevice device;
    final int stream;                    // 0 main, 1 sub, 2 playback
    final int linkMode;                  // as asked in NET_DVR_CLIENTINFO (live)
    final long start, end;               // playback window, naive epoch seconds
    volatile RealPlayCallBack live;
    volatile PlaybackCallBack playback;
    volatile boolean stopped, paused, started, done;
    volatile long position;              // playback: time of the last packet sent
    volatile int brightness = 5;

    StandInStream(int handle, int loginId, StandInDevice device, int channel, int stream,
                  int linkMode, long start, long end) {
        this.handle = handle;
        this.loginId = loginId;
        this.device = device;
        this.channel = channel;
        this.stream = stream;
        this.linkMode = linkMode;
        this.start = start;
        this.end = end;
        this.position = start;
    }

    void begin() {
        started = true;
        Thread t = new Thread(this, "netsdk-stand-in-" + (stream == 2 ? "playback-" : "realplay-") + handle);
        t.setDaemon(true);
        t.start();
    }

    int playbackPos() {
        if (done) return 100;
        if (!started || end <= start) return 0;
        return (int) Math.min(99, (position - start) * 100 / (end - start));
    }

    @Override
    public void run() {
        nap(stream == 2 ? 20 : 200);  // the handle has been returned by now; a live link takes a moment
        deliver(HCNetSDK.NET_DVR_SYSHEAD, header());
        long next = System.currentTimeMillis();
        int counter = 0;
        long t = start;
        while (!stopped) {
            if (stream == 2) {
                if (paused) { nap(20); next = System.currentTimeMillis(); continue; }
                position = t;
                deliver(HCNetSDK.NET_DVR_STREAMDATA, packet(counter++, LocalDateTime.ofEpochSecond(t, 0, ZoneOffset.UTC)));
                if (t >= end) break;
                t = Math.min(end, t + PLAYBACK_STEP_S);
                next += 20;
            } else {
                deliver(HCNetSDK.NET_DVR_STREAMDATA, packet(counter++, LocalDateTime.now()));
                next += 40;
            }
            long wait = next - System.currentTimeMillis();
            if (wait > 0) nap(wait); else next = System.currentTimeMillis();
        }
        done = true;
    }

    private void deliver(int type, byte[] data) {
        if (stopped) return;
        try {
            RealPlayCallBack l = live;
            PlaybackCallBack p = playback;
            if (l != null) l.fRealDataCallBack(handle, type, data, data.length);
            if (p != null) p.fPlayDataCallBack(handle, type, data, data.length);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private static void nap(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Frame size: the device's for main stream and playback, half of it for the sub stream. */
    byte[] header() {
        byte[] h = new byte[40];
        put(h, 0, "SDVS".getBytes());
        putInt(h, 4, 1);
        h[8] = (byte) device.packing;
        putInt(h, 12, stream == 1 ? device.width / 2 : device.width);
        putInt(h, 16, stream == 1 ? device.height / 2 : device.height);
        return h;
    }

    byte[] packet(int counter, LocalDateTime time) {
        byte[] p = new byte[20 + PAYLOAD];
        put(p, 0, "SDVF".getBytes());
        putInt(p, 4, counter);
        p[8] = (byte) time.getYear();
        p[9] = (byte) (time.getYear() >> 8);
        p[10] = (byte) time.getMonthValue();
        p[11] = (byte) time.getDayOfMonth();
        p[12] = (byte) time.getHour();
        p[13] = (byte) time.getMinute();
        p[14] = (byte) time.getSecond();
        p[15] = (byte) device.packing;
        putInt(p, 16, PAYLOAD);
        p[20] = (byte) stream;
        p[21] = (byte) channel;
        p[22] = (byte) brightness;
        StandInDevice.Channel c = device.channel(channel);
        synchronized (c) {
            c.settle();
            putShort(p, 24, (int) Math.round(c.pan * 10));
            putShort(p, 26, (int) Math.round(c.tilt * 10));
            putShort(p, 28, (int) Math.round(c.zoom * 10));
        }
        return p;
    }

    private static void put(byte[] dst, int at, byte[] src) {
        System.arraycopy(src, 0, dst, at, src.length);
    }

    private static void putShort(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }

    private static void putInt(byte[] b, int at, int v) {
        putShort(b, at, v);
        putShort(b, at + 2, v >> 16);
    }
}
