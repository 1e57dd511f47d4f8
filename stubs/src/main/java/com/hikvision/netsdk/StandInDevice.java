// Stand-in for the vendor network SDK (and the devices behind it) used in this project,
// written from how this project's code calls it.
package com.hikvision.netsdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * One stand-in device, as described in the settings file (system property "stubs.devices",
 * default stubs/devices.properties against the working directory), with the state it keeps per
 * channel: compression settings, pan/tilt/zoom position and presets.
 */
final class StandInDevice {
    // Ability lists: value and name, in the codes the app's own tables use.
    static final Object[][] MAIN_RES = {{0, "DCIF"}, {1, "CIF"}, {2, "QCIF"}, {4, "2CIF"}, {3, "4CIF"}};
    static final Object[][] SUB_RES = {{1, "CIF"}, {2, "QCIF"}};
    static final Object[][] FRAME_RATE = {{0, "Full Frame"}, {1, "1/16"}, {2, "1/8"}, {3, "1/4"},
        {4, "1/2"}, {5, "1"}, {6, "2"}, {7, "4"}, {8, "6"}, {9, "8"}, {10, "10"}, {11, "12"},
        {14, "15"}, {12, "16"}, {15, "18"}, {13, "20"}, {16, "22"}};
    static final Object[][] BITRATE_TYPE = {{1, "Constant"}, {0, "Variable"}};
    static final Object[][] BITRATE_MAX = {{2, "32Kbps"}, {3, "48Kbps"}, {4, "64Kbps"},
        {5, "80Kbps"}, {6, "96Kbps"}, {7, "128Kbps"}, {8, "160Kbps"}, {9, "192Kbps"},
        {10, "224Kbps"}, {11, "256Kbps"}, {12, "320Kbps"}, {13, "384Kbps"}, {14, "448Kbps"},
        {15, "512Kbps"}, {16, "640Kbps"}, {17, "768Kbps"}, {18, "896Kbps"}, {19, "1024Kbps"},
        {20, "1280Kbps"}, {21, "1536Kbps"}, {22, "1792Kbps"}, {23, "2048Kbps"}};

    final String address;
    final int port;
    final String user;
    final String password;
    final int analogCount, firstAnalog, ipCount, firstIp;
    final int audioEncType;
    final int packing;
    final int width, height;
    final Set<Integer> offlineIp = new HashSet<>();
    private final Map<Integer, Channel> channels = new HashMap<>();

    private StandInDevice(Properties p, String id) {
        address = p.getProperty(id + ".address", "127.0.0.1").trim();
        port = num(p, id + ".port", 8000);
        user = p.getProperty(id + ".user", "admin").trim();
        password = p.getProperty(id + ".password", "12345").trim();
        analogCount = num(p, id + ".analogChannels", 0);
        firstAnalog = num(p, id + ".firstAnalogChannel", 1);
        ipCount = num(p, id + ".ipChannels", 0);
        firstIp = num(p, id + ".firstIpChannel", 33);
        audioEncType = num(p, id + ".audioEncType", 1);
        packing = num(p, id + ".packing", 4);
        width = num(p, id + ".frameWidth", 352);
        height = num(p, id + ".frameHeight", 288);
        for (String s : p.getProperty(id + ".offlineIpChannels", "").split(",")) {
            if (!s.trim().isEmpty()) offlineIp.add(Integer.parseInt(s.trim()));
        }
    }

    private static int num(Properties p, String key, int def) {
        String v = p.getProperty(key);
        return v == null || v.trim().isEmpty() ? def : Integer.decode(v.trim());
    }

