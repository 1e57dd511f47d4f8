/*
 * Opens PlayViewActivity from the main menu's first row and drives its controls: channel picking
 * into four panes, focus and double tap, rotation, stop and back, capture, recording, sound,
 * two-way audio, PTZ, presets, brightness and bookmarks. Before each test a user is registered,
 * two devices are stored and external storage is mounted. Helpers send clicks, touches and picker
 * results to the real views, then wait with waitUntil for results that arrive later. Some helpers
 * read private fields by reflection, such as PlayerCluster's frame widths and a pane's
 * shutter-sound player. ptz opens a stream of its own on a device and reads the position from its
 * packets, so device state is checked apart from the screen.
 */
package com.Ixmetia.i7_MVS;

import static com.Ixmetia.i7_MVS.AppTestHelper.app;
import static com.Ixmetia.i7_MVS.AppTestHelper.info;
import static com.Ixmetia.i7_MVS.AppTestHelper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Ixmetia.i7_MVS.DBEngine.DBInfo.DeviceInfo;
import com.Ixmetia.i7_MVS.MainInterface.FunctionListActivity;
import com.Ixmetia.i7_MVS.RealPlay.PlayChanListActivity;
import com.Ixmetia.i7_MVS.RealPlay.PlaySurfaceView;
import com.Ixmetia.i7_MVS.RealPlay.PlayViewActivity;
import com.Ixmetia.i7_MVS.StreamSaver.StreamSaver;
import com.Ixmetia.i7_MVS.iVMSInfo.HKBookMarkInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.HKGroupItemInfo;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_CLIENTINFO;
import com.hikvision.netsdk.NET_DVR_VIDEOEFFECT;

