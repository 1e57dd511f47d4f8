/*
 * Drives the device and channel screens from the main menu as a user would. It builds
 * FunctionListActivity, clicks a row, picks options-menu items by title, fills EditTexts and hands
 * finished screens' results back to their parents. It then checks the list rows, the database
 * through DbEngine, and the shared lists in AppTestHelper.info(). The step helpers at the bottom
 * wrap each move and run the main looper after it, so posted work settles before the next
 * assertion. prepared builds a device with a login, a renamed channel, a group item and a
 * bookmark, which the edit and delete tests expect to survive or vanish.
 */
package com.Ixmetia.i7_MVS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Ixmetia.i7_MVS.ChannelCfg.ChaCfgInfoActivity;
import com.Ixmetia.i7_MVS.ChannelCfg.ChaListActivity;
import com.Ixmetia.i7_MVS.DBEngine.DBInfo.ChannelInfo;
import com.Ixmetia.i7_MVS.DBEngine.DBInfo.DeviceInfo;
import com.Ixmetia.i7_MVS.DeviceManage.AddDeviceActivity;
import com.Ixmetia.i7_MVS.DeviceManage.DeviceManagementActivity;
import com.Ixmetia.i7_MVS.DeviceManage.ModifyDeviceActivity;
import com.Ixmetia.i7_MVS.DeviceManage.ViewDeviceActivity;
import com.Ixmetia.i7_MVS.MainInterface.FunctionListActivity;
import com.Ixmetia.i7_MVS.RealPlay.ItemInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.HKBookMarkInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.HKBookMarkItemInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.HKGroupItemInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.HKLogedDevInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Issue 6: devices (add, view, edit, delete) and channel settings, from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    /**
     * Row positions in FunctionListActivity's list that open DeviceManagementActivity and
     * ChaListActivity; if the menu's order changes, these numbers must follow it.
     */
    private static final int DEVICES = 2, CHANNELS = 5; // main menu rows

    @Before
    public void setUp() {
        // Spinners report a selection on layout, when it changed, as on a device (Robolectric's
        // default reports every setSelection at once, which loops in ChaCfgInfoActivity).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Runs before each test, so every test starts with a registered user.
        AppTestHelper.registerUser(false);
    }

    @After
    public void tearDown() {
        // Clears the property so later test classes get Robolectric's default spinner behaviour
        // again.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        // Runs after each test whatever its outcome, so devices from one test do not carry into
        // the next.
        AppTestHelper.endDevices();
    }

    @Test
    public void addsADeviceThatIsStoredListedAndUsable() throws Exception {
        DeviceManagementActivity devs = fromMenu(DEVICES, DeviceManagementActivity.class);
        AddDeviceActivity add = open(devs, R.string.menu_add, AddDeviceActivity.class);
        fill(add, "nvr", "127.0.0.2", "8001", "6");
        menu(add, R.string.menu_save);
        // A save with valid input finishes AddDeviceActivity. back then hands its result to the
        // list screen before the rows are read.
        assertTrue(add.isFinishing());
        back(devs, add);

        assertEquals(Arrays.asList("nvr"), rows(devs));
        DeviceInfo stored = stored().get(0);
        assertEquals("nvr", stored.chDeviceName);
        assertEquals(8001, stored.nDevicePort);
        assertEquals(6, stored.nChannelNum);
        // The channel array holds 64 entries even for a 6-channel device, and index 63 is named
        // Camera64, so default names follow Camera(index + 1) past the entered count.
        assertEquals("Camera64", stored.m_channelInfoArray[63].chChannelName);
        DeviceInfo listed = AppTestHelper.info().m_devInfoList.get(0);
        // The new device is also in the in-memory list, and its id logs in through the NetSDK
        // engine, so the stored values are enough to connect.
        assertTrue(AppTestHelper.app().getNetSDKEngine().LoginDevice(listed.lDeviceID));
    }

    @Test
    public void addRefusesBadValuesWithTheirToasts() throws Exception {
        AppTestHelper.addDevice("dvr", 8000, 4);
        AddDeviceActivity add = open(fromMenu(DEVICES, DeviceManagementActivity.class), R.string.menu_add,
                AddDeviceActivity.class);
        // Each row holds a name, address, port, channel count and the expected toast. Port 0 and
        // 65536 bound the port to 1..65535, and counts 0 and 65 bound channels to 1..64. The same
        // screen is reused, so every case must be refused, or later rows would run on a finishing
        // activity.
        Object[][] cases = {
            {"", "127.0.0.1", "8001", "4", R.string.devicename_null},
            {"a/b", "127.0.0.1", "8001", "4", R.string.devicename_illegal},
            {"dvr", "127.0.0.1", "8001", "4", R.string.devicename_exist},
            {"new", "127.0.0", "8001", "4", R.string.deviceip_illegal},
            {"new", "127..0.1", "8001", "4", R.string.deviceip_illegal},
            {"new", "127.0.0.256", "8001", "4", R.string.deviceip_illegal},
            {"new", "127.0.0.1", "0", "4", R.string.deviceport_illegal},
            {"new", "127.0.0.1", "65536", "4", R.string.deviceport_illegal},
            {"new", "127.0.0.1", "8001", "0", R.string.devicechannelnum_illegal},
            {"new", "127.0.0.1", "8001", "65", R.string.devicechannelnum_illegal},
            {"new", "127.0.0.1", "99999999999", "4", R.string.deviceport_illegal},
            {"new", "127.0.0.1", "8001", "99999999999", R.string.devicechannelnum_illegal},
            {"new", "127.0.0.1", "8000", "4", R.string.deviceexist_err},
        };
        for (Object[] c : cases) {
            fill(add, (String) c[0], (String) c[1], (String) c[2], (String) c[3]);
            menu(add, R.string.menu_save);
            assertEquals(c[0] + " " + c[1] + ":" + c[2] + " x" + c[3], add.getString((Integer) c[4]),
                    ShadowToast.getTextOfLatestToast());
        }
        assertFalse(add.isFinishing());
        // After every refusal, both the database and the in-memory list still hold only the first
        // device.
        assertEquals(1, stored().size());
        assertEquals(1, AppTestHelper.info().m_devInfoList.size());
    }

    @Test
    public void viewShowsTheStoredDevice() throws Exception {
        AppTestHelper.addDevice("dvr", 8000, 4);
        // Tapping row 0 opens ViewDeviceActivity for the single stored device.
        ViewDeviceActivity view = tapRow(fromMenu(DEVICES, DeviceManagementActivity.class), 0);
        assertEquals("dvr", text(view, R.id.edt_DeviceName));
        assertEquals("127.0.0.1", text(view, R.id.edt_DeviceAddr));
        assertEquals("8000", text(view, R.id.edt_DevicePort));
        assertEquals("admin", text(view, R.id.edt_UserName));
        assertEquals("12345", text(view, R.id.edt_Password));
        assertEquals("4", text(view, R.id.edt_ChannelNum));
        // The register-mode spinner shows the IP entry, and the name field is disabled on this
        // read-only screen.
        assertEquals(view.getString(R.string.ip), ((Spinner) view.findViewById(R.id.spinner_RegMode)).getSelectedItem());
        assertFalse(view.findViewById(R.id.edt_DeviceName).isEnabled());
    }

    @Test
    public void editRenamesADeviceAndKeepsItsLoginChannelsAndBookmarks() throws Exception {
        // prepared gives the device a login, channel 2 renamed "Door", a group item and a
        // bookmark, and a rename must keep all of these.
        DeviceInfo dev = prepared("dvr", 8000);
        DeviceManagementActivity devs = fromMenu(DEVICES, DeviceManagementActivity.class);
        ViewDeviceActivity view = tapRow(devs, 0);
        ModifyDeviceActivity edit = open(view, R.string.menu_mody, ModifyDeviceActivity.class);
        set(edit, R.id.edt_DeviceName, "front");
        menu(edit, R.string.menu_save);
        assertTrue(edit.isFinishing());
        // Results go back in the reverse of the opening order: edit to view, then view to the
        // list.
        back(view, edit);
        back(devs, view);

        assertEquals(Arrays.asList("front"), rows(devs));
        assertEquals("front", stored().get(0).chDeviceName);
        // A name-only change keeps the login, the channel name and the bookmark, and the group
        // item takes the new name.
        assertTrue(loggedIn(dev));
        assertEquals("Door", stored().get(0).m_channelInfoArray[1].chChannelName);
        assertEquals("front", AppTestHelper.info().m_groupItemInfoList.get(0).sDeviceName);
        assertEquals(1, AppTestHelper.info().mBookMarkInfoList.size());
    }

    @Test
    public void editOfThePortCountsAsANewDevice() throws Exception {
        DeviceInfo dev = prepared("dvr", 8000);
        ModifyDeviceActivity edit = open(tapRow(fromMenu(DEVICES, DeviceManagementActivity.class), 0),
                R.string.menu_mody, ModifyDeviceActivity.class);
        set(edit, R.id.edt_DevicePort, "8001");
        menu(edit, R.string.menu_save);
        assertTrue(edit.isFinishing());

        assertEquals(8001, stored().get(0).nDevicePort);
        // Unlike a rename, a new port logs the device out, resets channel 2 to "Camera2", and
        // empties the group items and bookmarks.
        assertFalse(loggedIn(dev));
        assertEquals("Camera2", stored().get(0).m_channelInfoArray[1].chChannelName);
        assertTrue(AppTestHelper.info().m_groupItemInfoList.isEmpty());
        assertTrue(AppTestHelper.info().mBookMarkInfoList.isEmpty());
    }

    @Test
    public void deletesADeviceBothWays() throws Exception {
        // Two prepared devices, so each delete path removes one and assertGone can count what
        // remains.
        DeviceInfo dvr = prepared("dvr", 8000);
        DeviceInfo nvr = prepared("nvr", 8001);
        DeviceManagementActivity devs = fromMenu(DEVICES, DeviceManagementActivity.class);

        // Long press on the row, then OK
        ListView list = devs.findViewById(R.id.list_Device);
        // The long-click listener is called directly with a null view. idle lets the confirmation
        // dialog appear before ok presses its positive button.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        idle();
        ok();
        // Only nvr is left after this, so row 0 in the next step is nvr.
        assertGone(dvr, devs, "nvr");

        // View screen menu Delete, then OK
        ViewDeviceActivity view = tapRow(devs, 0);
        menu(view, R.string.menu_delet);
        ok();
        // Confirming the delete finishes the view screen, and back returns to a list that must
        // then be empty.
        assertTrue(view.isFinishing());
        back(devs, view);
        assertGone(nvr, devs);
    }

    @Test
    public void channelListShowsEachDeviceWithOfflineChannels() throws Exception {
        AppTestHelper.addDevice("dvr", 8000, 4);
        DeviceInfo nvr = AppTestHelper.addDevice("nvr", 8001, 6);
        // Only nvr is logged in. dvr's four channels still carry the plain channel icon, while
        // nvr's login is what marks one of its channels offline.
        assertTrue(AppTestHelper.app().getNetSDKEngine().LoginDevice(nvr.lDeviceID));
        ChaListActivity chans = fromMenu(CHANNELS, ChaListActivity.class);

        ExpandableListAdapter adapter = ((ExpandableListView) chans.findViewById(R.id.exlist_ChanList))
                .getExpandableListAdapter();
        // One group per stored device in insertion order, each with as many children as its
        // channel count.
        assertEquals(2, adapter.getGroupCount());
        assertEquals(4, adapter.getChildrenCount(0));
        assertEquals(6, adapter.getChildrenCount(1));
        for (int i = 0; i < 4; i++) {
            assertEquals(R.drawable.channel, ((ItemInfo) adapter.getChild(0, i)).getImageId());
        }
        for (int i = 0; i < 6; i++) { // IP channel 36 (row 5) is offline
            assertEquals("Camera" + (i + 1), ((ItemInfo) adapter.getChild(1, i)).getAppInfo());
            assertEquals(i == 5 ? R.drawable.channel_offline : R.drawable.channel,
                    ((ItemInfo) adapter.getChild(1, i)).getImageId());
        }
    }

    @Test
    public void readsAChannelsSettingsWithTheDeviceAbilities() throws Exception {
        AppTestHelper.addDevice("dvr", 8000, 4);
        // editor taps group 0, child 1 (the second channel) and waits for ChaCfgInfoActivity.
        // settled lets the spinners' first layout fill the fields.
        ChaCfgInfoActivity cfg = editor(fromMenu(CHANNELS, ChaListActivity.class), 0, 1);
        assertEquals("Camera2", text(cfg, R.id.edt_channelname));
        assertEquals(cfg.getString(R.string.Substream), selected(cfg, R.id.spin_streamtype));
        assertEquals("CIF", selected(cfg, R.id.spin_subresolution));
        assertEquals(cfg.getString(R.string.Medium), selected(cfg, R.id.spin_picquality));
        assertEquals("Variable", selected(cfg, R.id.spin_bitratetype));
        assertEquals("256Kbps", selected(cfg, R.id.spin_max_bitrate));
        assertEquals("10", selected(cfg, R.id.spin_framerate));
        // the device's own ability list, not the local table ("Full frame rate")
        assertEquals("Full Frame", ((Spinner) cfg.findViewById(R.id.spin_framerate)).getItemAtPosition(0));
    }

    @Test
    public void aRefusedLoginShowsTheLoginError() throws Exception {
        // The password is changed only on the returned object after storing. The test expects the
        // login started by the tap to be refused with it.
        AppTestHelper.addDevice("dvr", 8000, 4).chDeviceLoginPwd = "54321"; // the device refuses it
        ChaListActivity chans = fromMenu(CHANNELS, ChaListActivity.class);
        // The login result arrives later, so the toast is awaited with waitUntil rather than
        // checked right after idle.
        tapChannel(chans, 0, 0);
        // The two strings are joined with no separator, so the toast must be exactly the
        // login-failed text followed by the password-error text.
        String expected = chans.getString(R.string.devlogin_failed) + chans.getString(R.string.password_error);
        AppTestHelper.waitUntil("login error", () -> expected.equals(ShadowToast.getTextOfLatestToast()));
        // A refused login starts no editor.
        assertTrue(shadowOf(chans).peekNextStartedActivity() == null);
    }

    @Test
    public void savesAnIpChannelsSettingsAndNameToTheChannelRead() throws Exception {
        AppTestHelper.addDevice("nvr", 8001, 6);
        ChaListActivity chans = fromMenu(CHANNELS, ChaListActivity.class);
        // The nvr has six channels, so child 4 is its fifth row.
        ChaCfgInfoActivity cfg = editor(chans, 0, 4); // IP channel 35
        // The frame-rate list here comes from the device, so the positions set below index its
        // entries, not the local table's.
        assertEquals("Full Frame", ((Spinner) cfg.findViewById(R.id.spin_framerate)).getItemAtPosition(0));
        ((Spinner) cfg.findViewById(R.id.spin_framerate)).setSelection(15); // "20"
        ((Spinner) cfg.findViewById(R.id.spin_max_bitrate)).setSelection(13); // "512Kbps"
        set(cfg, R.id.edt_channelname, "Gate");
        // Save finishes the editor, and back hands its result to the channel list so that list
        // shows the new name.
        menu(cfg, R.string.menu_save);
        assertTrue(cfg.isFinishing());
        back(chans, cfg);

        ExpandableListView list = chans.findViewById(R.id.exlist_ChanList);
        assertEquals("Gate", ((ItemInfo) list.getExpandableListAdapter().getChild(0, 4)).getAppInfo());
        assertEquals("Gate", stored().get(0).m_channelInfoArray[4].chChannelName);
        // Reopening child 4 builds a fresh editor, whose name, frame rate and bitrate must show
        // what was saved.
        ChaCfgInfoActivity again = editor(chans, 0, 4);
        assertEquals("Gate", text(again, R.id.edt_channelname));
        assertEquals("20", selected(again, R.id.spin_framerate));
        assertEquals("512Kbps", selected(again, R.id.spin_max_bitrate));
        assertEquals("10", selected(editor(chans, 0, 2), R.id.spin_framerate)); // channel 33 unchanged
    }

    @Test
    public void channelNameChecksShowTheirToasts() throws Exception {
        AppTestHelper.addDevice("dvr", 8000, 4);
        ChaCfgInfoActivity cfg = editor(fromMenu(CHANNELS, ChaListActivity.class), 0, 0);
        // Cases: empty, a ':' character, 17 letters (one past the 16 the toast names), and the
        // name of the device's second channel.
        Object[][] cases = {
            {"", R.string.channelname_null},
            {"a:b", R.string.channelname_illegal},
            {"abcdefghijklmnopq", R.string.channelname_beyond16},
            {"Camera2", R.string.channelname_exist},
        };
        for (Object[] c : cases) {
            set(cfg, R.id.edt_channelname, (String) c[0]);
            menu(cfg, R.string.menu_save);
            // Each refusal must show its own toast. After all four, the stored name of the first
            // channel is still Camera1.
            assertEquals((String) c[0], cfg.getString((Integer) c[1]), ShadowToast.getTextOfLatestToast());
        }
        assertFalse(cfg.isFinishing());
        assertEquals("Camera1", stored().get(0).m_channelInfoArray[0].chChannelName);
    }

    @Test
    public void aNewAddressDropsTheDevicesBookmarksAfterOneWithoutIt() throws Exception {
        prepared("dvr", 8000);
        prepared("nvr", 8001);
        // Row 1 is nvr, whose bookmark comes after dvr's. The new address must remove only nvr's
        // bookmark from both memory and the database, leaving "mark dvr".
        ModifyDeviceActivity edit = open(tapRow(fromMenu(DEVICES, DeviceManagementActivity.class), 1),
                R.string.menu_mody, ModifyDeviceActivity.class);
        set(edit, R.id.edt_DeviceAddr, "127.0.0.3");
        menu(edit, R.string.menu_save);
        assertTrue(edit.isFinishing());
        assertEquals(1, AppTestHelper.info().mBookMarkInfoList.size());
        ArrayList<HKBookMarkInfo> marks = new ArrayList<HKBookMarkInfo>();
        AppTestHelper.app().getDbEngine().getBookMarkInfoList(marks);
        assertEquals(1, marks.size());
        assertEquals("mark dvr", marks.get(0).getBookMarkName());
    }

    @Test
    public void editRefusesAPortOrChannelCountPastAnInt() throws Exception {
        AppTestHelper.addDevice("dvr", 8000, 4);
        ModifyDeviceActivity edit = open(tapRow(fromMenu(DEVICES, DeviceManagementActivity.class), 0),
                R.string.menu_mody, ModifyDeviceActivity.class);
        set(edit, R.id.edt_DevicePort, "99999999999");
        // 99999999999 is past Integer.MAX_VALUE (2147483647), so it cannot be held as an int. The
        // screen must answer with the port toast.
        menu(edit, R.string.menu_save);
        assertEquals(edit.getString(R.string.deviceport_illegal), ShadowToast.getTextOfLatestToast());
        set(edit, R.id.edt_DevicePort, "8000");
        set(edit, R.id.edt_ChannelNum, "99999999999");
        // The port was set back to a valid 8000 first, so this refusal comes from the channel
        // count alone.
        menu(edit, R.string.menu_save);
        assertEquals(edit.getString(R.string.devicechannelnum_illegal), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void addDeviceFinishesWithoutTheAppObjects() {
        AppTestHelper.finishesWithoutTheAppObjects(AddDeviceActivity.class);
    }

    // ------------------------------------------------------------------ steps

    private static void idle() {
        // Runs every task queued on the main looper. Each step calls it so handlers and dialogs
        // the screen posted run before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a main menu row and builds the screen it starts. */
    private static <T extends Activity> T fromMenu(int row, Class<T> screen) {
        // setup() takes the menu through create, start and resume, so its list and adapter exist
        // before the click.
        FunctionListActivity menu = Robolectric.buildActivity(FunctionListActivity.class).setup().get();
        click(menu.findViewById(R.id.functionListView), row);
        // next returns the activity the menu started, as the given type, and settled lets its
        // first layout run.
        return settled(AppTestHelper.next(menu, screen));
    }

    /** Lets the first layout run, as the spinners' first selection fills fields. */
    private static <T extends Activity> T settled(T activity) {
        idle();
        return activity;
    }

    private static void click(AdapterView<?> list, int position) {
        // The row view is built fresh from the adapter rather than read from the list's children,
        // which need not exist yet. The position doubles as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Picks the options menu item with the given title, as the menu the screen builds has it. */
    private static void menu(Activity activity, int title) {
        // The menu is filled by the screen's own onCreateOptionsMenu, so only items that screen
        // offers can be found. Titles are compared with contentEquals because getTitle returns a
        // CharSequence.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (activity.getString(title).contentEquals(menu.getItem(i).getTitle())) {
                activity.onOptionsItemSelected(menu.getItem(i));
                idle();
                return;
            }
        }
        // Reached only when no title matched, so a renamed or removed item fails here and names
        // the title that was looked for.
        fail("no menu item " + activity.getString(title));
    }

    private static <T extends Activity> T open(Activity from, int title, Class<T> screen) {
        menu(from, title);
        return settled(AppTestHelper.next(from, screen));
    }

    /** Hands the finished screen's result to the screen that started it. */
    private static void back(Activity parent, Activity child) {
        // The child's own intent serves as the request, and its result code and intent are
        // delivered as if the child had returned. Without this the parent never sees a save or
        // delete.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        idle();
    }

    private static void ok() {
        // Takes the most recent AlertDialog, so it must be called right after the action that
        // shows the confirmation.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static ViewDeviceActivity tapRow(DeviceManagementActivity devs, int row) {
        click(devs.findViewById(R.id.list_Device), row);
        return settled(AppTestHelper.next(devs, ViewDeviceActivity.class));
    }

    private static void tapChannel(ChaListActivity chans, int group, int child) {
        ExpandableListView list = chans.findViewById(R.id.exlist_ChanList);
        // The group is expanded first so its children have flat positions. The packed (group,
        // child) position is then turned into the flat index that click needs.
        list.expandGroup(group);
        click(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)));
    }

    private static ChaCfgInfoActivity editor(ChaListActivity chans, int group, int child) throws Exception {
        tapChannel(chans, group, child);
        // The editor starts only after asynchronous work (a refused login starts none), so
        // waitUntil polls until some activity start is recorded.
        AppTestHelper.waitUntil("channel editor", () -> shadowOf(chans).peekNextStartedActivity() != null);
        return settled(AppTestHelper.next(chans, ChaCfgInfoActivity.class));
    }

    private static void fill(Activity a, String name, String address, String port, String channels) {
        set(a, R.id.edt_DeviceName, name);
        set(a, R.id.edt_DeviceAddr, address);
        set(a, R.id.edt_DevicePort, port);
        set(a, R.id.edt_ChannelNum, channels);
    }

    private static void set(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Object selected(Activity a, int id) {
        return ((Spinner) a.findViewById(id)).getSelectedItem();
    }

    private static List<String> rows(DeviceManagementActivity devs) {
        ListView list = devs.findViewById(R.id.list_Device);
        List<String> names = new ArrayList<String>();
        // Each adapter item is a Map whose "DeviceName" key holds the row's name. Names are
        // returned in list order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add((String) ((Map<?, ?>) list.getAdapter().getItem(i)).get("DeviceName"));
        }
        return names;
    }

    private static ArrayList<DeviceInfo> stored() {
        ArrayList<DeviceInfo> list = new ArrayList<DeviceInfo>();
        // Reads devices straight from the database through DbEngine, apart from the screens and
        // the in-memory list.
        assertTrue(AppTestHelper.app().getDbEngine().GetDeviceList(list));
        return list;
    }

    private static boolean loggedIn(DeviceInfo dev) {
        // A device counts as logged in when its id appears in the app's logged-device list.
        for (HKLogedDevInfo logged : AppTestHelper.info().m_logedDevInfoList) {
            if (logged.lDeviceID == dev.lDeviceID) {
                return true;
            }
        }
        return false;
    }

    /** A stored device, logged in, with a renamed channel 2, a group item and a bookmark. */
    private static DeviceInfo prepared(String name, int port) throws Exception {
        // Four channels, so index 1 is the second channel, renamed "Door" below.
        DeviceInfo dev = AppTestHelper.addDevice(name, port, 4);
        assertTrue(AppTestHelper.app().getNetSDKEngine().LoginDevice(dev.lDeviceID));
        ChannelInfo chan = new ChannelInfo();
        chan.nChannelNo = 1;
        chan.chChannelName = "Door";
        // ModifyAChannel renames channel number 1 in the database. The same name is set on the
        // returned object so memory and database agree.
        assertTrue(AppTestHelper.app().getDbEngine().ModifyAChannel(dev.lDeviceID, chan));
        dev.m_channelInfoArray[1].chChannelName = "Door";
        HKGroupItemInfo item = new HKGroupItemInfo();
        item.lDeviceID = dev.lDeviceID;
        item.sDeviceName = name;
        // The group item goes only into the in-memory list. The bookmark below is stored both in
        // the database and in memory.
        AppTestHelper.info().m_groupItemInfoList.add(item);
        HKBookMarkItemInfo mark = new HKBookMarkItemInfo();
        mark.setBookMarkName("mark " + name);
        // The bookmark's single item points at this device by id, narrowed to the int the setter
        // takes, in play view 1.
        mark.setDeviceID((int) dev.lDeviceID);
        mark.setPlayViewNO(1);
        HKBookMarkInfo bookmark = new HKBookMarkInfo();
        bookmark.setBookMarkName("mark " + name);
        bookmark.addBookMarkItem(mark);
        assertTrue(AppTestHelper.app().getDbEngine().addBookmarkItem(bookmark));
        AppTestHelper.info().mBookMarkInfoList.add(bookmark);
        return dev;
    }

    /** The device is gone from the database, the lists, its group items, bookmarks and login. */
    private static void assertGone(DeviceInfo dev, DeviceManagementActivity devs, String... left) {
        // The list rows, the database, and every in-memory list must hold exactly the names left.
        // prepared gave each device one group item and one bookmark, so with one device left every
        // count is 1.
        assertEquals(Arrays.asList(left), rows(devs));
        List<String> names = new ArrayList<String>();
        for (DeviceInfo d : stored()) {
            names.add(d.chDeviceName);
        }
        assertEquals(Arrays.asList(left), names);
        assertEquals(left.length, AppTestHelper.info().m_devInfoList.size());
        assertEquals(left.length, AppTestHelper.info().m_groupItemInfoList.size());
        assertEquals(left.length, AppTestHelper.info().mBookMarkInfoList.size());
        ArrayList<HKBookMarkInfo> marks = new ArrayList<HKBookMarkInfo>();
        AppTestHelper.app().getDbEngine().getBookMarkInfoList(marks);
        assertEquals(left.length, marks.size());
        assertFalse(loggedIn(dev));
    }
}