    /** Reads the settings file; keys are "address:port". An unreadable file gives no devices. */
    static Map<String, StandInDevice> load() {
        Map<String, StandInDevice> out = new LinkedHashMap<>();
        File f = new File(System.getProperty("stubs.devices", "stubs/devices.properties"));
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(f.getAbsoluteFile())) {
            p.load(in);
        } catch (IOException e) {
            System.err.println("netsdk stand-in: no device settings at " + f.getAbsolutePath());
            return out;
        }
        for (String id : p.getProperty("devices", "").split(",")) {
            if (id.trim().isEmpty()) continue;
            try {
                StandInDevice d = new StandInDevice(p, id.trim());
                out.put(d.address + ":" + d.port, d);
            } catch (NumberFormatException e) {
                System.err.println("netsdk stand-in: bad settings for device " + id.trim() + ": " + e.getMessage());
            }
        }
        return out;
    }

    boolean hasChannel(int ch) {
        return (ch >= firstAnalog && ch < firstAnalog + analogCount)
            || (ch >= firstIp && ch < firstIp + ipCount);
    }

    boolean isOnline(int ch) {
        return hasChannel(ch) && !offlineIp.contains(ch);
    }

    synchronized Channel channel(int ch) {
        return channels.computeIfAbsent(ch, k -> new Channel());
    }

    static boolean inList(Object[][] list, int value) {
        for (Object[] o : list) if ((Integer) o[0] == value) return true;
        return false;
    }

    /** The state of one channel; callers hold the channel's lock. */
    static final class Channel {
        final NET_DVR_COMPRESSION_INFO_V30 main = info(3, 1, 19, 0);  // 4CIF, 1024Kbps, full frame
        final NET_DVR_COMPRESSION_INFO_V30 sub = info(1, 2, 11, 10);   // CIF, 256Kbps, 10 fps
        double pan, tilt, zoom = 1;     // degrees, degrees, times
        int moving;                     // PTZ command running, 0 = none
        int speed;
        long since;                     // when the position was last brought up to date (ms)
        final Map<Integer, double[]> presets = new HashMap<>();

        private static NET_DVR_COMPRESSION_INFO_V30 info(int res, int quality, int bitrate, int fps) {
            NET_DVR_COMPRESSION_INFO_V30 i = new NET_DVR_COMPRESSION_INFO_V30();
            i.byStreamType = 0;
            i.byResolution = (byte) res;
            i.byPicQuality = (byte) quality;
            i.byBitrateType = 0;
            i.dwVideoBitrate = bitrate;
            i.dwVideoFrameRate = fps;
            return i;
        }

        static void copy(NET_DVR_COMPRESSION_INFO_V30 from, NET_DVR_COMPRESSION_INFO_V30 to) {
            to.byStreamType = from.byStreamType;
            to.byResolution = from.byResolution;
            to.byPicQuality = from.byPicQuality;
            to.byBitrateType = from.byBitrateType;
            to.dwVideoBitrate = from.dwVideoBitrate;
            to.dwVideoFrameRate = from.dwVideoFrameRate;
        }

        static boolean valid(NET_DVR_COMPRESSION_INFO_V30 i, Object[][] resolutions) {
            return (i.byStreamType == 0 || i.byStreamType == 1) && inList(resolutions, i.byResolution)
                && i.byPicQuality >= 0 && i.byPicQuality <= 5 && inList(BITRATE_TYPE, i.byBitrateType)
                && inList(BITRATE_MAX, i.dwVideoBitrate) && inList(FRAME_RATE, i.dwVideoFrameRate);
        }

        /** Applies the movement of the running PTZ command up to now. */
        void settle() {
            long now = System.currentTimeMillis();
            // No camera moves here: the position is only advanced by the time since the last
            // settle. For example, speed 4 for 2 s with command 24 (right) adds 5 × 8 = 40 degrees
            // of pan, which wraps modulo 360.
            double s = (now - since) / 1000.0 * speed;
            since = now;
            switch (moving) {
                case 21: tilt = Math.min(90, tilt + 3 * s); break;   // up
                case 22: tilt = Math.max(-90, tilt - 3 * s); break;  // down
                case 23: pan = ((pan - 5 * s) % 360 + 360) % 360; break;  // left
                case 24: pan = (pan + 5 * s) % 360; break;           // right
                case 11: zoom = Math.min(30, zoom + 0.5 * s); break; // zoom in
                case 12: zoom = Math.max(1, zoom - 0.5 * s); break;  // zoom out
                default: break;
            }
        }
    }
}
