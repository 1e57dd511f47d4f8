/*
 * Drives remote playback through the app's real screens under Robolectric: the main menu opens the
 * playback manager, where a channel and a date and time window are chosen; a search opens the
 * recording list, and tapping a row opens the preview player. setUp registers a user and adds two
 * devices, dvr and nvr, before any screen is built. play and open store the list and preview
 * screens in fields so that later helpers and tearDown can reach them. Search, playback and sound
 * run asynchronously, so every check polls through waitUntil. Player state is read in two places:
 * the preview's time labels and bar, and player 1 of the app's shared player cluster.
 */
package com.Ixmetia.i7_MVS;

import static com.Ixmetia.i7_MVS.AppTestHelper.next;
import static com.Ixmetia.i7_MVS.AppTestHelper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Ixmetia.i7_MVS.DBEngine.DBInfo.DeviceInfo;
import com.Ixmetia.i7_MVS.MainInterface.FunctionListActivity;
import com.Ixmetia.i7_MVS.Playback.PlaybackFileListActivity;
import com.Ixmetia.i7_MVS.Playback.PlaybackManagerActivity;
import com.Ixmetia.i7_MVS.Playback.PlaybackPreviewActivity;

import org.VelsaRix.Player.PlayerCluster;
import org.VelsaRix.Player.TimeInfo;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

