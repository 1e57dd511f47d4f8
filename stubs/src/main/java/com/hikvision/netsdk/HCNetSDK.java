// Stand-in for the vendor network SDK (and the devices behind it) used in this project,
// written from how this project's code calls it.
package com.hikvision.netsdk;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The SDK entry points. All state is static, so {@code new HCNetSDK()} and {@link #getInstance()}
 * share logins, handles and callbacks. The devices answering are the stand-in devices of the
 * settings file (see StandInDevice); no network traffic is made. Callbacks come from SDK threads:
 * one thread per live view or playback, one shared thread for talk echo and alarms.
 * Errors: 1 user/password, 4 channel, 7 no such device, 17 bad parameter or handle, 29 talk busy.
 */
public class HCNetSDK {
    public static final int NET_DVR_SYSHEAD = 1;
    public static final int NET_DVR_STREAMDATA = 2;
    public static final int NET_DVR_PLAYSTART = 1;
    public static final int NET_DVR_PLAYPAUSE = 3;
    public static final int NET_DVR_PLAYRESTART = 4;
    public static final int NET_DVR_FILE_SUCCESS = 1000;
    public static final int NET_DVR_FILE_NOFIND = 1001;
    public static final int NET_DVR_ISFINDING = 1002;
    public static final int NET_DVR_NOMOREFILE = 1003;
    public static final int NET_DVR_FILE_EXCEPTION = 1004;

    private static final int ERR_PASSWORD = 1, ERR_CHANNEL = 4, ERR_CONNECT = 7, ERR_PARAM = 17, ERR_TALK_BUSY = 29;
    private static final int COMM_ALARM_V30 = 0x4000;
    private static final long DAY = 24 * 3600, KEEP_DAYS = 60;
    private static final DateTimeFormatter NAME_TIME = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");
    private static final Pattern NAME = Pattern.compile("ch(\\d+)_(\\d{8}_\\d{6})");

    private static final HCNetSDK INSTANCE = new HCNetSDK();
    private static final Object LOCK = new Object();
    private static Map<String, StandInDevice> devices;
    private static final Map<Integer, StandInDevice> logins = new HashMap<>();
    private static final Map<Integer, StandInStream> streams = new HashMap<>();  // live and playback
    private static final Map<Integer, Find> finds = new HashMap<>();
    private static final Map<Integer, Voice> voices = new HashMap<>();
    private static final Map<Integer, Integer> alarms = new HashMap<>();       // handle -> login
    private static int nextLogin, nextStream, nextFind, nextVoice, nextAlarm;
    private static volatile int lastError;
    private static volatile AlarmCallBack_V30 alarmCallBack;
    private static volatile ExceptionCallBack exceptionCallBack;
    private static ExecutorService callbackThread;

    private static final class Find {
        final int loginId;
        final int channel;
        final List<long[]> files;  // {start, stop}, naive epoch seconds
        int next;
        Find(int loginId, int channel, List<long[]> files) {
            this.loginId = loginId;
            this.channel = channel;
            this.files = files;
        }
    }

    private static final class Voice {
        final int loginId;
        final StandInDevice device;
        final VoiceDataCallBack callBack;
        Voice(int loginId, StandInDevice device, VoiceDataCallBack callBack) {
            this.loginId = loginId;
            this.device = device;
            this.callBack = callBack;
        }
    }

    public static HCNetSDK getInstance() {
        return INSTANCE;
    }

    // ---------------------------------------------------------------- SDK and login

    /** (Re)reads the device settings while nothing is logged in. */
    public boolean NET_DVR_Init() {
        // Login_V30 below loads the settings itself if this was never called. The real SDK refuses
        // calls made before NET_DVR_Init.
        synchronized (LOCK) {
            if (logins.isEmpty()) devices = StandInDevice.load();
        }
        return true;
    }

    /** Logs every login out and forgets the callbacks. */
    public boolean NET_DVR_Cleanup() {
        synchronized (LOCK) {
            for (Integer id : new ArrayList<>(logins.keySet())) logout(id);
            devices = null;
        }
        alarmCallBack = null;
        exceptionCallBack = null;
        return true;
    }

    public boolean NET_DVR_SetConnectTime(int dwWaitTime) {
        // The wait time is ignored here and nothing is retried. The real SDK uses it as the
        // connection timeout for logins.
        return true;
    }

    public int NET_DVR_GetLastError() {
        return lastError;
    }

    public boolean NET_DVR_SetExceptionCallBack(ExceptionCallBack cbExceptionCallBack) {
        exceptionCallBack = cbExceptionCallBack;
        return true;
    }

    /** There is no address resolution server among the stand-in devices. */
    public boolean NET_DVR_GetDVRIPByResolveSvr_EX(String sServerIP, short wServerPort, String sDVRName,
            short wDVRNameLen, String sDVRSerialNumber, short wDVRSerialLen, NET_DVR_RESOLVE_DEVICEINFO lpDeviceInfo) {
        return fail(ERR_CONNECT);
    }

    public int NET_DVR_Login_V30(String sDVRIP, short wDVRPort, String sUserName, String sPassword,
            NET_DVR_DEVICEINFO_V30 lpDeviceInfo) {
        synchronized (LOCK) {
            if (devices == null) devices = StandInDevice.load();
            StandInDevice d = sDVRIP == null ? null : devices.get(sDVRIP.trim() + ":" + (wDVRPort & 0xFFFF));
            if (d == null) return failInt(ERR_CONNECT);
            if (!d.user.equals(sUserName) || !d.password.equals(sPassword)) return failInt(ERR_PASSWORD);
            // Only the channel counts, start channel and device type are filled here. The real SDK
            // also reports fields such as the serial number, which stay unset.
            if (lpDeviceInfo != null) {
                lpDeviceInfo.byChanNum = (byte) d.analogCount;
                lpDeviceInfo.byStartChan = (byte) d.firstAnalog;
                lpDeviceInfo.byIPChanNum = (byte) d.ipCount;
                lpDeviceInfo.byDVRType = 0;
            }
            int id = nextLogin++;
            logins.put(id, d);
            return id;
        }
    }

    /** Ends the login and its live views, playbacks, searches, talk session and alarm arming. */
    public boolean NET_DVR_Logout_V30(int lUserID) {
        synchronized (LOCK) {
            return logins.containsKey(lUserID) ? logout(lUserID) : fail(ERR_PARAM);
        }
    }

    private static boolean logout(int id) {
        logins.remove(id);
        for (Iterator<StandInStream> i = streams.values().iterator(); i.hasNext(); ) {
            StandInStream s = i.next();
            if (s.loginId == id) {
                s.stopped = true;
                i.remove();
            }
        }
        finds.values().removeIf(f -> f.loginId == id);
        voices.values().removeIf(v -> v.loginId == id);
        alarms.values().removeIf(l -> l == id);
        return true;
    }

    // ---------------------------------------------------------------- configuration

    public boolean NET_DVR_GetDVRConfig(int lUserID, int dwCommand, int lChannel, NET_DVR_CONFIG lpOutBuffer) {
        StandInDevice d = device(lUserID);
        if (d == null || lpOutBuffer == null) return fail(ERR_PARAM);
        // Any command other than the two answered here fails with error 17. The real SDK serves
        // many more configuration commands.
        if (dwCommand == 1062 && lpOutBuffer instanceof NET_DVR_IPPARACFG_V40) {
            NET_DVR_IPPARACFG_V40 c = (NET_DVR_IPPARACFG_V40) lpOutBuffer;
            c.dwStartDChan = d.firstIp;
            for (int i = 0; i < c.byAnalogChanEnable.length; i++) {
                c.byAnalogChanEnable[i] = (byte) (i < d.analogCount ? 1 : 0);
            }
            for (int i = 0; i < c.struIPChanInfo.length; i++) {
                c.struIPChanInfo[i].byEnable = (byte) (i < d.ipCount && d.isOnline(d.firstIp + i) ? 1 : 0);
            }
            return true;
        }
        if (dwCommand == 1040 && lpOutBuffer instanceof NET_DVR_COMPRESSIONCFG_V30) {
            if (!d.hasChannel(lChannel)) return fail(ERR_CHANNEL);
            NET_DVR_COMPRESSIONCFG_V30 c = (NET_DVR_COMPRESSIONCFG_V30) lpOutBuffer;
            StandInDevice.Channel ch = d.channel(lChannel);
            synchronized (ch) {
                StandInDevice.Channel.copy(ch.main, c.struNormHighRecordPara);
                StandInDevice.Channel.copy(ch.sub, c.struNetPara);
            }
            return true;
        }
        return fail(ERR_PARAM);
    }

    /** 1041 stores a channel's compression settings when every value is one the device offers. */
    public boolean NET_DVR_SetDVRConfig(int lUserID, int dwCommand, int lChannel, NET_DVR_CONFIG lpInBuffer) {
        StandInDevice d = device(lUserID);
        if (d == null || dwCommand != 1041 || !(lpInBuffer instanceof NET_DVR_COMPRESSIONCFG_V30)) return fail(ERR_PARAM);
        if (!d.hasChannel(lChannel)) return fail(ERR_CHANNEL);
        NET_DVR_COMPRESSIONCFG_V30 c = (NET_DVR_COMPRESSIONCFG_V30) lpInBuffer;
        if (!StandInDevice.Channel.valid(c.struNormHighRecordPara, StandInDevice.MAIN_RES)
                || !StandInDevice.Channel.valid(c.struNetPara, StandInDevice.SUB_RES)) {
            return fail(ERR_PARAM);
        }
        StandInDevice.Channel ch = d.channel(lChannel);
        synchronized (ch) {
            StandInDevice.Channel.copy(c.struNormHighRecordPara, ch.main);
            StandInDevice.Channel.copy(c.struNetPara, ch.sub);
        }
        return true;
    }

    /** Ability types 1 main resolution, 2 sub resolution, 4 frame rate, 5 bitrate type, 6 max bitrate. */
    public boolean NET_DVR_GetCompressionAbility(int lUserID, int lChannel, NET_DVR_COMPRESSIONCFG_ABILITY ability) {
        StandInDevice d = device(lUserID);
        if (d == null || ability == null) return fail(ERR_PARAM);
        if (!d.hasChannel(lChannel)) return fail(ERR_CHANNEL);
        Object[][][] lists = {StandInDevice.MAIN_RES, StandInDevice.SUB_RES, StandInDevice.FRAME_RATE,
            StandInDevice.BITRATE_TYPE, StandInDevice.BITRATE_MAX};
        int[] types = {1, 2, 4, 5, 6};
        ability.dwAbilityNum = types.length;
        for (int i = 0; i < types.length; i++) {
            NET_DVR_ABILITY_LIST l = ability.struAbilityNode[i];
            l.dwAbilityType = types[i];
            for (int n = 0; n < l.struDescNode.length; n++) {
                NET_DVR_DESC_NODE node = l.struDescNode[n];
                boolean used = n < lists[i].length;
                node.iValue = used ? (Integer) lists[i][n][0] : 0;
                text(node.byDescribe, used ? (String) lists[i][n][1] : "");
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- live view

    /** Plays a channel; bit 31 of lLinkMode picks the sub stream (half-size frames). */
    public int NET_DVR_RealPlay_V30(int lUserID, NET_DVR_CLIENTINFO lpClientInfo, RealPlayCallBack fRealDataCallBack,
            boolean bBlocked) {
        synchronized (LOCK) {
            StandInDevice d = logins.get(lUserID);
            if (d == null || lpClientInfo == null) return failInt(ERR_PARAM);
            if (!d.isOnline(lpClientInfo.lChannel)) return failInt(ERR_CHANNEL);
            int stream = (lpClientInfo.lLinkMode >>> 31) & 1;
            StandInStream s = new StandInStream(nextStream++, lUserID, d, lpClientInfo.lChannel, stream,
                    lpClientInfo.lLinkMode, 0, 0);
            s.live = fRealDataCallBack;
            streams.put(s.handle, s);
            s.begin();
            return s.handle;
        }
    }

    /** May be called from the stream's own callback. */
    public boolean NET_DVR_StopRealPlay(int lRealHandle) {
        synchronized (LOCK) {
            StandInStream s = stream(lRealHandle, false);
            if (s == null) return fail(ERR_PARAM);
            s.stopped = true;
            streams.remove(lRealHandle);
            return true;
        }
    }

    public boolean NET_DVR_ClientGetVideoEffect(int lRealHandle, NET_DVR_VIDEOEFFECT lpVideoEffect) {
        StandInStream s = stream(lRealHandle, false);
        if (s == null || lpVideoEffect == null) return fail(ERR_PARAM);
        // Only brightness is reported, and contrast, saturation and hue in the buffer are left as
        // they were. The real SDK fills all four.
        lpVideoEffect.iBrightValue = s.brightness;
        return true;
    }

    /** Brightness 0-10, kept per live view. */
    public boolean NET_DVR_ClientSetVideoEffect(int lRealHandle, NET_DVR_VIDEOEFFECT lpVideoEffect) {
        StandInStream s = stream(lRealHandle, false);
        if (s == null || lpVideoEffect == null || lpVideoEffect.iBrightValue < 0 || lpVideoEffect.iBrightValue > 10) {
            return fail(ERR_PARAM);
        }
        s.brightness = lpVideoEffect.iBrightValue;
        return true;
    }

    /** Commands 21 up, 22 down, 23 left, 24 right, 11 zoom in, 12 zoom out; dwStop 0 start, 1 stop; speed 1-7. */
    public boolean NET_DVR_PTZControlWithSpeed(int lRealHandle, int dwPTZCommand, int dwStop, int dwSpeed) {
        StandInStream s = stream(lRealHandle, false);
        if (s == null || !Arrays.asList(11, 12, 21, 22, 23, 24).contains(dwPTZCommand) || (dwStop != 0 && dwStop != 1)) {
            return fail(ERR_PARAM);
        }
        StandInDevice.Channel c = s.device.channel(s.channel);
        synchronized (c) {
            c.settle();
            c.moving = dwStop == 0 ? dwPTZCommand : 0;
            c.speed = Math.max(1, Math.min(7, dwSpeed));
        }
        return true;
    }

    /** Command 8 stores the position as preset 1-256, 39 goes to a stored preset. */
    public boolean NET_DVR_PTZPreset(int lRealHandle, int dwPTZPresetCmd, int dwPresetIndex) {
        StandInStream s = stream(lRealHandle, false);
        if (s == null || dwPresetIndex < 1 || dwPresetIndex > 256) return fail(ERR_PARAM);
        StandInDevice.Channel c = s.device.channel(s.channel);
        synchronized (c) {
            c.settle();
            if (dwPTZPresetCmd == 8) {
                c.presets.put(dwPresetIndex, new double[] {c.pan, c.tilt, c.zoom});
                return true;
            }
            double[] p = c.presets.get(dwPresetIndex);
            if (dwPTZPresetCmd != 39 || p == null) return fail(ERR_PARAM);
            c.moving = 0;
            c.pan = p[0];
            c.tilt = p[1];
            c.zoom = p[2];
            return true;
        }
    }

    // ---------------------------------------------------------------- recordings

    /** Every channel holds one recording per hour, the last 60 days up to now. */
    public int NET_DVR_FindFile_V30(int lUserID, NET_DVR_FILECOND pFindCond) {
        synchronized (LOCK) {
            StandInDevice d = logins.get(lUserID);
            if (d == null || pFindCond == null) return failInt(ERR_PARAM);
            if (!d.hasChannel(pFindCond.lChannel)) return failInt(ERR_CHANNEL);
            long from = seconds(pFindCond.struStartTime), to = seconds(pFindCond.struStopTime);
            if (from == Long.MIN_VALUE || to == Long.MIN_VALUE) return failInt(ERR_PARAM);
            finds.put(nextFind, new Find(lUserID, pFindCond.lChannel, recordings(from, to)));
            return nextFind++;
        }
    }

    /** 1000 found (lpFindData filled), 1001 none at all, 1003 no more, 1004 unknown handle. */
    public int NET_DVR_FindNextFile_V30(int lFindHandle, NET_DVR_FINDDATA_V30 lpFindData) {
        synchronized (LOCK) {
            Find f = finds.get(lFindHandle);
            if (f == null || lpFindData == null) {
                lastError = ERR_PARAM;
                return NET_DVR_FILE_EXCEPTION;
            }
            if (f.files.isEmpty()) return NET_DVR_FILE_NOFIND;
            if (f.next >= f.files.size()) return NET_DVR_NOMOREFILE;
            long[] r = f.files.get(f.next++);
            text(lpFindData.sFileName, fileName(f.channel, r[0]));
            fill(lpFindData.struStartTime, r[0]);
            fill(lpFindData.struStopTime, r[1]);
            return NET_DVR_FILE_SUCCESS;
        }
    }

    public boolean NET_DVR_FindClose_V30(int lFindHandle) {
        synchronized (LOCK) {
            return finds.remove(lFindHandle) != null || fail(ERR_PARAM);
        }
    }

    /** Plays a channel's recordings from the start to the end time (clipped to what is recorded). */
    public int NET_DVR_PlayBackByTime(int lUserID, int lChannel, NET_DVR_TIME lpStartTime, NET_DVR_TIME lpStopTime) {
        synchronized (LOCK) {
            StandInDevice d = logins.get(lUserID);
            if (d == null) return failInt(ERR_PARAM);
            if (!d.hasChannel(lChannel)) return failInt(ERR_CHANNEL);
            return playback(lUserID, d, lChannel, seconds(lpStartTime), seconds(lpStopTime));
        }
    }

    /** Plays one recording found by NET_DVR_FindNextFile_V30 (nothing is written to sSavedFileName). */
    public int NET_DVR_GetFileByName(int lUserID, String sDVRFileName, String sSavedFileName) {
        synchronized (LOCK) {
            StandInDevice d = logins.get(lUserID);
            Matcher m = sDVRFileName == null ? null : NAME.matcher(sDVRFileName.trim());
            if (d == null || m == null || !m.matches()) return failInt(ERR_PARAM);
            int channel = Integer.parseInt(m.group(1));
            if (!d.hasChannel(channel)) return failInt(ERR_CHANNEL);
            long start = LocalDateTime.parse(m.group(2), NAME_TIME).toEpochSecond(ZoneOffset.UTC);
            if (start % 3600 != 0) return failInt(ERR_PARAM);
            // Returns a playback handle that is fed like NET_DVR_PlayBackByTime. The real SDK
            // returns a download handle and writes the recording into sSavedFileName.
            return playback(lUserID, d, channel, start, start + 3600);
        }
    }

    private static int playback(int login, StandInDevice d, int channel, long from, long to) {
        if (from == Long.MIN_VALUE || to == Long.MIN_VALUE) return failInt(ERR_PARAM);
        long now = now();
        from = Math.max(from, firstRecording(now));
        to = Math.min(to, now);
        if (from >= to) return failInt(ERR_PARAM);
        StandInStream s = new StandInStream(nextStream++, login, d, channel, 2, 0, from, to);
        streams.put(s.handle, s);
        return s.handle;
    }

    public boolean NET_DVR_SetPlayDataCallBack(int lPlayHandle, PlaybackCallBack fPlayDataCallBack) {
        StandInStream s = stream(lPlayHandle, true);
        if (s == null) return fail(ERR_PARAM);
        s.playback = fPlayDataCallBack;
        return true;
    }

    /** NET_DVR_PLAYSTART starts sending, NET_DVR_PLAYPAUSE / NET_DVR_PLAYRESTART pause and go on. */
    public boolean NET_DVR_PlayBackControl_V40(int lPlayHandle, int dwControlCode, byte[] lpInBuffer, int dwInLen,
            byte[] lpOutBuffer) {
        synchronized (LOCK) {
            StandInStream s = stream(lPlayHandle, true);
            if (s == null) return fail(ERR_PARAM);
            switch (dwControlCode) {
                case NET_DVR_PLAYSTART:
                    if (!s.started) s.begin();
                    return true;
                case NET_DVR_PLAYPAUSE:
                    s.paused = true;
                    return true;
                case NET_DVR_PLAYRESTART:
                    s.paused = false;
                    return true;
                // Every other control code fails with error 17 here. The real SDK also accepts
                // codes such as fast, slow and position changes.
                default:
                    return fail(ERR_PARAM);
            }
        }
    }

    /** 0-100 of the played window; 100 once the end has been sent. */
    public int NET_DVR_GetPlayBackPos(int lPlayHandle) {
        StandInStream s = stream(lPlayHandle, true);
        return s == null ? failInt(ERR_PARAM) : s.playbackPos();
    }

    /** May be called from the playback's own callback. */
    public boolean NET_DVR_StopPlayBack(int lPlayHandle) {
        synchronized (LOCK) {
            StandInStream s = stream(lPlayHandle, true);
            if (s == null) return fail(ERR_PARAM);
            s.stopped = true;
            streams.remove(lPlayHandle);
            return true;
        }
    }

    // ---------------------------------------------------------------- talk

    /** One talk session per device, on talk channel 1; the device echoes what it is sent. */
    public int NET_DVR_StartVoiceCom_MR_V30(int lUserID, int dwVoiceChan, VoiceDataCallBack fVoiceDataCallBack) {
        synchronized (LOCK) {
            StandInDevice d = logins.get(lUserID);
            if (d == null) return failInt(ERR_PARAM);
            if (dwVoiceChan != 1) return failInt(ERR_CHANNEL);
            for (Voice v : voices.values()) {
                if (v.device == d) return failInt(ERR_TALK_BUSY);
            }
            voices.put(nextVoice, new Voice(lUserID, d, fVoiceDataCallBack));
            return nextVoice++;
        }
    }

    public boolean NET_DVR_VoiceComSendData(int lVoiceComHandle, byte[] pSendBuf, int dwBufSize) {
        Voice v;
        synchronized (LOCK) {
            v = voices.get(lVoiceComHandle);
        }
        if (v == null || pSendBuf == null || dwBufSize < 0 || dwBufSize > pSendBuf.length) return fail(ERR_PARAM);
        byte[] echo = Arrays.copyOf(pSendBuf, dwBufSize);
        callback(() -> {
            synchronized (LOCK) {
                if (voices.get(lVoiceComHandle) != v) return;
            }
            if (v.callBack != null) v.callBack.fVoiceDataCallBack(lVoiceComHandle, echo, echo.length, 1);
        });
        return true;
    }

    public boolean NET_DVR_StopVoiceCom(int lVoiceComHandle) {
        synchronized (LOCK) {
            return voices.remove(lVoiceComHandle) != null || fail(ERR_PARAM);
        }
    }

    public boolean NET_DVR_GetCurrentAudioCompress(int lUserID, NET_DVR_COMPRESSION_AUDIO lpCompressAudio) {
        StandInDevice d = device(lUserID);
        if (d == null || lpCompressAudio == null) return fail(ERR_PARAM);
        lpCompressAudio.byAudioEncType = (byte) d.audioEncType;
        return true;
    }

    // ---------------------------------------------------------------- alarms

    public boolean NET_DVR_SetDVRMessageCallBack_V30(AlarmCallBack_V30 fMessageCallBack) {
        alarmCallBack = fMessageCallBack;
        return true;
    }

    /** Arms a login; arming it again returns the same handle. */
    public int NET_DVR_SetupAlarmChan_V30(int lUserID) {
        synchronized (LOCK) {
            if (!logins.containsKey(lUserID)) return failInt(ERR_PARAM);
            for (Map.Entry<Integer, Integer> e : alarms.entrySet()) {
                if (e.getValue() == lUserID) return e.getKey();
            }
            alarms.put(nextAlarm, lUserID);
            return nextAlarm++;
        }
    }

    public boolean NET_DVR_CloseAlarmChan_V30(int lAlarmHandle) {
        synchronized (LOCK) {
            return alarms.remove(lAlarmHandle) != null || fail(ERR_PARAM);
        }
    }

    /**
     * Test hook: the stand-in device at address:port raises an alarm. Every armed login of it gets
     * command 0x4000 with NET_DVR_ALARMINFO_V30 (dwAlarmType = alarmType; channel 1-64 marks
     * byAlarmRelateChannel for type 0, byDiskNumber for types 1, 4, 5, nothing for 7 and 8, byChannel
     * otherwise) on the SDK callback thread. Returns how many logins are told.
     */
    public static int raiseStandInAlarm(String address, int port, int alarmType, int channel) {
        List<Integer> armed = new ArrayList<>();
        synchronized (LOCK) {
            for (int login : alarms.values()) {
                StandInDevice d = logins.get(login);
                if (d != null && d.address.equals(address) && d.port == port) armed.add(login);
            }
        }
        AlarmCallBack_V30 cb = alarmCallBack;
        if (cb == null) return 0;
        for (int ignored : armed) {
            NET_DVR_ALARMER alarmer = new NET_DVR_ALARMER();
            text(alarmer.sDeviceIP, address);
            NET_DVR_ALARMINFO_V30 info = new NET_DVR_ALARMINFO_V30();
            info.dwAlarmType = alarmType;
            byte[] marks = alarmType == 0 ? info.byAlarmRelateChannel
                : alarmType == 1 || alarmType == 4 || alarmType == 5 ? info.byDiskNumber
                : alarmType == 7 || alarmType == 8 ? null : info.byChannel;
            if (marks != null && channel >= 1 && channel <= marks.length) marks[channel - 1] = 1;
            callback(() -> cb.fMSGCallBack(COMM_ALARM_V30, alarmer, info));
        }
        return armed.size();
    }

    // ---------------------------------------------------------------- helpers

    private static boolean fail(int error) {
        lastError = error;
        return false;
    }

    private static int failInt(int error) {
        lastError = error;
        return -1;
    }

    private static StandInDevice device(int login) {
        synchronized (LOCK) {
            return logins.get(login);
        }
    }

    private static StandInStream stream(int handle, boolean playback) {
        synchronized (LOCK) {
            StandInStream s = streams.get(handle);
            return s != null && (s.stream == 2) == playback ? s : null;
        }
    }

    private static void callback(Runnable r) {
        synchronized (LOCK) {
            if (callbackThread == null) {
                callbackThread = Executors.newSingleThreadExecutor(r2 -> {
                    Thread t = new Thread(r2, "netsdk-stand-in-callbacks");
                    t.setDaemon(true);
                    return t;
                });
            }
            callbackThread.execute(() -> {
                try {
                    r.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            });
        }
    }

    private static void text(byte[] dst, String s) {
        Arrays.fill(dst, (byte) 0);
        byte[] b = s.getBytes();
        System.arraycopy(b, 0, dst, 0, Math.min(b.length, dst.length - 1));
    }

    /** Device clock: this machine's local time, as naive epoch seconds. */
    private static long now() {
        return LocalDateTime.now().toEpochSecond(ZoneOffset.UTC);
    }

    private static long firstRecording(long now) {
        return now - Math.floorMod(now, 3600) - KEEP_DAYS * DAY;
    }

    /** Recordings {start, stop} overlapping [from, to]: whole hours, the current one up to now. */
    private static List<long[]> recordings(long from, long to) {
        List<long[]> out = new ArrayList<>();
        long now = now();
        long hour = Math.max(firstRecording(now), from - Math.floorMod(from, 3600));
        for (; hour <= now && hour < to; hour += 3600) {
            long stop = Math.min(hour + 3600, now);
            if (stop > hour && stop > from) out.add(new long[] {hour, stop});
        }
        return out;
    }

    private static String fileName(int channel, long start) {
        return String.format("ch%02d_%s", channel, LocalDateTime.ofEpochSecond(start, 0, ZoneOffset.UTC).format(NAME_TIME));
    }

    /** Lenient (a day past the month's end rolls over); Long.MIN_VALUE when unusable. */
    private static long seconds(NET_DVR_TIME t) {
        if (t == null || t.dwYear < 1970 || t.dwYear > 2100 || t.dwMonth < 1 || t.dwMonth > 12) return Long.MIN_VALUE;
        return LocalDateTime.of(t.dwYear, t.dwMonth, 1, 0, 0).plusDays(t.dwDay - 1L).plusHours(t.dwHour)
            .plusMinutes(t.dwMinute).plusSeconds(t.dwSecond).toEpochSecond(ZoneOffset.UTC);
    }

    private static void fill(NET_DVR_TIME t, long s) {
        LocalDateTime d = LocalDateTime.ofEpochSecond(s, 0, ZoneOffset.UTC);
        t.dwYear = d.getYear();
        t.dwMonth = d.getMonthValue();
        t.dwDay = d.getDayOfMonth();
        t.dwHour = d.getHour();
        t.dwMinute = d.getMinute();
        t.dwSecond = d.getSecond();
    }
}
