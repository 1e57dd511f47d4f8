/*
 * Robolectric tests for the screens that list, view and delete stored pictures and recordings, and
 * that play recordings back. Each test first writes files into the Picture and Record folders of
 * external storage with picture() and recording(). It then walks from the start screen through the
 * menu to the image tabs with openImages() and drives the screens with clicks, synthetic touches
 * and dialog buttons. Checks read the viewer's private bitmap and rectangle by reflection, and
 * read player 1's time from the play engine. openImages() sets the pics and videos fields, so it
 * must run before openPicture() or openRecording().
 */
package com.Ixmetia.i7_MVS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Ixmetia.i7_MVS.ImageManage.ImageTabActivity;
import com.Ixmetia.i7_MVS.ImageManage.LocalPlayActivity;
import com.Ixmetia.i7_MVS.ImageManage.PicDisActivity;
import com.Ixmetia.i7_MVS.ImageManage.PicListActivity;
import com.Ixmetia.i7_MVS.ImageManage.VideoListActivity;
import com.Ixmetia.i7_MVS.ImageManage.VideoPlayActivity;
import com.Ixmetia.i7_MVS.MainInterface.FunctionListActivity;
import com.Ixmetia.i7_MVS.MainInterface.StartActivity;

import org.VelsaRix.Player.TimeInfo;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