/** Remote playback: main menu -> channel and window -> recordings -> playing one. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private DeviceInfo dvr;
    private DeviceInfo nvr;
    private PlaybackPreviewActivity preview;
    /**
     * Set by play and then read by open, so open only works after a play() search.
     */
    private PlaybackFileListActivity files;

    @Before
    public void setUp() throws Exception {
        AppTestHelper.registerUser(false);
        // The channel list shows these devices as group 0 (dvr) and group 1 (nvr), and
        // chooseChannel uses those indexes.
        dvr = AppTestHelper.addDevice("dvr", 8000, 4);
        nvr = AppTestHelper.addDevice("nvr", 8001, 8);
    }

    @After
    public void tearDown() {
        // Back is sent to a preview that a test left open before the devices are ended.
        if (preview != null) {
            preview.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        AppTestHelper.endDevices();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Only the latest toast is compared, so a toast replaced by a newer one before a poll never
     * matches.
     */
    private static void waitToast(int id) throws InterruptedException {
        String want = AppTestHelper.app().getString(id);
        waitUntil(want, () -> want.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Parses H:MM:SS and ignores surrounding spaces. For example, " 01:02:03" gives 3600 + 120 + 3
     * = 3723. Text without two colons throws.
     */
    private static int secs(String hms) {
        String[] p = hms.trim().split(":");
        return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + Integer.parseInt(p[2]);
    }

    /**
     * A negative day count moves forward, as the no-recordings search does. Seconds and
     * milliseconds keep the current clock's values.
     */
    private static Calendar daysAgo(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c;
    }

    private PlaybackManagerActivity manager() {
        // A fresh menu is built each time, and tapping its row 1 starts the playback manager that
        // next hands back.
        FunctionListActivity menu = Robolectric.buildActivity(FunctionListActivity.class).setup().get();
        ListView items = menu.findViewById(R.id.functionListView);
        items.performItemClick(null, 1, 1);
        return next(menu, PlaybackManagerActivity.class);
    }

    private static void chooseChannel(PlaybackManagerActivity m, int device, int channel) {
        m.findViewById(R.id.selectDevBtn).performClick();
        ExpandableListView list = m.findViewById(R.id.exlist_ChanList);
        // The group must be expanded before its child has a flat position. For example, with group
        // 0 expanded first, device 0 channel 1 sits at flat position 2.
        list.expandGroup(device);
        list.performItemClick(null,
                list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(device, channel)), 0);
    }

    /** Sets one end of the window through its date and time pickers. */
    private static void pick(PlaybackManagerActivity m, int dateBtn, int timeBtn, Calendar c) {
        m.findViewById(dateBtn).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pending main-looper work from the date dialog runs before the time picker is opened and
        // read back as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        m.findViewById(timeBtn).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void window(PlaybackManagerActivity m, Calendar begin, Calendar end) {
        // The begin end is set before the end end, and each end takes a date and then a time.
        pick(m, R.id.beginDateBtn, R.id.beginTimeBtn, begin);
        pick(m, R.id.endDateBtn, R.id.endTimeBtn, end);
    }

    private static PlaybackFileListActivity search(PlaybackManagerActivity m) {
        m.findViewById(R.id.searchFileBtn).performClick();
        return next(m, PlaybackFileListActivity.class);
    }

    /** Searches dvr Camera1 two days ago 10:30-13:00 and opens the newest recording (12:00-13:00). */
    private PlaybackPreviewActivity play() throws Exception {
        PlaybackManagerActivity m = manager();
        chooseChannel(m, 0, 0);
        window(m, daysAgo(2, 10, 30), daysAgo(2, 13, 0));
        files = search(m);
        ListView list = files.findViewById(R.id.remotefilelist);
        // The window 10:30-13:00 yields three hourly rows (10, 11 and 12 o'clock), and row 0 is
        // the newest, 12:00.
        waitUntil("recordings", () -> list.getAdapter().getCount() == 3);
        return open(0);
    }

    /** Taps a row of the recordings found and waits until it plays. */
    private PlaybackPreviewActivity open(int row) throws Exception {
        ((ListView) files.findViewById(R.id.remotefilelist)).performItemClick(null, row, 0);
        PlaybackPreviewActivity p = next(files, PlaybackPreviewActivity.class);
        // Stored so tearDown can close it. played > 0 means the begin-time label has moved off
        // 00:00:00.
        preview = p;
        waitUntil("playing", () -> played(p) > 0);
        return p;
    }

    private static int played(PlaybackPreviewActivity p) {
        // Elapsed seconds shown by the begin-time label. It reads 0 both before the first frame
        // and after the end resets it.
        return secs(text(p.findViewById(R.id.playbackBeginTimeTxt)));
    }

    /** Time of the player's last frame (all 0 before the first one). */
    private static TimeInfo osd() {
        TimeInfo t = new TimeInfo();
        // Reads player index 1 of the app's player cluster, the index the preview tests pass to
        // setPlayviewTag.
        AppTestHelper.app().getPlaySDKEngine().getPlayTime(1, t);
        return t;
    }

    /** Seconds of the player's last frame past the whole hour. */
    private static int osdSecs() {
        // The hour is dropped because recordings start on the hour. For example, 12:20:05 gives 20
        // * 60 + 5 = 1205.
        TimeInfo t = osd();
        return t.nMin * 60 + t.nSec;
    }

    private static void idle(long millis) throws InterruptedException {
        // Real wall time passes while waitUntil keeps polling, so background playback keeps
        // running during the wait.
        long end = System.currentTimeMillis() + millis;
        waitUntil("time", () -> System.currentTimeMillis() >= end);
    }

    @Test
    public void choosesChannelAndWindowRemembersTheChannelAndRefusesBadWindows() throws Exception {
        PlaybackManagerActivity m = manager();
        // With no channel chosen, the search is refused with a toast.
        m.findViewById(R.id.searchFileBtn).performClick();
        waitToast(R.string.PB_ChannelSelect);

        chooseChannel(m, 0, 1);
        assertEquals("Camera2", text(m.findViewById(R.id.selectDevBtn)).trim());
        assertEquals("dvr", text(m.findViewById(R.id.deviceName)).trim());
        Calendar end = daysAgo(3, 9, 5);
        // Begin equal to end is refused with the time-limit toast.
        window(m, end, end);
        // Date buttons show the ISO date (%tF) after three spaces.
        assertEquals(String.format("   %tF", end), text(m.findViewById(R.id.beginDateBtn)));
        assertEquals("   09:05", text(m.findViewById(R.id.endTimeBtn)));
        m.findViewById(R.id.searchFileBtn).performClick();
        waitToast(R.string.PB_TimeLimit);

        // A begin 35 days back is refused for its length and starts no activity. A begin 33 days
        // back is accepted.
        pick(m, R.id.beginDateBtn, R.id.beginTimeBtn, daysAgo(35, 9, 0));
        m.findViewById(R.id.searchFileBtn).performClick();
        waitToast(R.string.PB_TimeLength);
        assertNull(shadowOf(m).getNextStartedActivity());
        pick(m, R.id.beginDateBtn, R.id.beginTimeBtn, daysAgo(33, 9, 0));
        search(m);

        m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(m.isFinishing());
        // A new manager shows the channel chosen on the finished one, and its search passes that
        // device ID and channel index 1.
        PlaybackManagerActivity again = manager();
        assertEquals("Camera2", text(again.findViewById(R.id.selectDevBtn)).trim());
        assertEquals("dvr", text(again.findViewById(R.id.deviceName)).trim());
        Intent searched = search(again).getIntent();
        assertEquals(dvr.lDeviceID, searched.getLongExtra("DeviceID", 0));
        assertEquals(1, searched.getIntExtra("ChannelNo", -1));
    }

    @Test
    public void searchListsRecordingsNewestFirstOrTellsWhyNot() throws Exception {
        PlaybackManagerActivity m = manager();
        chooseChannel(m, 0, 0);
        Calendar day = daysAgo(2, 10, 30);
        window(m, day, daysAgo(2, 13, 0));
        PlaybackFileListActivity files = search(m);
        ListView list = files.findViewById(R.id.remotefilelist);
        // The finish toast comes only after loading, so the count below is final.
        waitToast(R.string.PB_LoadRecordFinish);
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows run newest first, with the date as yyyyMMdd: i = 0 gives _12:00:00.mp4 and i =
            // 2 gives _10:00:00.mp4.
            assertEquals(String.format("%tY%<tm%<td_%d:00:00.mp4", day, 12 - i),
                    text(row.findViewById(R.id.remoteFileName)));
            assertEquals("FileLen: 01:00:00", text(row.findViewById(R.id.remoteFileTimeLength)));
            assertEquals("dvr", text(row.findViewById(R.id.remoteFileDevName)));
            assertEquals("Camera1", text(row.findViewById(R.id.remoteFileChanName)));
        }

        // daysAgo(-1) is tomorrow, a window with no recordings.
        window(m, daysAgo(-1, 10, 0), daysAgo(-1, 11, 0));
        search(m);
        waitToast(R.string.PB_NoRecordFile);

        // The nvr entry's password is changed in place, and the search on group 1 then gets the
        // login-error toast.
        nvr.chDeviceLoginPwd = "wrong";
        PlaybackManagerActivity refused = manager();
        chooseChannel(refused, 1, 0);
        search(refused);
        waitToast(R.string.PB_LoginDevError);
    }

    @Test
    public void ipChannelsMapToDeviceChannelsAndAFailedSearchIsTold() throws Exception {
        PlaybackManagerActivity m = manager();
        chooseChannel(m, 1, 2);
        window(m, daysAgo(2, 10, 30), daysAgo(2, 13, 0));
        PlaybackFileListActivity files = search(m);
        ListView list = files.findViewById(R.id.remotefilelist);
        waitUntil("recordings", () -> list.getAdapter().getCount() == 3);
        list.performItemClick(null, 0, 0);
        // nvr channel index 2 reaches the player as ChannelNo 33, whereas the dvr's index 1 stays
        // 1.
        assertEquals(33, shadowOf(files).getNextStartedActivity().getIntExtra("ChannelNo", -1));

        chooseChannel(m, 1, 7);
        search(m);
        // nvr index 7 gives a load-error toast rather than an empty list.
        waitToast(R.string.PB_LoadRecordFileError);
    }

    @Test
    public void playsToTheEndWithPauseResumeAndReplay() throws Exception {
        PlaybackPreviewActivity p = play();
        SeekBar bar = p.findViewById(R.id.PlaybackTimeSeekBar);
        p.findViewById(R.id.playbackPlayBtn).performClick();
        // Frame time of the paused player, compared with the labels below.
        int paused = osdSecs();
        waitUntil("time of the paused frame", () -> played(p) == paused);
        // The end label shows the time remaining in the hour. For example, paused at 1200 s, it
        // reads 00:40:00 (2400 s).
        assertEquals(3600 - paused, secs(text(p.findViewById(R.id.PlaybackEndTimeTxt))));
        // The bar spans 0-10000 over one hour, so a pause at 1200 s leaves progress near 3333.
        assertEquals(paused / 3600.0, bar.getProgress() / 10000.0, 0.001);
        idle(600);
        // The frame time must not move during 600 ms of pause.
        assertEquals(paused, osdSecs());

        p.findViewById(R.id.playbackPlayBtn).performClick();
        waitUntil("resumed", () -> played(p) > paused + 60);
        waitUntil("half", () -> played(p) > 1800);
        // At the end, both the label and the bar return to 0.
        waitUntil("end", () -> played(p) == 0);
        assertEquals(0, bar.getProgress());
        p.findViewById(R.id.playbackPlayBtn).performClick();
        // Pressing play again restarts the same 12 o'clock recording.
        waitUntil("replay", () -> played(p) > 0 && osd().nHour == 12);
    }

    @Test
    public void draggingTheBarRestartsFromTheChosenTimeAndAtTheEndFinishes() throws Exception {
        PlaybackPreviewActivity p = play();
        waitUntil("a while", () -> played(p) >= 1200);
        SeekBar bar = p.findViewById(R.id.PlaybackTimeSeekBar);
        drag(bar, 0.1f);
        // Progress back to seconds. For example, a drag to 0.1 gives about 1000, so 1000 * 3600 /
        // 10000 = 360 s, which is under the 1200 s already played.
        int chosen = bar.getProgress() * 3600 / 10000;
        assertTrue(chosen < 1200);
        // Both the label and the player's frame time must jump back into the range from chosen to
        // 1200.
        waitUntil("restarted", () -> played(p) >= chosen && played(p) < 1200
                && osdSecs() >= chosen && osdSecs() < 1200);

        drag(bar, 1f);
        // Dragging to the far end finishes playback and resets the label and the bar.
        waitUntil("finished", () -> played(p) == 0 && bar.getProgress() == 0);
    }

    @Test
    public void aRecordingOpenedAfterALaterOneShowsItsOwnTimeSeekAndEnd() throws Exception {
        PlaybackPreviewActivity later = play();
        waitUntil("a while", () -> played(later) >= 600);
        later.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Row 1 is the 11:00 recording, opened after the 12:00 one was left with Back.
        PlaybackPreviewActivity p = open(1);
        SeekBar bar = p.findViewById(R.id.PlaybackTimeSeekBar);
        // The elapsed label plus the remaining label must add up to the hour, 3600, for this
        // recording, not for the one played before.
        waitUntil("its own time", () -> played(p) >= 1200 && osd().nHour == 11 && bar.getProgress() > 0
                && played(p) + secs(text(p.findViewById(R.id.PlaybackEndTimeTxt))) == 3600);
        drag(bar, 0.1f);
        int chosen = bar.getProgress() * 3600 / 10000;
        waitUntil("sought", () -> played(p) >= chosen && played(p) < 1200 && osd().nHour == 11);
        waitUntil("end", () -> played(p) == 0 && bar.getProgress() == 0);
        p.findViewById(R.id.playbackPlayBtn).performClick();
        // Replay restarts the 11 o'clock recording, not the one opened first.
        waitUntil("replay", () -> played(p) > 0 && osd().nHour == 11);
    }

    @Test
    public void framesPastTheEndFinishAndTheNextPlayShowsItsProgress() throws Exception {
        PlaybackPreviewActivity p = play();
        SeekBar bar = p.findViewById(R.id.PlaybackTimeSeekBar);
        // the device sends a second of frames stamped just past the end asked for (13:00:00)
        Calendar past = daysAgo(2, 13, 0);
        past.set(Calendar.SECOND, 1);
        // The same packet is fed 25 times straight into the preview's data callback, as if the
        // device had sent it.
        byte[] frame = packet(past);
        for (int i = 0; i < 25; i++) {
            p.fPlayDataCallBack(0, 2, frame, frame.length);
        }
        // Frames stamped past the window's end finish playback just as reaching the end does.
        waitUntil("finished", () -> played(p) == 0 && bar.getProgress() == 0);
        p.findViewById(R.id.playbackPlayBtn).performClick();
        waitUntil("progress of the next play", () -> played(p) > 0);
    }

    /** A packet of the stand-in stream stamped with that time. */
    private static byte[] packet(Calendar t) {
        // The buffer is little-endian and 32 bytes, all zero at first. Bytes 0-14 hold the 4-byte
        // tag, an int 0, the year as a short, then the month (Calendar's 0-based month plus 1),
        // day, hour, minute and second. The int 12 is then written at absolute offset 16, leaving
        // byte 15 and bytes 20-31 zero.
        ByteBuffer b = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
        b.put("SDVF".getBytes()).putInt(0).putShort((short) t.get(Calendar.YEAR))
                .put((byte) (t.get(Calendar.MONTH) + 1)).put((byte) t.get(Calendar.DATE))
                .put((byte) t.get(Calendar.HOUR_OF_DAY)).put((byte) t.get(Calendar.MINUTE))
                .put((byte) t.get(Calendar.SECOND));
        return b.putInt(16, 12).array();
    }

    @Test
    public void closingAnotherPlayerKeepsThisOneDrawn() throws Exception {
        PlaybackPreviewActivity p = play();
        AtomicInteger drawn = new AtomicInteger();
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565));
        // lockCanvas counts each call and returns a 1x1 canvas, and every other method returns
        // null.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] {SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("lockCanvas") && drawn.incrementAndGet() > 0 ? canvas : null);
        PlayerCluster players = AppTestHelper.app().getPlaySDKEngine();
        // Player 1 draws into a view that returns this holder, so each frame it locks is counted.
        players.setPlayviewTag(new SurfaceView(p) {
            @Override
            public SurfaceHolder getHolder() {
                return holder;
            }
        }, 1);
        // as the local recording screen closes its player when it stops
        players.closePlayer(2);
        // After a 300 ms settle, the count must still grow by more than 2, so player 1 keeps
        // drawing after player 2 closes.
        idle(300);
        int before = drawn.get();
        waitUntil("frames drawn", () -> drawn.get() > before + 2);
    }

    private static void drag(SeekBar bar, float where) {
        // x is a fraction along the track inside the padding: 0 is the track's left end and 1 its
        // right. Down, move and up at that point act as one tap on the bar.
        float x = bar.getPaddingLeft() + where * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void soundGoesOnAndOffOnlyWhilePlaying() throws Exception {
        AtomicInteger written = new AtomicInteger();
        ShadowAudioTrack.OnAudioDataWrittenListener count = (track, data, format) -> written.addAndGet(data.length);
        ShadowAudioTrack.addAudioDataListener(count);
        try {
            PlaybackPreviewActivity p = play();
            idle(300);
            // Sound starts off, so 300 ms of playing writes nothing.
            assertEquals(0, written.get());
            p.findViewById(R.id.playbackSoundBtn).performClick();
            waitUntil("sound", () -> written.get() > 0);
            p.findViewById(R.id.playbackSoundBtn).performClick();
            // 200 ms lets writes already under way finish, and the next 300 ms must then add
            // nothing.
            idle(200);
            int off = written.get();
            idle(300);
            assertEquals(off, written.get());

            // Sound turned on while paused writes nothing after resuming.
            p.findViewById(R.id.playbackPlayBtn).performClick();
            p.findViewById(R.id.playbackSoundBtn).performClick();
            p.findViewById(R.id.playbackPlayBtn).performClick();
            idle(300);
            assertEquals(off, written.get());
        } finally {
            ShadowAudioTrack.removeAudioDataListener(count);
        }
    }

    @Test
    public void soundPlaysOnlyTheDecodedBytesOfADecodersBuffer() throws Exception {
        AtomicInteger longest = new AtomicInteger();
        ShadowAudioTrack.OnAudioDataWrittenListener measure =
                (track, data, format) -> longest.accumulateAndGet(data.length, Math::max);
        ShadowAudioTrack.addAudioDataListener(measure);
        try {
            play().findViewById(R.id.playbackSoundBtn).performClick();
            waitUntil("sound", () -> longest.get() > 0);
            // a decoder hands over its whole buffer and the length of the samples decoded into it
            AppTestHelper.app().getPlaySDKEngine().onDecodeData(0, new byte[4096], 640, 8000, 1, 16);
            // Only the 640 decoded bytes of the 4096-byte buffer reach the AudioTrack, and no
            // earlier write was longer.
            assertEquals(640, longest.get());
        } finally {
            ShadowAudioTrack.removeAudioDataListener(measure);
        }
    }

    @Test
    public void capturesWhilePlayingIntoThePictureFolder() throws Exception {
        File sd = Environment.getExternalStorageDirectory();
        File dir = new File(sd, "Picture");
        PlaybackPreviewActivity p = play();
        // With storage removed, capture answers with the link-error toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        p.findViewById(R.id.playbackCaptureBtn).performClick();
        waitToast(R.string.PB_SDCardLinkErr);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 100 available blocks on the storage path is reported as full, and 1000 is enough.
        ShadowStatFs.registerStats(sd, 100, 100, 100);
        p.findViewById(R.id.playbackCaptureBtn).performClick();
        waitToast(R.string.PB_SDCardFullErr);
        ShadowStatFs.registerStats(sd, 1000, 1000, 1000);

        p.findViewById(R.id.playbackPlayBtn).performClick();
        p.findViewById(R.id.playbackCaptureBtn).performClick();
        // Capture while paused writes nothing, so the folder is not even created.
        assertFalse(dir.exists());
        p.findViewById(R.id.playbackPlayBtn).performClick();
        p.findViewById(R.id.playbackCaptureBtn).performClick();
        waitToast(R.string.PB_CapturePicSuccess);
        File[] pics = dir.listFiles();
        assertEquals(1, pics.length);
        // The name is the channel, the device, the date, then 12 (the recording's hour) and seven
        // more digits, ending in .jpeg.
        assertTrue(pics[0].getName(), pics[0].getName().matches(
                String.format("Record_Camera1_dvr_%tY%<tm%<td12\\d{7}\\.jpeg", daysAgo(2, 12, 0))));
        byte[] jpeg = Files.readAllBytes(pics[0].toPath());
        // A JPEG file starts with the SOI marker FF D8.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }
}
