/*
 * Robolectric tests of the alarm screens, reached from StartActivity through the main menu, with
 * devices armed from the settings tab. Each test raises alarms through HCNetSDK.raiseStandInAlarm,
 * then checks the alarm manager's list, the rows, the title-bar count and the isAlarmOpen flag
 * stored in the database. The app's global info and database are shared between tests through
 * AppTestHelper, and tearDown ends every SDK session after each test. openAlarmTab must run before
 * the helpers that use the menu field.
 */
package com.Ixmetia.i7_MVS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.Ixmetia.i7_MVS.Alarm.AlarmInfoDetailActivity;
import com.Ixmetia.i7_MVS.Alarm.AlarmInfoListActivity;
import com.Ixmetia.i7_MVS.Alarm.AlarmInfoStructChannel;
import com.Ixmetia.i7_MVS.Alarm.AlarmSettingActivity;
import com.Ixmetia.i7_MVS.Alarm.AlarmTabActivity;
import com.Ixmetia.i7_MVS.Alarm.IVMSAlarmManager;
import com.Ixmetia.i7_MVS.DBEngine.DBInfo.DeviceInfo;
import com.Ixmetia.i7_MVS.ImageManage.ImageTabActivity;
import com.Ixmetia.i7_MVS.ImageManage.PicListActivity;
import com.Ixmetia.i7_MVS.MainInterface.FunctionListActivity;
import com.Ixmetia.i7_MVS.MainInterface.StartActivity;
import com.hikvision.netsdk.HCNetSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    /**
     * Main menu built by the last openAlarmTab; the image and detail tests go back to it after
     * leaving the alarm tab.
     */
    private FunctionListActivity menu;

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, so one test's armed logins can't deliver alarms
        // into the next.
        AppTestHelper.endDevices();
    }

    /** Launcher -> main menu -> Alarm. */
    private AlarmTabActivity openAlarmTab() {
        // Auto-login true sends StartActivity straight to FunctionListActivity rather than Login.
        AppTestHelper.registerUser(true);
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        menu = AppTestHelper.next(start, FunctionListActivity.class);
        shadowOf((ListView) menu.findViewById(R.id.functionListView)).performItemClick(4);
        return AppTestHelper.next(menu, AlarmTabActivity.class);
    }

    /**
     * Clicks a tab button and builds the activity of the tab it selects. Under Robolectric the
     * TabHost (ShadowTabHost) only records its tabs and LocalActivityManager can't launch children
     * (ActivityThread.startActivityNow fails), so the child is built from the selected tab's intent
     * with the tab activity as its parent.
     */
    private static <T extends Activity> T tabChild(AlarmTabActivity tab, int button, Class<T> expected) {
        tab.findViewById(button).performClick();
        // Checking the intent's class name makes a button wired to the wrong tab fail here rather
        // than later.
        Intent intent = shadowOf(shadowOf(tab.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent);
        // The parent is set before setup so the child already sees the tab activity as its parent
        // during onCreate.
        shadowOf(controller.get()).setParent(tab);
        return controller.setup().get();
    }

    private static View row(Activity screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.alarminfo_listview);
        // Builds a fresh row through the adapter with a null convertView, so it needs no layout
        // pass and reflects the adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    private static String alarmRow(Activity screen, int position) {
        return ((TextView) row(screen, position).findViewById(R.id.alarminfo_text)).getText().toString();
    }

    private static String titleCount(Activity screen) {
        return ((TextView) screen.findViewById(R.id.alarm_count_text)).getText().toString();
    }

    private static IVMSAlarmManager alarms() {
        return AppTestHelper.app().getIVMSAlarmManager();
    }

    /**
     * Reads the flag from the database, not from the in-memory list, so it proves the change was
     * stored; an unknown id fails the test.
     */
    private static int storedFlag(long deviceId) {
        ArrayList<DeviceInfo> list = new ArrayList<DeviceInfo>();
        AppTestHelper.app().getDbEngine().GetDeviceList(list);
        for (DeviceInfo dev : list) {
            if (dev.lDeviceID == deviceId) {
                return dev.isAlarmOpen;
            }
        }
        throw new AssertionError("no device " + deviceId);
    }

    /** Settings tab: clicks the open button of each device and waits for its login task. */
    private Activity arm(AlarmTabActivity tab) throws Exception {
        Activity settings = tabChild(tab, R.id.setting_button, AlarmSettingActivity.class);
        // Row index i is the device at position i of the global list, so every listed device gets
        // one click.
        for (int i = 0; i < AppTestHelper.info().m_devInfoList.size(); i++) {
            row(settings, i).findViewById(R.id.alarm_open_button).performClick();
            // Each click shows a dialog during the login; waiting for it to close serialises the
            // logins.
            AppTestHelper.waitUntil("arming", () -> !ShadowDialog.getLatestDialog().isShowing());
        }
        return settings;
    }

    private static void raise(int port, int type, int channel) throws Exception {
        // The SDK answers 1 while a login at that address and port is armed; after disarming the
        // same call gives 0, as armsAndDisarmsADevice checks.
        assertEquals(1, HCNetSDK.raiseStandInAlarm(AppTestHelper.address(port), port, type, channel));
        // The count is taken after the raise, and the wait runs the main looper until the list
        // grows past it.
        int before = alarms().mAlarmInfoList.size();
        AppTestHelper.waitUntil("alarm", () -> alarms().mAlarmInfoList.size() > before);
    }

    @Test
    public void armsAndDisarmsADevice() throws Exception {
        AlarmTabActivity tab = openAlarmTab();
        DeviceInfo dev = AppTestHelper.addDevice("dvr", 8000, 4);
        Activity settings = arm(tab);
        assertEquals(1, storedFlag(dev.lDeviceID));
        View armed = row(settings, 0);
        // White text on the open button is the armed state the settings row shows.
        assertEquals(settings.getResources().getColor(R.color.white),
                ((Button) armed.findViewById(R.id.alarm_open_button)).getCurrentTextColor());
        // Proves the device really receives alarms while armed; the list now holds one entry.
        raise(8000, 3, 1);

        armed.findViewById(R.id.alarm_close_button).performClick();
        assertEquals(0, storedFlag(dev.lDeviceID));
        assertEquals(settings.getResources().getColor(R.color.white),
                ((Button) row(settings, 0).findViewById(R.id.alarm_close_button)).getCurrentTextColor());
        // Address and port are those of the dvr; 0 means the disarmed login no longer takes
        // alarms.
        assertEquals(0, HCNetSDK.raiseStandInAlarm("127.0.0.1", 8000, 3, 2));
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper runs, the list still holds only the alarm raised while armed.
        assertEquals(1, alarms().mAlarmInfoList.size());
    }

    @Test
    public void refusedLoginShowsTheErrorAndKeepsTheDeviceDisarmed() throws Exception {
        AlarmTabActivity tab = openAlarmTab();
        DeviceInfo dev = AppTestHelper.addDevice("dvr", 8000, 4);
        // A password other than addDevice's "12345" makes the login fail; the expected toast is
        // what displayLoginErr builds for error number 1.
        dev.chDeviceLoginPwd = "54321";
        assertTrue(AppTestHelper.app().getDbEngine().ModifyADevice(dev));
        arm(tab);
        // Runs the toast runnable that MyToast posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(tab.getString(R.string.devlogin_failed) + tab.getString(R.string.password_error),
                ShadowToast.getTextOfLatestToast());
        assertEquals(0, storedFlag(dev.lDeviceID));
    }

    @Test
    public void armedDevicesAreArmedAgainAtTheNextStart() throws Exception {
        AppTestHelper.registerUser(true);
        DeviceInfo dvr = AppTestHelper.addDevice("dvr", 8000, 4);
        DeviceInfo gone = AppTestHelper.addDevice("gone", 8009, 4);
        dvr.isAlarmOpen = 1;
        gone.isAlarmOpen = 1;
        assertTrue(AppTestHelper.app().getDbEngine().ModifyADevice(dvr));
        assertTrue(AppTestHelper.app().getDbEngine().ModifyADevice(gone));
        // What GlobalObjectApp.onCreate does at a start, now with the two devices stored as armed.
        AppTestHelper.info().m_devInfoList.clear();
        AppTestHelper.app().getDbEngine().GetDeviceList(AppTestHelper.info().m_devInfoList);
        // Constructing the manager starts the rearming; the test reads the outcome through the
        // database and the app's own manager.
        new IVMSAlarmManager(AppTestHelper.app());
        // Polls until the failed device is disarmed and a raise on dvr is accepted, proving dvr is
        // armed again.
        AppTestHelper.waitUntil("rearming", () -> storedFlag(gone.lDeviceID) == 0
                && HCNetSDK.raiseStandInAlarm("127.0.0.1", 8000, 0, 3) == 1);
        // The accepted raise of the poll is the single alarm expected.
        AppTestHelper.waitUntil("alarm", () -> alarms().mAlarmInfoList.size() == 1);
        assertEquals(1, storedFlag(dvr.lDeviceID));
    }

    @Test
    public void anAlarmStartsAndEndsInTheListAndTheTitleBar() throws Exception {
        AlarmTabActivity tab = openAlarmTab();
        AppTestHelper.addDevice("dvr", 8000, 4);
        arm(tab);
        AlarmInfoListActivity list = tabChild(tab, R.id.info_button, AlarmInfoListActivity.class);
        raise(8000, 3, 2);
        // The tab's title bar counts list entries; one start means "1".
        assertEquals("1", titleCount(tab));
        assertEquals("dvr, channel 2: Motion detection started", alarmRow(list, 0));

        // A repeat only refreshes the alarm; it ends 10 s after the last repeat.
        AlarmInfoStructChannel alarm = alarms().mAlarmInfoList.get(0);
        // Kept to prove that the repeat refreshes this same entry's time.
        long first = alarm.mAlarmTime;
        // Real time is needed because the alarm's time stamp comes from the real clock.
        Thread.sleep(3000);
        assertEquals(1, HCNetSDK.raiseStandInAlarm("127.0.0.1", 8000, 3, 2));
        AppTestHelper.waitUntil("repeat", () -> alarm.mAlarmTime > first);
        // Same device, type and channel: the repeat updated the entry instead of adding one.
        assertEquals(1, alarms().mAlarmInfoList.size());
        // JudgeAlarmEnd reads System.currentTimeMillis, which Robolectric leaves real for the
        // app's classes: real time must pass while the main looper runs its 2 s checks.
        long give = System.currentTimeMillis() + 20000;
        while (alarms().mAlarmInfoList.size() < 2) {
            assertTrue("no end", System.currentTimeMillis() < give);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(250);
        }
        // The end entry is appended and is more than TEN_SECONDS later than the refreshed start,
        // so the end is counted from the last repeat, not the first raise.
        assertTrue(alarms().mAlarmInfoList.get(1).mAlarmTime - alarm.mAlarmTime > IVMSAlarmManager.TEN_SECONDS);
        assertEquals("2", titleCount(tab));
        // Row 0 holds the newest entry, so the rows show the list in reverse order.
        assertEquals("dvr, channel 2: Motion detection ended", alarmRow(list, 0));
        assertEquals("dvr, channel 2: Motion detection started", alarmRow(list, 1));

        // An unknown type is dropped; a network alarm has no channel.
        assertEquals(1, HCNetSDK.raiseStandInAlarm("127.0.0.1", 8000, 11, 1));
        // Channel 0 gives a row without the ", channel n" part, as the text below shows.
        raise(8000, 7, 0);
        assertEquals(3, alarms().mAlarmInfoList.size());
        assertEquals("dvr: Network disconnected started", alarmRow(list, 0));
    }

    @Test
    public void eachDevicesAlarmIsListedUnderItsOwnName() throws Exception {
        AlarmTabActivity tab = openAlarmTab();
        AppTestHelper.addDevice("dvr", 8000, 4);
        AppTestHelper.addDevice("nvr", 8001, 6);
        arm(tab);
        AlarmInfoListActivity list = tabChild(tab, R.id.info_button, AlarmInfoListActivity.class);
        // nvr is raised first, so with the newest on top it ends up in row 1.
        raise(8001, 3, 1);
        raise(8000, 3, 2);
        assertEquals("dvr, channel 2: Motion detection started", alarmRow(list, 0));
        assertEquals("nvr, channel 1: Motion detection started", alarmRow(list, 1));
    }

    @Test
    public void clearEmptiesTheAlarmList() throws Exception {
        AlarmTabActivity tab = openAlarmTab();
        AppTestHelper.addDevice("dvr", 8000, 4);
        arm(tab);
        AlarmInfoListActivity list = tabChild(tab, R.id.info_button, AlarmInfoListActivity.class);
        raise(8000, 2, 1);
        assertEquals(View.VISIBLE, list.findViewById(R.id.alarminfo_listview).getVisibility());
        // The menu item at Menu.FIRST + 1 is the one that empties the list.
        shadowOf(list).clickMenuItem(Menu.FIRST + 1);
        assertEquals(0, alarms().mAlarmInfoList.size());
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_info).getVisibility());
        // With no alarms the count text is empty, not "0".
        assertEquals("", titleCount(tab));
    }

    @Test
    public void titleBarButtonOpensTheAlarmDetailWithItsClearMenu() throws Exception {
        AlarmTabActivity tab = openAlarmTab();
        AppTestHelper.addDevice("dvr", 8000, 4);
        arm(tab);
        // From the tab the button only starts the detail screen, so the test checks the intent and
        // then builds the detail from the main menu's same button.
        tab.findViewById(R.id.gotobutton).performClick();
        assertEquals(AlarmInfoDetailActivity.class.getName(),
                shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.gotobutton).performClick();
        AlarmInfoDetailActivity detail = AppTestHelper.next(menu, AlarmInfoDetailActivity.class);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.empty_info).getVisibility());
        raise(8000, 9, 4);
        assertEquals("1", titleCount(detail));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.alarminfo_listview).getVisibility());
        assertEquals("dvr, channel 4: Video signal exception started", alarmRow(detail, 0));
        shadowOf(detail).clickMenuItem(Menu.FIRST + 1);
        assertEquals("", titleCount(detail));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.empty_info).getVisibility());
    }

    @Test
    public void theImageScreenTitleBarCountsAlarmsToo() throws Exception {
        AlarmTabActivity tab = openAlarmTab();
        AppTestHelper.addDevice("dvr", 8000, 4);
        arm(tab);
        tab.finish();
        // Delivers a cancelled result to the menu as if the alarm tab had returned, before the
        // menu opens another screen.
        shadowOf(menu).receiveResult(new Intent(menu, AlarmTabActivity.class), Activity.RESULT_CANCELED, null);
        // Its picture tab's child as the TabHost makes it on a device: created before the host's
        // onCreate needs it, started after the host (see tabChild).
        ActivityController<PicListActivity> pictures = Robolectric.buildActivity(PicListActivity.class).create();
        // Position 6 of the main menu opens ImageTabActivity.
        shadowOf((ListView) menu.findViewById(R.id.functionListView)).performItemClick(6);
        ImageTabActivity images = AppTestHelper.next(menu, ImageTabActivity.class);
        shadowOf(pictures.get()).setParent(images);
        pictures.start().resume();
        // Type 2 on channel 3 is counted in the image screen's title bar as well.
        raise(8000, 2, 3);
        assertEquals("1", titleCount(images));
    }

    @Test
    public void theSettingsTabListsADeviceAddedMeanwhile() throws Exception {
        AlarmTabActivity tab = openAlarmTab();
        AppTestHelper.addDevice("dvr", 8000, 4);
        Activity settings = tabChild(tab, R.id.setting_button, AlarmSettingActivity.class);
        AppTestHelper.addDevice("nvr", 8001, 6);
        // Replays onStart, where the settings list reloads the devices, so the device added after
        // the tab opened is listed.
        new Instrumentation().callActivityOnStart(settings); // the tab shows again
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ListView) settings.findViewById(R.id.alarminfo_listview)).getCount());
    }

    @Test
    public void endedAlarmsKeepTheListAt200() throws Exception {
        AppTestHelper.registerUser(true);
        AppTestHelper.addDevice("dvr", 8000, 4);
        // type = i % 10 and channel = i / 10 + 1 give 200 distinct pairs (i = 57 is type 7,
        // channel 6), so every call adds a new entry instead of refreshing one.
        for (int i = 0; i < 200; i++) {
            AlarmInfoStructChannel alarm = new AlarmInfoStructChannel();
            alarm.mStrDeviceIp = "127.0.0.1";
            alarm.mAlarmType = i % 10;
            alarm.mChannelNum = i / 10 + 1;
            // No screen is open; alarms go straight into the manager.
            assertTrue(alarms().addOrUpdateAlarmInfo(alarm));
        }
        for (AlarmInfoStructChannel alarm : alarms().mAlarmInfoList) {
            alarm.mAlarmTime -= IVMSAlarmManager.TEN_SECONDS + 1000; // last raised 11 s ago
        }
        // One 2 s step runs the end check once over every entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Ending all 200 alarms adds end entries, yet the size stays 200, so older entries make
        // room and the list never grows past 200.
        assertEquals(200, alarms().mAlarmInfoList.size());
        assertEquals(3, alarms().mAlarmInfoList.get(199).mAlarmStatus);
    }
}