/** Issue 10: local pictures and recordings (ImageManage). */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest {
    /**
     * Packets per recording that recording(name) writes; the last one shows second FRAMES - 1 =
     * 24, which lastFrameShown() waits for.
     */
    private static final int FRAMES = 25;
    /**
     * Set by openImages(); openPicture() expects the viewer to be started from this activity, and
     * openRecording() expects the player to be started from videos.
     */
    private PicListActivity pics;
    private VideoListActivity videos;

    @Before
    public void setUp() {
        // Each test starts with external storage mounted, because the screens read their files
        // from it; one test unmounts it partway through.
        AppTestHelper.registerUser(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ImageTabActivity.mCurrentTab = "Pic"; // static: it outlives the screens of earlier tests
    }

    @After
    public void tearDown() {
        // Runs after every test, including one that failed, so devices started by a test do not
        // carry over to the next.
        AppTestHelper.endDevices();
    }

    @Test
    public void picturesTabListsPicturesNewestFirst() throws Exception {
        ListView list = openPictures();
        // Rows are ordered by the time in the file name, not by modification time. For example,
        // Camera02's "…20240103100000456" shows as the first 16 digits, "2024010310000045". The
        // Record_ capture was modified most recently but is listed last.
        assertRow(list, 0, "2024010310000045.jpeg", "Camera02", "nvr");
        assertRow(list, 1, "2024010210000012.jpeg", "Camera01", "dvr");
        assertRow(list, 2, "2023010108000078.jpeg", "Camera03", "nvr");
        // The empty-list toast must not appear once the pictures have loaded.
        assertFalse(string(R.string.Pic_noExist).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void openedPictureFillsTheWidthZoomsPansAndFlings() throws Exception {
        ListView list = openPictures();
        PicDisActivity viewer = openPicture(list, 1);
        int width = AppTestHelper.info().m_iScreenWidth;
        // Row 1 is Camera01's 640×480 file, which is only the third newest file on disk.
        assertEquals(640, shown(viewer).getWidth()); // the picture of row 1, not the 2nd newest file
        // Before any zoom, the picture is stretched to the screen width.
        assertEquals(width, rect(viewer).width(), 0.01);

        viewer.findViewById(R.id.img_ImgMagnif).performClick();
        assertEquals(640, rect(viewer).width(), 0.01); // its own size
        float left = rect(viewer).left;
        // The events are DOWN at 200, MOVE at 170 and UP at 140. The left edge moves by 30, the
        // DOWN-to-MOVE distance, so the last 30 px to the UP are not applied.
        swipe(viewer, 200, 140); // pans; the fling is swallowed while the picture overhangs
        assertEquals(left - 30, rect(viewer).left, 0.01);
        assertEquals(640, shown(viewer).getWidth());
        // Zooming out puts the picture back at the left edge and at the full screen width.
        viewer.findViewById(R.id.img_ImgMignif).performClick();
        assertEquals(0, rect(viewer).left, 0.01);
        assertEquals(width, rect(viewer).width(), 0.01);

        // A leftward fling moves to the next row, Camera03's 400 px picture.
        swipe(viewer, 250, 100);
        assertEquals(400, shown(viewer).getWidth());
        // There is no row after row 2, so the viewer stays put and shows a toast.
        swipe(viewer, 250, 100);
        assertEquals(string(R.string.lastPic), toast());
        // Two rightward flings go back to row 1, then to row 0, Camera02's 480 px picture.
        swipe(viewer, 100, 250);
        swipe(viewer, 100, 250);
        assertEquals(480, shown(viewer).getWidth());
        swipe(viewer, 100, 250);
        assertEquals(string(R.string.firstPic), toast());
    }

    @Test
    public void deletesPicturesFromTheListAndTheViewer() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Picture");
        ListView list = openPictures();
        // Long-pressing row 1 removes Camera01's file once the dialog is confirmed.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
        clickOk();
        assertFalse(new File(dir, "MCU_Camera01_dvr_20240102100000123.jpeg").exists());
        assertEquals(3 - 1, dir.list().length);
        assertEquals(2, list.getAdapter().getCount());
        // Camera03 moves up from row 2 into the freed row.
        assertRow(list, 1, "2023010108000078.jpeg", "Camera03", "nvr");

        PicDisActivity viewer = openPicture(list, 1);
        assertEquals(400, shown(viewer).getWidth());
        // Deleting from the viewer then shows a remaining picture, so the viewer does not close.
        viewer.findViewById(R.id.img_ImgDelet).performClick();
        clickOk();
        assertFalse(new File(dir, "Record_Camera03_nvr_20230101080000789.jpeg").exists());
        assertEquals(480, shown(viewer).getWidth()); // the neighbour
        viewer.findViewById(R.id.img_ImgDelet).performClick();
        clickOk();
        assertEquals(0, dir.list().length);
        assertFalse(viewer.findViewById(R.id.img_ImgDelet).isEnabled()); // the empty picture
        assertEquals(string(R.string.Pic_noExist), toast());
    }

    @Test
    public void videosTabListsRecordingsNewestFirst() throws Exception {
        ListView list = openVideos();
        // Recording names keep 15 time digits. For example, "…20240103100004567" becomes
        // "202401031000045".
        assertRow(list, 0, "202401031000045.mp4", "Camera02", "nvr");
        assertRow(list, 1, "202401021000001.mp4", "Camera01", "dvr");
        // the .jpeg made small (80 px on a 320 px screen), not the 120 px "capture failed" picture
        assertEquals(80, ((ImageView) row(list, 1).findViewById(R.id.img_ImgItem)).getBackground()
                .getIntrinsicWidth());
    }

    @Test
    public void playsARecordingPausesResumesAndRestarts() throws Exception {
        VideoPlayActivity player = openRecording(openVideos(), 1);
        ImageView ctrl = (ImageView) player.findViewById(R.id.img_RecordPlayCtrl);
        ImageView delete = (ImageView) player.findViewById(R.id.img_RecordDelete);
        // shownSecond() returns -1 until player 1 reports a time.
        AppTestHelper.waitUntil("first frame", () -> shownSecond() >= 0);
        // Delete is disabled while the recording plays.
        assertFalse(delete.isEnabled());
        ctrl.performClick(); // pause
        // While paused, the shown second must not change over 300 ms.
        int paused = shownSecond();
        Thread.sleep(300);
        assertEquals(paused, shownSecond());
        assertTrue(delete.isEnabled());
        ctrl.performClick(); // resume
        lastFrameShown(); // every packet was played
        AppTestHelper.waitUntil("end of the file", delete::isEnabled);
        // At the end of the file, the play button starts the recording again and disables delete
        // again.
        ctrl.performClick(); // restart
        assertFalse(delete.isEnabled());
        lastFrameShown();
        AppTestHelper.waitUntil("end again", delete::isEnabled);
    }

    /** Waits for the last packet's frame without running the main looper, where the app stops the player at the end. */
    private static void lastFrameShown() throws InterruptedException {
        // Ten-second limit; polling is every 5 ms.
        long end = System.currentTimeMillis() + 10000;
        while (shownSecond() != FRAMES - 1) {
            assertTrue("no last frame", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    @Test
    public void deletesRecordingsFromTheListAndThePlayer() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Record");
        ListView list = openVideos();
        // Row 0 is Camera02, the newest recording; the assert checks that its .jpeg thumbnail goes
        // with it.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        clickOk();
        assertFalse(new File(dir, "MCU_Camera02_nvr_20240103100004567.jpeg").exists());
        // Camera01's .mp4 and .jpeg are left.
        assertEquals(2, dir.list().length);
        assertEquals(1, list.getAdapter().getCount());

        VideoPlayActivity player = openRecording(list, 0);
        ImageView delete = (ImageView) player.findViewById(R.id.img_RecordDelete);
        // Delete only becomes enabled once playback has reached the end.
        AppTestHelper.waitUntil("end of the file", delete::isEnabled);
        delete.performClick();
        clickOk();
        assertEquals(0, dir.list().length);
        assertEquals(string(R.string.Rec_noExist), toast());
    }

    @Test
    public void flingsOnPastAPictureGoneFromStorage() throws Exception {
        ListView list = openPictures();
        // The file is removed behind the list's back, so row 1 still names it.
        assertTrue(new File(Environment.getExternalStorageDirectory(),
                "Picture/MCU_Camera01_dvr_20240102100000123.jpeg").delete());
        PicDisActivity viewer = openPicture(list, 0);
        swipe(viewer, 250, 100); // onto row 1: the placeholder
        // The second fling skips the missing file and reaches row 2, the 400 px picture.
        swipe(viewer, 250, 100);
        assertEquals(400, shown(viewer).getWidth());
    }

    @Test
    public void zoomingInAgainPansFromTheMiddle() throws Exception {
        PicDisActivity viewer = openPicture(openPictures(), 1);
        viewer.findViewById(R.id.img_ImgMagnif).performClick();
        float left = rect(viewer).left;
        swipe(viewer, 200, 140);
        // Zoom out, then zoom in again; the same 60 px swipe must pan by 30 from the same starting
        // left as the first time.
        viewer.findViewById(R.id.img_ImgMignif).performClick();
        viewer.findViewById(R.id.img_ImgMagnif).performClick();
        swipe(viewer, 200, 140);
        assertEquals(left - 30, rect(viewer).left, 0.01);
    }

    @Test
    public void longPressOnAPictureOnlyAsksToDelete() throws Exception {
        longPress(openPictures(), 1);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The long press only asks; the list activity is not finishing.
        assertFalse(pics.isFinishing());
    }

    @Test
    public void longPressOnARecordingOnlyAsksToDelete() throws Exception {
        longPress(openVideos(), 1);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(videos.isFinishing());
    }

    @Test
    public void deletesTheLongPressedRecordingWhenTwoStartedTogether() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Record");
        // The first 15 digits, "202401031000045", are the same as Camera02's "…4567", so both
        // files fall under one row.
        recording("MCU_Camera03_nvr_20240103100004589"); // started with Camera02's: one row for both
        ListView list = openVideos();
        // The player's path list must be set, then the main looper is idled so the list shows it.
        AppTestHelper.waitUntil("lists", () -> AppTestHelper.info().m_oVideoPathList != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertRow(list, 1, "202401021000001.mp4", "Camera01", "dvr");
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
        clickOk();
        assertFalse(new File(dir, "MCU_Camera01_dvr_20240102100000123.mp4").exists());
        // Deleting row 1 must leave the other row's recording on disk.
        assertTrue(new File(dir, "MCU_Camera02_nvr_20240103100004567.mp4").exists());
    }

    @Test
    public void leavingTheRecordingPlayerLocksTheScreenAgain() throws Exception {
        shadowOf(openVideos()).performItemClick(1);
        // Built from the intent the list started, so the test holds the controller and can take
        // the player through pause, stop and destroy.
        ActivityController<VideoPlayActivity> player = Robolectric.buildActivity(VideoPlayActivity.class,
                shadowOf(videos).getNextStartedActivity()).setup();
        KeyguardManager.KeyguardLock lock = AppTestHelper.app().getSystemService(KeyguardManager.class)
                .newKeyguardLock("test");
        ShadowKeyguardManager.ShadowKeyguardLock keyguard = Shadow.extract(lock);
        // The keyguard is disabled while the player is in front.
        assertFalse(keyguard.isEnabled());
        player.pause().stop().destroy();
        assertTrue(keyguard.isEnabled());
    }

    @Test
    public void theLocalPlayerStaysWhereTheUserPutItWhileItsBarFollows() throws Exception {
        // With 7 packets, the assert below expects position 3/7 ≈ 0.429 rather than the 0.5 the
        // bar is set to.
        recording("MCU_Camera01_dvr_20240102100000123", 7); // each frame between the ends: no whole percent
        // Opening the videos tab is what sets the player's path list.
        openImages().findViewById(R.id.video_button).performClick();
        AppTestHelper.waitUntil("lists", () -> AppTestHelper.info().m_oVideoPathList != null);
        ActivityController<LocalPlayActivity> player = Robolectric.buildActivity(LocalPlayActivity.class,
                new Intent().putExtra("position", 0)).setup();
        player.get().findViewById(R.id.localPlayPlayBtn).performClick(); // pause
        SeekBar bar = (SeekBar) player.get().findViewById(R.id.localPlayTimeSeekBar);
        SeekBar.OnSeekBarChangeListener finger = shadowOf(bar).getOnSeekBarChangeListener();
        finger.onStartTrackingTouch(bar);
        bar.setProgress(50);
        finger.onStopTrackingTouch(bar); // frame 3 of 7
        // Lets the player run outside the main looper; idling afterwards delivers its progress to
        // the bar.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle(); // the bar follows the player
        assertEquals(3 / 7f, AppTestHelper.app().getPlaySDKEngine().getPlayPosition(1), 0.001);
        // Destroying the player stops it so it does not carry into later tests.
        player.destroy();
    }

    @Test
    public void theLocalPlayButtonTriesAgainAfterAFailedStart() throws Exception {
        openVideos();
        // Unmounted after the list has loaded, so the list has its rows but the start then fails.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        LocalPlayActivity player = Robolectric.buildActivity(LocalPlayActivity.class,
                new Intent().putExtra("position", 0)).setup().get();
        View play = player.findViewById(R.id.localPlayPlayBtn);
        play.performClick(); // the card is still out
        // The button stays clickable so the user can press play again.
        assertTrue(play.isClickable());
    }

    // ---- steps

    /** Main menu -> Images; the pictures tab loads. */
    private ListView openPictures() throws Exception {
        // The ages are 3000, 2000 and 1000 seconds before now, so the Record_ file is the most
        // recently modified.
        picture("MCU_Camera01_dvr_20240102100000123", 640, 480, 3000);
        picture("MCU_Camera02_nvr_20240103100000456", 480, 360, 2000);
        // a capture in playback is named with the recording's time, but is the newest file
        picture("Record_Camera03_nvr_20230101080000789", 400, 300, 1000);
        openImages();
        ListView list = (ListView) pics.findViewById(R.id.pictureListView);
        // Waits until the adapter holds all three files.
        AppTestHelper.waitUntil("pictures", () -> list.getAdapter().getCount() == 3);
        return list;
    }

    /** Main menu -> Images -> Videos button. */
    private ListView openVideos() throws Exception {
        recording("MCU_Camera01_dvr_20240102100000123");
        recording("MCU_Camera02_nvr_20240103100004567");
        openImages().findViewById(R.id.video_button).performClick();
        ListView list = (ListView) videos.findViewById(R.id.videoListView);
        AppTestHelper.waitUntil("recordings", () -> list.getAdapter().getCount() == 2);
        return list;
    }

    private ImageTabActivity openImages() throws Exception {
        // The real TabHost creates a tab's activity in addTab / setCurrentTabByTag, so
        // ImageTabActivity finds it; Robolectric's only keeps the intent. Create them as it would.
        pics = Robolectric.buildActivity(PicListActivity.class).setup().get();
        videos = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        // Start screen, then the function list via AppTestHelper.next().
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        FunctionListActivity menu = AppTestHelper.next(start, FunctionListActivity.class);
        // Item 6 of the function list opens the image tabs.
        shadowOf((ListView) menu.findViewById(R.id.functionListView)).performItemClick(6);
        return AppTestHelper.next(menu, ImageTabActivity.class);
    }

    private PicDisActivity openPicture(ListView list, int position) {
        shadowOf(list).performItemClick(position);
        // The viewer must be the next activity started by pics.
        return AppTestHelper.next(pics, PicDisActivity.class);
    }

    private VideoPlayActivity openRecording(ListView list, int position) {
        shadowOf(list).performItemClick(position);
        VideoPlayActivity player = AppTestHelper.next(videos, VideoPlayActivity.class);
        // Robolectric creates no surface; the system would, and the player waits for it.
        SurfaceView view = (SurfaceView) player.findViewById(R.id.RecordPlayView);
        // Every callback registered on the fake holder is told the surface exists, as the system
        // would do.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
        return player;
    }

    /** A finger held on a laid-out row past the long-press time, then lifted. */
    private static void longPress(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lays the rows out
        // getChildAt counts only the laid-out rows, so the index is shifted by the first visible
        // position.
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        // Touches 10 px in from the row's left edge, halfway down it.
        float x = child.getLeft() + 10, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holds the finger for the long-press timeout plus 200 ms, so the long press fires before
        // the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(
                Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        list.dispatchTouchEvent(
                MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger moving along the x axis, about as fast as a fling. */
    private static void swipe(Activity activity, float fromX, float toX) {
        // Three events 20 ms apart; a 150 px swipe in 40 ms is about 3750 px/s.
        long t = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE,
                fromX + (toX - fromX) / 2, 200, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    private static void clickOk() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Presses the positive button, then idles the main looper so the work it posts runs before
        // the asserts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- what the screens show

    private static android.view.View row(ListView list, int position) {
        // Builds a fresh row from the adapter with no view to reuse, so it works for rows that are
        // not laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static void assertRow(ListView list, int position, String time, String channel, String device) {
        android.view.View row = row(list, position);
        assertEquals(time, ((TextView) row.findViewById(R.id.tex_ImgName)).getText().toString());
        assertEquals(channel, ((TextView) row.findViewById(R.id.tex_ChanName)).getText().toString());
        assertEquals(device, ((TextView) row.findViewById(R.id.tex_DevName)).getText().toString());
    }

    private static Bitmap shown(PicDisActivity viewer) {
        // Reads the private field m_oBitmap of the picture view.
        return ReflectionHelpers.getField(viewer.findViewById(R.id.ImageView), "m_oBitmap");
    }

    private static RectF rect(PicDisActivity viewer) {
        return ReflectionHelpers.getField(viewer.findViewById(R.id.ImageView), "m_oRectF");
    }

    /** The second of the frame player 1 shows (the packets count the seconds), or -1. */
    private static int shownSecond() {
        TimeInfo time = new TimeInfo();
        // Fills TimeInfo from player 1 and returns its nSec, or -1 when the engine reports no
        // time.
        return AppTestHelper.app().getPlaySDKEngine().getPlayTime(1, time) ? time.nSec : -1;
    }

    private static String toast() throws InterruptedException {
        // Any earlier toast in the same test already ends the wait.
        AppTestHelper.waitUntil("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String string(int id) {
        return AppTestHelper.app().getString(id);
    }

    // ---- files as live view and playback write them

    private static void picture(String name, int width, int height, long age) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Picture");
        dir.mkdirs();
        File file = new File(dir, name + ".jpeg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // Backdates the file by age seconds; the assert fails if the modification time cannot be
        // set.
        assertTrue(file.setLastModified(System.currentTimeMillis() - age * 1000));
    }

    /** A recording of FRAMES packets (second = frame number) and its thumbnail. */
    private static void recording(String name) throws Exception {
        recording(name, FRAMES);
    }

    /** The same with that many packets. */
    private static void recording(String name, int frames) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Record");
        dir.mkdirs();
        // The header is 40 bytes (4 + 4 + 1 + 3 + 4 + 4 + 20) and each packet is 32 bytes (4 + 4 +
        // 2 + 4 + 1 + 1 + 4 + 12). For example, 25 frames give 840 bytes.
        ByteBuffer b = ByteBuffer.allocate(40 + frames * 32).order(ByteOrder.LITTLE_ENDIAN);
        b.put("SDVS".getBytes()).putInt(1).put((byte) 2).put(new byte[3]).putInt(352).putInt(288)
                .put(new byte[20]);
        for (int i = 0; i < frames; i++) {
            // Packet i writes i twice: as the int after the "SDVF" tag and as the single byte
            // after the four bytes.
            b.put("SDVF".getBytes()).putInt(i).putShort((short) 2024).put(new byte[] {1, 2, 10, 0})
                    .put((byte) i).put((byte) 2).putInt(12).put(new byte[12]);
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".mp4"))) {
            out.write(b.array());
        }
        // Each recording gets a .jpeg thumbnail with the same base name; deleting a recording
        // removes both files.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".jpeg"))) {
            Bitmap.createBitmap(352, 288, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
    }
}