import org.VelsaRix.Player.PlayerCluster;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** Live view (issue 8): main menu -> live view -> its controls, against the stand-in devices and players. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
    /**
     * dvr has four channels on port 8000 and nvr has six on 8001, and a is the live view under
     * test.
     */
    private DeviceInfo dvr, nvr;
    private PlayViewActivity a;

    @Before
    public void openLiveView() throws Exception {
        AppTestHelper.registerUser(false);
        dvr = AppTestHelper.addDevice("dvr", 8000, 4);
        nvr = AppTestHelper.addDevice("nvr", 8001, 6);
        // dvr is reread from index 0 of the in-memory device list, the list that play searches
        // with indexOf to find the picker group.
        dvr = info().m_devInfoList.get(0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers block stats for the external storage directory, so free-space checks in
        // capture and recording find room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
        FunctionListActivity menu = Robolectric.buildActivity(FunctionListActivity.class).setup().get();
        ListView list = menu.findViewById(R.id.functionListView);
        // getChildAt(0) can be used because setup() has already laid out the menu list.
        list.performItemClick(list.getChildAt(0), 0, 0);
        a = AppTestHelper.next(menu, PlayViewActivity.class);
        // Loads the progress dialog once: a stream's header is only taken while its pane is known within 400 ms.
        ProgressDialog.show(a, "", "").dismiss();
    }

    @After
    public void tearDown() {
        AppTestHelper.endDevices();
    }

    private PlaySurfaceView pane(int i) {
        // The activity's four PlaySurfaceViews, indexed 0 to 3 in screen order.
        return a.getPlayViewArray()[i];
    }

    private View inPane(int i, int id) {
        // A pane's "+" image and frame sit in the view two levels above it, so lookups by id go
        // through that ancestor.
        return ((View) pane(i).getParent().getParent()).findViewById(id);
    }

    private <T extends View> T view(int id) {
        return a.findViewById(id);
    }

    private void click(int id) {
        assertTrue(view(id).performClick());
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void toast(int id) throws Exception {
        String text = a.getString(id);
        // Waits until the text has been shown, then resets, so a later call with the same id waits
        // for a new toast.
        waitUntil("toast " + text, () -> ShadowToast.showedToast(text));
        ShadowToast.reset();
    }

    /** Opens the channel picker with the button, chooses (stream button of) a row and returns it to live view. */
    private void pick(View button, int group, int child, int streamButton) {
        assertTrue(button.performClick());
        // The request intent is kept so receiveResult can later hand the picker's result back as
        // the answer to it.
        Intent request = shadowOf(a).peekNextStartedActivityForResult().intent;
        PlayChanListActivity picker = AppTestHelper.next(a, PlayChanListActivity.class);
        ExpandableListView list = picker.findViewById(R.id.exlist_ChanList);
        // Two leading groups (bookmarks and the channel collection) come before one group per
        // device, so device groups start at index 2.
        assertEquals(2 + info().m_devInfoList.size(), list.getExpandableListAdapter().getGroupCount());
        list.expandGroup(group);
        idle();
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // Children are indexed among visible rows, so the first visible position is subtracted
        // from the flat index.
        View row = list.getChildAt(flat - list.getFirstVisiblePosition());
        if (streamButton != 0) {
            // The stream button is pressed before the row click, which then picks that stream; 0
            // presses none, as for a bookmark row.
            row.findViewById(streamButton).performClick();
        }
        list.performItemClick(row, flat, 0);
        assertTrue(picker.isFinishing());
        shadowOf(a).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Plays a device row in a pane through its "+" and waits for the player's frames of that width. */
    private void play(int i, DeviceInfo dev, int child, int streamButton, int width) throws Exception {
        // The group is 2 plus the device's list index, and the name is device, "-Camera", child +
        // 1; for example dvr child 0 gives "dvr-Camera1".
        pick(inPane(i, R.id.img_switch), 2 + info().m_devInfoList.indexOf(dev), child, streamButton);
        waitFrames(i, dev.chDeviceName + "-Camera" + (child + 1), width);
    }

    /** Frames of the pane's player have reached the display path of PlayerCluster (the size it paints). */
    private void waitFrames(int i, String name, int width) throws Exception {
        Field f = PlayerCluster.class.getDeclaredField("mVideoWidth");
        f.setAccessible(true);
        int[] widths = (int[]) f.get(app().getPlaySDKEngine());
        // Both the pane's channel name and the width painted for that pane must match. A stream
        // change on the same channel (704 main, 352 sub for nvr) is therefore seen too.
        waitUntil(name + " in pane " + (i + 1), () -> pane(i).getPlayChanName().equals(name) && widths[i] == width);
    }

    private void touch(View v, long t, int action) {
        // A single-pointer event at (10, 10) inside the view, with the down time equal to the
        // event time.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
    }

    private void tap(int i, boolean twice) {
        long t = SystemClock.uptimeMillis();
        touch(pane(i), t, MotionEvent.ACTION_DOWN);
        touch(pane(i), t + 10, MotionEvent.ACTION_UP);
        // Two down/up pairs 100 ms apart form a double tap. A single tap instead lets 400 ms of
        // looper time pass so it is handled alone.
        if (twice) {
            touch(pane(i), t + 100, MotionEvent.ACTION_DOWN);
            touch(pane(i), t + 110, MotionEvent.ACTION_UP);
        } else {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
    }

    private void rotate(String qualifier) {
        // onConfigurationChanged is called directly, so the same activity instance is checked in
        // the new orientation.
        RuntimeEnvironment.setQualifiers(qualifier);
        a.onConfigurationChanged(a.getResources().getConfiguration());
    }

    private int drawable(int id) {
        // getCreatedFromResId gives the resource the shown drawable came from, so icon state is
        // compared by resource id.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private int frameColor(int i) {
        // Reads the color of a pane's frame layer, which the tests expect to be red (0xFFFF0000)
        // on the focused pane and black otherwise.
        return ((ColorDrawable) pane(i).mPlayViewItemRedBGLayout.getBackground()).getColor();
    }

    /** Pan, tilt and zoom (tenths) of a device channel, read from the packets of a stream of our own. */
    private int[] ptz(DeviceInfo dev, int channel) throws Exception {
        NET_DVR_CLIENTINFO client = new NET_DVR_CLIENTINFO();
        client.lChannel = channel;
        byte[][] last = new byte[1][];
        // Opens a separate real-play stream on the device's existing login. Type-2 packets are
        // kept as copies, and any other type resets the holder, so the wait ends on a type-2
        // packet.
        int handle = HCNetSDK.getInstance().NET_DVR_RealPlay_V30(
                app().getNetSDKEngine().getLogedDevInfo(dev.lDeviceID).iLoginID, client,
                (h, type, data, size) -> last[0] = type == 2 ? data.clone() : null, true);
        waitUntil("a packet", () -> last[0] != null);
        HCNetSDK.getInstance().NET_DVR_StopRealPlay(handle);
        ByteBuffer b = ByteBuffer.wrap(last[0]).order(ByteOrder.LITTLE_ENDIAN);
        // Pan, tilt and zoom are little-endian shorts at byte offsets 24, 26 and 28 of that
        // packet.
        return new int[] {b.getShort(24), b.getShort(26), b.getShort(28)};
    }

    private void hold(int id, long millis) throws Exception {
        long t = SystemClock.uptimeMillis();
        touch(view(id), t, MotionEvent.ACTION_DOWN);
        // The press lasts millis of wall-clock time; after release, another 200 ms passes before
        // anything is read.
        Thread.sleep(millis);
        touch(view(id), t + 1, MotionEvent.ACTION_UP);
        idle();
        Thread.sleep(200);
    }

    private File[] files(String dir, String ext) {
        File[] found = new File(Environment.getExternalStorageDirectory(), dir).listFiles((d, n) -> n.endsWith(ext));
        // listFiles returns null for a missing directory, which becomes an empty array so counts
        // still compare.
        return found == null ? new File[0] : found;
    }

    @Test
    public void opensFourIdlePanesAndPlaysTheChannelPickedOnMainOrSubStream() throws Exception {
        for (int i = 0; i < 4; i++) {
            // Before any play, every pane is idle with its "+" shown, and only pane 0 has focus
            // and the red frame.
            assertFalse(pane(i).m_bPlayViewStatus);
            assertEquals(View.VISIBLE, inPane(i, R.id.add_img_frame).getVisibility());
            assertEquals(i == 0, pane(i).m_bGetFocus);
            assertEquals(i == 0 ? 0xFFFF0000 : 0xFF000000, frameColor(i));
        }

        // dvr's main stream paints 352 wide in pane 0, and the "+" is hidden once the pane plays.
        play(0, dvr, 0, R.id.mainStreamBtn, 352);
        assertEquals("dvr-Camera1", ((TextView) view(R.id.tex_ChanNameDisplay)).getText().toString());
        assertEquals(View.INVISIBLE, inPane(0, R.id.add_img_frame).getVisibility());

        // The picker lists bookmarks, the channel collection and one group per device.
        HKGroupItemInfo item = new HKGroupItemInfo();
        item.lDeviceID = nvr.lDeviceID;
        item.iChannelNo = 2;
        item.sDeviceName = "nvr";
        item.sChannelName = "Camera3";
        item.iStreamType = 0;
        // This item for nvr's third channel on stream type 0 puts it in the collection group 1.
        // Picking it with the sub-stream button still plays stream type 1.
        info().m_groupItemInfoList.add(item);
        pick(view(R.id.img_SwitchChannel), 1, 0, R.id.subStreamBtn);
        waitFrames(0, "nvr-Camera3", 352);
        assertEquals("nvr-Camera3", ((TextView) view(R.id.tex_ChanNameDisplay)).getText().toString());
        assertEquals(1, pane(0).m_iStreamType);

        // Sub stream of the same channel: half-size frames reach the pane.
        pick(view(R.id.img_SwitchChannel), 3, 2, R.id.mainStreamBtn);
        waitFrames(0, "nvr-Camera3", 704);
        pick(view(R.id.img_SwitchChannel), 3, 2, R.id.subStreamBtn);
        waitFrames(0, "nvr-Camera3", 352);

        // The same channel and stream again is refused.
        pick(view(R.id.img_SwitchChannel), 3, 2, R.id.subStreamBtn);
        // A refused restart leaves the pane playing.
        toast(R.string.restartplay_failed);
        assertTrue(pane(0).m_bPlayViewStatus);
    }

    @Test
    public void focusDoubleTapAndRotation() throws Exception {
        play(0, dvr, 0, R.id.mainStreamBtn, 352);
        // A single tap on idle pane 1 moves focus and the red frame there, and the name bar
        // empties because that pane shows nothing.
        tap(1, false);
        assertTrue(pane(1).m_bGetFocus);
        assertFalse(pane(0).m_bGetFocus);
        assertEquals(0xFFFF0000, frameColor(1));
        assertEquals("", ((TextView) view(R.id.tex_ChanNameDisplay)).getText().toString());
        tap(0, false);
        assertEquals("dvr-Camera1", ((TextView) view(R.id.tex_ChanNameDisplay)).getText().toString());

        View[] cells = new View[4];
        for (int i = 0; i < 4; i++) {
            // Each pane's cell is found under its layer. A double tap shows only the tapped pane's
            // cell, and a second double tap restores all four.
            cells[i] = a.findViewById(new int[] {R.id.first_item_layer, R.id.second_item_layer,
                    R.id.third_item_layer, R.id.fourth_item_layer}[i]).findViewById(R.id.one_item_frame);
        }
        tap(0, true);
        assertEquals(View.VISIBLE, cells[0].getVisibility());
        assertEquals(View.INVISIBLE, cells[1].getVisibility());
        tap(0, true);
        for (View cell : cells) {
            assertEquals(View.VISIBLE, cell.getVisibility());
        }

        rotate("+land");
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.GONE, view(R.id.tex_ChanNameDisplay_layout).getVisibility());
        // In landscape, each cell is half the display height, so the 2-by-2 grid fills the screen.
        assertEquals(a.getWindowManager().getDefaultDisplay().getHeight() / 2, cells[3].getLayoutParams().height);
        rotate("+port");
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(View.VISIBLE, view(R.id.tex_ChanNameDisplay_layout).getVisibility());
        // The stream keeps playing through both rotations.
        assertTrue(pane(0).m_bPlayViewStatus);
    }

    @Test
    public void stopEndsTheFocusedPaneAndBackEndsAll() throws Exception {
        play(0, dvr, 0, R.id.mainStreamBtn, 352);
        play(1, nvr, 0, R.id.mainStreamBtn, 704);
        play(2, dvr, 1, R.id.mainStreamBtn, 352);
        // Handles are saved before stopping. A false from StopRealPlay afterwards shows the app
        // already stopped that stream.
        int[] handles = {pane(0).m_iNetSDKPlayID, pane(1).m_iNetSDKPlayID, pane(2).m_iNetSDKPlayID};
        click(R.id.img_StopPlay);
        // Stop ends only the focused pane, the last one played (index 2), and leaves panes 0 and 1
        // playing.
        waitUntil("pane 3 stopped", () -> !pane(2).m_bPlayViewStatus);
        idle();
        assertEquals(View.VISIBLE, inPane(2, R.id.add_img_frame).getVisibility());
        assertEquals("", ((TextView) view(R.id.tex_ChanNameDisplay)).getText().toString());
        assertFalse(HCNetSDK.getInstance().NET_DVR_StopRealPlay(handles[2]));
        assertTrue(pane(0).m_bPlayViewStatus && pane(1).m_bPlayViewStatus);

        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Back shows a dialog with the stop message, and live view then finishes on its own, which
        // ends both remaining streams.
        assertEquals(a.getString(R.string.realpalystop_title), shadowOf(dialog).getMessage().toString());
        waitUntil("live view closed", () -> a.isFinishing());
        assertFalse(HCNetSDK.getInstance().NET_DVR_StopRealPlay(handles[0]));
        assertFalse(HCNetSDK.getInstance().NET_DVR_StopRealPlay(handles[1]));
    }

    @Test
    public void captureWritesThePlayersJpegUnderPicture() throws Exception {
        // A capture with no pane playing comes first, and the single-picture check below expects
        // it to write nothing.
        click(R.id.img_SnatShot);
        play(0, dvr, 0, R.id.mainStreamBtn, 352);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(R.id.img_SnatShot);
        toast(R.string.nosdcard_err);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        click(R.id.img_SnatShot);
        toast(R.string.capturepic_successfull);
        File[] pictures = files("Picture", ".jpeg");
        assertEquals(1, pictures.length);
        // Names start with MCU_, then the channel name, then the device name.
        assertTrue(pictures[0].getName().startsWith("MCU_Camera1_dvr_"));
        byte[] jpeg = Files.readAllBytes(pictures[0].toPath());
        // The file must start with the JPEG start marker FFD8 and end with the end marker FFD9.
        assertEquals(0xFFD8, ((jpeg[0] & 0xFF) << 8) | (jpeg[1] & 0xFF));
        assertEquals(0xFFD9, ((jpeg[jpeg.length - 2] & 0xFF) << 8) | (jpeg[jpeg.length - 1] & 0xFF));
    }

    @Test
    public void captureFailsWhenItsFileCannotBeMade() throws Exception {
        play(0, dvr, 0, R.id.mainStreamBtn, 352);
        // A plain file named Picture takes the directory's place, so the capture's file cannot be
        // made.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Picture").createNewFile());
        click(R.id.img_SnatShot);
        toast(R.string.capturepic_failed);
    }

    /** The pane's shutter-sound player, as the last capture left it. */
    private MediaPlayer shutter(int i) {
        try {
            Field f = PlaySurfaceView.class.getDeclaredField("m_omediaPlay");
            f.setAccessible(true);
            return (MediaPlayer) f.get(pane(i));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void eachCaptureReleasesTheShutterSoundBeforeIt() throws Exception {
        play(0, dvr, 0, R.id.mainStreamBtn, 352);
        click(R.id.img_SnatShot);
        toast(R.string.capturepic_successfull);
        waitUntil("shutter sound", () -> shutter(0) != null);
        MediaPlayer first = shutter(0);
        click(R.id.img_SnatShot);
        toast(R.string.capturepic_successfull);
        // Each capture makes a new shutter player. The previous one must be in the END state, so
        // it was released.
        waitUntil("the next shutter sound", () -> shutter(0) != first);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void leavingLiveViewGivesTheLockScreenBack() {
        KeyguardManager.KeyguardLock lock = a.getSystemService(KeyguardManager.class).newKeyguardLock("test");
        // Live view holds the keyguard off while shown, gives it back on pause, and takes it again
        // on resume.
        assertFalse(shadowOf(lock).isEnabled());
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
        assertTrue(shadowOf(lock).isEnabled());
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(a);
        assertFalse(shadowOf(lock).isEnabled());
    }

    /** Writes to /dev/full fail as on a full card. */
    @Test
    public void recordingOnAFullCardIsNotReportedSaved() {
        StreamSaver saver = new StreamSaver();
        // Opening /dev/full succeeds, so StartSave reports true with its 40-byte header, but later
        // writes fail and StopSave must return false.
        assertTrue(saver.StartSave("/dev/full", new byte[40], 40));
        assertFalse(saver.StopSave());
    }

    @Test
    public void recordingKeepsEachPanesOwnStreamHeader() throws Exception {
        play(0, dvr, 0, R.id.mainStreamBtn, 352);
        play(1, nvr, 0, R.id.mainStreamBtn, 704);
        // pane 1: packing 4, through StreamConvert; pane 2: packing 2, raw
        for (int i : new int[] {0, 1}) {
            // The tap moves focus to pane i, so the record button acts on that pane.
            tap(i, false);
            click(R.id.img_Record);
            assertTrue(view(R.id.img_Record).isSelected());
            // 300 ms of wall-clock time lets packets be written before recording stops.
            Thread.sleep(300);
            click(R.id.img_Record);
            assertFalse(pane(i).m_bRecordStartStatus);
        }
        assertOwnRecordings();
    }

    @Test
    public void backClosesTheRecordingOfEveryPane() throws Exception {
        play(0, dvr, 0, R.id.mainStreamBtn, 352);
        play(1, nvr, 0, R.id.mainStreamBtn, 704);
        for (int i : new int[] {0, 1}) {
            tap(i, false);
            click(R.id.img_Record);
        }
        // Both panes record when back is pressed. Closing live view must end and finish both
        // files.
        Thread.sleep(300);
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        waitUntil("live view closed", () -> a.isFinishing());
        idle();
        assertOwnRecordings();
    }

    /** One recording a device, each with its pane's own stream header (raw packing) and packets. */
    private void assertOwnRecordings() throws Exception {
        // One .mp4 and one .jpeg per device, paired by name.
        File[] videos = files("Record", ".mp4");
        assertEquals(2, videos.length);
        assertEquals(2, files("Record", ".jpeg").length);
        for (File video : videos) {
            ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(video.toPath())).order(ByteOrder.LITTLE_ENDIAN);
            boolean fromDvr = video.getName().contains("_dvr_");
            assertTrue(new File(video.getPath().replace(".mp4", ".jpeg")).exists());
            assertEquals(0x53564453, b.getInt(0));
            assertEquals(2, b.get(8));
            // The header has a fixed int at 0, packing 2 at byte 8, and the pane's frame width at
            // 12, so 352 for dvr and 704 for nvr show each file got its own pane's header.
            assertEquals(fromDvr ? 352 : 704, b.getInt(12));
            // At least three 32-byte packets follow the 40-byte header. Each packet starts with
            // its own fixed int and has packing 2 at offset 15.
            assertTrue(b.limit() >= 40 + 3 * 32);
            for (int at = 40; at < b.limit(); at += 32) {
                assertEquals(0x46564453, b.getInt(at));
                assertEquals(2, b.get(at + 15));
            }
        }
    }

    @Test
    public void soundGoesToTheFocusedPaneOnly() throws Exception {
        play(0, dvr, 0, R.id.mainStreamBtn, 352);
        play(1, dvr, 1, R.id.mainStreamBtn, 352);
        // The button acts on pane 1, focused by the last play.
        click(R.id.img_AudioSwtich);
        assertTrue(pane(1).m_bAudioStatus);
        tap(0, false);
        // Focus on pane 0 shows the off icon, since that pane has no sound yet.
        assertEquals(R.drawable.realplay_switchaudio_off_button, drawable(R.id.img_AudioSwtich));
        click(R.id.img_AudioSwtich);
        assertTrue(pane(0).m_bAudioStatus);
        // Turning sound on in pane 0 turns it off in pane 1, so at most one pane plays sound.
        assertFalse(pane(1).m_bAudioStatus);

        AtomicInteger written = new AtomicInteger();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> written.incrementAndGet();
        ShadowAudioTrack.addAudioDataListener(listener);
        waitUntil("sound", () -> written.get() > 0);
        // The icon follows orientation: the landscape variant in landscape, the normal one in
        // portrait.
        rotate("+land");
        assertEquals(R.drawable.realplay_switchaudio_landscape_on_button, drawable(R.id.img_AudioSwtich));
        rotate("+port");
        assertEquals(R.drawable.realplay_switchaudio_on_button, drawable(R.id.img_AudioSwtich));

        click(R.id.img_AudioSwtich);
        assertFalse(pane(0).m_bAudioStatus);
        assertEquals(R.drawable.realplay_switchaudio_off_button, drawable(R.id.img_AudioSwtich));
        Thread.sleep(200);
        // The first 200 ms lets writes already under way finish. The count is then cleared, and no
        // write may arrive in the next 300 ms.
        written.set(0);
        Thread.sleep(300);
        ShadowAudioTrack.removeAudioDataListener(listener);
        assertEquals(0, written.get());
    }

    @Test
    public void twoWayAudioTalksWithTheDeviceAndReportsABusyDevice() throws Exception {
        play(0, dvr, 0, R.id.mainStreamBtn, 352);
        click(R.id.img_intercom);
        idle();
        assertTrue(pane(0).mBoolInterComStatus);
        assertEquals(R.drawable.realplay_intercom_on_button, drawable(R.id.img_intercom));

        // What the microphone side sends comes back from the device, decoded (G.711, type 1) to the player side.
        ArrayList<Integer> heard = new ArrayList<>();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> heard.add(data.length);
        ShadowAudioTrack.addAudioDataListener(listener);
        // 160 bytes in, 320 out: each G.711 byte decodes to one 16-bit sample.
        assertTrue(app().getNetSDKEngine().voiceComSendData(new byte[160], 160));
        waitUntil("the echo", () -> heard.contains(320));
        ShadowAudioTrack.removeAudioDataListener(listener);

        click(R.id.img_intercom);
        idle();
        assertFalse(pane(0).mBoolInterComStatus);
        assertEquals(R.drawable.realplay_intercom_off_button, drawable(R.id.img_intercom));

        int login = app().getNetSDKEngine().getLogedDevInfo(dvr.lDeviceID).iLoginID;
        // A talk opened directly through the SDK on the same login occupies the device. The
        // button's attempt then shows the occupied toast and stays off.
        assertTrue(HCNetSDK.getInstance().NET_DVR_StartVoiceCom_MR_V30(login, 1, null) >= 0);
        click(R.id.img_intercom);
        idle();
        toast(R.string.two_way_audio_occupied);
        assertFalse(pane(0).mBoolInterComStatus);
    }

    @Test
    public void ptzMovesTheDeviceAtTheLocalSpeedAndStops() throws Exception {
        // The local PTZ speed is set before live view sends any command, so every move below uses
        // speed 7.
        info().m_oLocalCFGInfo.nSpeed = 7;
        play(0, dvr, 0, R.id.mainStreamBtn, 352);
        click(R.id.img_PTZCtl);
        assertEquals(View.VISIBLE, view(R.id.control_direction).getVisibility());
        int[] before = ptz(dvr, 1);
        int[][] moves = {{R.id.img_PTZ_Up, 1, 1}, {R.id.img_PTZ_Down, 1, -1}, {R.id.img_PTZ_Right, 0, 1},
            {R.id.img_PTZ_Left, 0, -1}, {R.id.img_ZoomIn, 2, 1}, {R.id.img_ZoomOut, 2, -1}};
        for (int[] move : moves) {
            hold(move[0], 600);
            int[] after = ptz(dvr, 1);
            // The change is wrapped into -1800..1799 tenths and signed by the expected direction.
            // For example, pan from 3590 to 10 gives floorMod(-3580 + 1800, 3600) - 1800 = 20.
            int moved = (Math.floorMod(after[move[1]] - before[move[1]] + 1800, 3600) - 1800) * move[2];
            // tenths a second at speed 1: pan 50, tilt 30, zoom 5; speed 7 for a quarter of the hold is beyond speed 1
            assertTrue("moved " + moved, moved > new int[] {50, 30, 5}[move[1]] * 7 * 0.25);
            // 200 ms after release, a new reading must equal the previous one, so the release
            // stopped the move.
            Thread.sleep(200);
            before = ptz(dvr, 1);
            assertEquals("stopped", after[move[1]], before[move[1]]);
        }
    }

    @Test
    public void presetsAreSetAndCalledInRange() throws Exception {
        play(0, dvr, 0, R.id.mainStreamBtn, 352);
        click(R.id.img_PTZCtl);
        click(R.id.img_PresetCtrl);
        EditText number = view(R.id.edt_PresetInput);
        // "", "0" and "257" are refused for both set and call, and 256 is accepted below, giving
        // the range 1..256.
        for (String bad : new String[] {"", "0", "257"}) {
            number.setText(bad);
            click(R.id.imgBtn_Preset_set);
            toast(R.string.presetno_illeagal);
            click(R.id.imgBtn_Preset_get);
            toast(R.string.presetno_illeagal);
        }
        number.setText("256");
        click(R.id.imgBtn_Preset_set);
        // A valid set closes the preset panel.
        assertEquals(View.GONE, view(R.id.preset).getVisibility());
        int[] stored = ptz(dvr, 1);
        hold(R.id.img_PTZ_Right, 300);
        // A 300 ms pan moves the device away. Calling preset 256 must return pan to the stored
        // value.
        assertTrue(ptz(dvr, 1)[0] != stored[0]);
        click(R.id.img_PresetCtrl);
        number.setText("256");
        click(R.id.imgBtn_Preset_get);
        assertEquals(stored[0], ptz(dvr, 1)[0]);
    }

    @Test
    public void brightnessBarShowsAndSetsTheDevicesValue() throws Exception {
        play(0, dvr, 0, R.id.mainStreamBtn, 352);
        NET_DVR_VIDEOEFFECT effect = new NET_DVR_VIDEOEFFECT();
        effect.iBrightValue = 3;
        assertTrue(HCNetSDK.getInstance().NET_DVR_ClientSetVideoEffect(pane(0).m_iNetSDKPlayID, effect));
        click(R.id.img_PTZCtl);
        click(R.id.img_BrightCtrl);
        SeekBar bar = view(R.id.sek_BrightSet);
        // Brightness 3 set through the SDK shows as progress 30, ten times the device value.
        assertEquals(30, bar.getProgress());

        idle();
        long t = SystemClock.uptimeMillis();
        // x sits at 80% of the track inside the padding. The resulting progress divided by 10 is
        // sent, which gives 8.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.8f;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, bar.getHeight() / 2f, 0));
        }
        HCNetSDK.getInstance().NET_DVR_ClientGetVideoEffect(pane(0).m_iNetSDKPlayID, effect);
        assertEquals(bar.getProgress() / 10, effect.iBrightValue);
        assertEquals(8, effect.iBrightValue);
    }

    private void saveBookmark(String name) {
        click(R.id.img_BookMark);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.bookmarkNameEdt)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void bookmarksAreSavedWithCheckedNamesAndReopenTheirPanes() throws Exception {
        play(0, dvr, 1, R.id.mainStreamBtn, 352);
        play(2, nvr, 2, R.id.subStreamBtn, 352);
        // A blank name counts as empty, "a/b" is illegal, and a second "home" already exists, each
        // with its own toast.
        saveBookmark(" ");
        toast(R.string.BM_NameIsNullErr);
        saveBookmark("a/b");
        toast(R.string.BM_NameIllegal);
        saveBookmark("home");
        toast(R.string.BM_AddSuccess);
        saveBookmark("home");
        toast(R.string.BM_Exist);
        ArrayList<HKBookMarkInfo> stored = new ArrayList<>();
        app().getDbEngine().getBookMarkInfoList(stored);
        assertEquals(1, stored.size());
        // The single stored bookmark holds two items, one per playing pane.
        assertEquals(2, stored.get(0).getBookMarkItemNum());
        assertEquals("home", info().mBookMarkInfoList.get(0).getBookMarkName());

        // Pads only the in-memory list to 32 entries so the next save hits the maximum. The
        // database still holds one bookmark.
        while (info().mBookMarkInfoList.size() < 32) {
            info().mBookMarkInfoList.add(new HKBookMarkInfo());
            info().mBookMarkInfoList.get(info().mBookMarkInfoList.size() - 1).setBookMarkName("b" + info().mBookMarkInfoList.size());
        }
        saveBookmark("more");
        toast(R.string.BM_Maxinum);

        click(R.id.img_StopPlay);
        waitUntil("pane 3 stopped", () -> !pane(2).m_bPlayViewStatus);
        tap(0, false);
        // After pane 3 stops, picking the bookmark (group 0, child 0, no stream button) from pane
        // 0 must reopen both saved panes, pane 3 on its sub stream.
        pick(view(R.id.img_SwitchChannel), 0, 0, 0);
        waitUntil("bookmark panes", () -> pane(0).m_bPlayViewStatus && pane(2).m_bPlayViewStatus);
        waitFrames(0, "dvr-Camera2", 352);
        waitFrames(2, "nvr-Camera3", 352);
        assertEquals(1, pane(2).m_iStreamType);
    }
}
