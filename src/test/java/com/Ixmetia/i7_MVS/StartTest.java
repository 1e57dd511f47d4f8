/*
 * Drives the app's start-up screens under Robolectric and checks what they leave in the shared app
 * objects, reached through AppTestHelper's app() and info(). launch builds StartActivity, which
 * routes by what is stored, and hands the started intent to AppTestHelper.next to get the screen
 * it opened. restart first reruns app().onCreate, so the stored user, devices, group items and
 * bookmarks are loaded again. register and login type into a screen's fields and click, returning
 * the latest toast so each check compares it with a string resource. The tests follow
 * registration, login, auto-login, the main menu, back-key shutdown and MyService's storage
 * handling, and tearDown ends devices after each test.
 */
package com.Ixmetia.i7_MVS;

import static com.Ixmetia.i7_MVS.AppTestHelper.app;
import static com.Ixmetia.i7_MVS.AppTestHelper.info;
import static com.Ixmetia.i7_MVS.AppTestHelper.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.Ixmetia.i7_MVS.About.AboutActivity;
import com.Ixmetia.i7_MVS.AccountCfg.ModifyPasswordActivity;
import com.Ixmetia.i7_MVS.Alarm.AlarmTabActivity;
import com.Ixmetia.i7_MVS.ChannelCfg.ChaListActivity;
import com.Ixmetia.i7_MVS.DBEngine.DBInfo.DeviceInfo;
import com.Ixmetia.i7_MVS.DBEngine.DBInfo.GroupItemInfo;
import com.Ixmetia.i7_MVS.DBEngine.DBInfo.UserInfo;
import com.Ixmetia.i7_MVS.DeviceManage.DeviceManagementActivity;
import com.Ixmetia.i7_MVS.ImageManage.ImageTabActivity;
import com.Ixmetia.i7_MVS.LocalCfg.LocalCfgActivity;
import com.Ixmetia.i7_MVS.Login.LoginActivity;
import com.Ixmetia.i7_MVS.MainInterface.FunctionListActivity;
import com.Ixmetia.i7_MVS.MainInterface.MyService;
import com.Ixmetia.i7_MVS.MainInterface.StartActivity;
import com.Ixmetia.i7_MVS.MyGroup.FavoriteActivity;
import com.Ixmetia.i7_MVS.Playback.PlaybackManagerActivity;
import com.Ixmetia.i7_MVS.RealPlay.PlaySurfaceView;
import com.Ixmetia.i7_MVS.RealPlay.PlayViewActivity;
import com.Ixmetia.i7_MVS.Register.RegisterActivity;
import com.Ixmetia.i7_MVS.iVMSInfo.HKBookMarkInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.HKBookMarkItemInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.HKGroupItemInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * JUnit runs this after every test, including one whose assertions failed, so
     * AppTestHelper.endDevices runs before the next test whatever the outcome.
     */
    @After
    public void tearDown() {
        AppTestHelper.endDevices();
    }

    /** The launcher as the system starts it; returns the activity it routed to, built. */
    private static <T extends Activity> T launch(Class<T> expected) {
        // setup() takes the launcher through create, start and resume, so its routing intent has
        // already been started when next reads it.
        return next(Robolectric.buildActivity(StartActivity.class).setup().get(), expected);
    }

    /**
     * The next start of the app. Robolectric can't start the Application twice in one test, so
     * GlobalObjectApp.onCreate runs its loading again on it, as a new process would; then the launcher.
     */
    private static <T extends Activity> T restart(Class<T> expected) {
        app().onCreate();
        return launch(expected);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Click handlers may post work to the main looper, and idling runs that work so started
        // activities and toasts exist before they are read. ShadowToast gives the latest toast
        // shown in the test, so a click that shows none returns the earlier text, or null if no
        // toast has been shown yet.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String register(RegisterActivity a, String name, String pwd, String retyped) {
        type(a, R.id.edt_UsrName, name);
        type(a, R.id.edt_UsrPwd, pwd);
        type(a, R.id.edt_RePwd, retyped);
        return click(a, R.id.btn_CreateUsr);
    }

    private static String login(LoginActivity a, String name, String pwd) {
        type(a, R.id.edt_UsrName, name);
        type(a, R.id.edt_UsrPwd, pwd);
        return click(a, R.id.btn_Login);
    }

    /**
     * Returns the first user in the database list. GetUserList must succeed, so call this only
     * after a user is stored.
     */
    private static UserInfo storedUser() {
        ArrayList<UserInfo> users = new ArrayList<UserInfo>();
        assertTrue(app().getDbEngine().GetUserList(users));
        return users.get(0);
    }

    @Test
    public void launcherOpensFirstScreen() {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent intent = shadowOf(start).getNextStartedActivity();
        String name = intent.getComponent().getShortClassName();
        // getShortClassName can keep part of the package, for example
        // ".Register.RegisterActivity". Cutting after the last dot leaves "RegisterActivity".
        name = name.substring(name.lastIndexOf('.') + 1);
        System.out.println("Opened: " + name);
        assertEquals("RegisterActivity", name);
        // With nothing stored, the launcher opens registration and finishes itself after routing.
        assertTrue(start.isFinishing());
    }

    @Test
    public void startLoadsTheStoredUserDevicesCollectionAndBookmarks() throws Exception {
        // Stores a user with auto-login set, as bAutoLogin confirms after the reload, and a device
        // on port 8000 with 4 channels.
        UserInfo user = AppTestHelper.registerUser(true);
        DeviceInfo dev = AppTestHelper.addDevice("dvr", 8000, 4);
        GroupItemInfo item = new GroupItemInfo();
        // The group item stores only a device id and a channel. The device name, address and login
        // asserted below are filled in from the device when onCreate reloads.
        item.nDeviceID = dev.lDeviceID;
        item.nChannelNo = 2;
        assertTrue(app().getDbEngine().AddAGroupItem(item));
        HKBookMarkInfo mark = new HKBookMarkInfo();
        mark.setBookMarkName("hall");
        HKBookMarkItemInfo markItem = new HKBookMarkItemInfo();
        markItem.setBookMarkName("hall");
        markItem.setDeviceID((int) dev.lDeviceID);
        markItem.setChannelNo(2);
        markItem.setPlayViewNO(1);
        mark.addBookMarkItem(markItem);
        assertTrue(app().getDbEngine().addBookmarkItem(mark));

        // Reruns the loading a new process start does, reading the rows just stored into info().
        app().onCreate();
        assertEquals(user.nUserID, info().m_oUserInfo.nUserID);
        assertTrue(info().m_oUserInfo.bAutoLogin);
        assertEquals(user.nUserID, info().m_oLocalCFGInfo.lUserID);
        assertEquals(1, info().m_devInfoList.size());
        HKGroupItemInfo group = info().m_groupItemInfoList.get(0);
        assertEquals(dev.lDeviceID, group.lDeviceID);
        assertEquals(2, group.iChannelNo);
        assertEquals("dvr 127.0.0.1:8000 admin/12345 4", group.sDeviceName + " " + group.sDeviceAddr + ":"
                + group.iDevicePort + " " + group.sDeviceLoginName + "/" + group.sDeviceLoginPwd + " " + group.iChannelNum);
        // The channel name is one past the stored channel number: channel 2 reads Camera3.
        assertEquals("Camera3", group.sChannelName);
        assertEquals("hall", info().mBookMarkInfoList.get(0).getBookMarkName());
        assertTrue(info().m_iScreenWidth > 0 && info().m_iScreenHeight > 0);
        // The alarm manager holds the same global info object as info(), not a copy, so it sees
        // what onCreate loaded.
        assertSame(info(), app().getIVMSAlarmManager().mGlobalInfo);
    }

    @Test
    public void registerOpensMainMenuAndTheNextStartGoesToLogin() {
        RegisterActivity reg = launch(RegisterActivity.class);
        // The name is padded with spaces but is stored as "admin", so registration trims it. The
        // password is stored exactly as typed.
        register(reg, " admin ", "abc123", "abc123");
        next(reg, FunctionListActivity.class);
        assertTrue(reg.isFinishing());
        UserInfo user = info().m_oUserInfo;
        assertEquals("admin", user.chUserName);
        assertEquals("abc123", user.chPassword);
        assertEquals(storedUser().nUserID, user.nUserID);
        assertEquals(user.nUserID, info().m_oLocalCFGInfo.lUserID);
        // A new user's local settings start with speed 1 and belong to that user's id.
        assertEquals(1, info().m_oLocalCFGInfo.nSpeed);

        // A user is now stored without auto-login, so the next start routes to login with the name
        // already filled in.
        LoginActivity login = restart(LoginActivity.class);
        assertEquals("admin", ((EditText) login.findViewById(R.id.edt_UsrName)).getText().toString());
    }

    @Test
    public void registerRefusesBadInputAndWhatTheDatabaseRefuses() {
        RegisterActivity reg = launch(RegisterActivity.class);
        // Thirty-three characters, refused as too long both as a name and as a password.
        String longText = "abcdefghijklmnopqrstuvwxyz0123456";
        // Each call breaks one rule and keeps the other fields valid, so each toast names that
        // rule. A name of only spaces counts as empty, matching the trimming seen on success.
        assertEquals(reg.getString(R.string.name_null), register(reg, "  ", "abc123", "abc123"));
        assertEquals(reg.getString(R.string.name_illegal), register(reg, "ad:min", "abc123", "abc123"));
        assertEquals(reg.getString(R.string.name_lenght_illegal), register(reg, longText, "abc123", "abc123"));
        assertEquals(reg.getString(R.string.password_null), register(reg, "admin", "", "abc123"));
        assertEquals(reg.getString(R.string.password_illegal), register(reg, "admin", "abc%123", "abc%123"));
        // Five characters is refused as too short, while the six characters of "abc123" are
        // accepted.
        assertEquals(reg.getString(R.string.pwdshorter_illegal), register(reg, "admin", "abc12", "abc12"));
        assertEquals(reg.getString(R.string.pwdlonger_illegal), register(reg, "admin", longText, longText));
        // An empty retyped password gives the same message as an empty password.
        assertEquals(reg.getString(R.string.password_null), register(reg, "admin", "abc123", ""));
        assertEquals(reg.getString(R.string.password_diff), register(reg, "admin", "abc123", "abc124"));
        // No refused input opens a screen or finishes registration.
        assertNull(shadowOf(reg).getNextStartedActivity());
        assertFalse(reg.isFinishing());

        // RegAUser refuses a name already stored, and a sixth user.
        AppTestHelper.registerUser(false);
        // This input passes every check above, so the failure comes from the database. The
        // activity stays open and shows the app's own toast.
        assertEquals(reg.getString(R.string.regUsr_failed), register(reg, "admin", "abc123", "abc123"));
        assertFalse(reg.isFinishing());
        assertTrue(app().getMyToast().isShowing());
        // Four more registrations bring the total to five users. Each success finishes its screen,
        // so a fresh RegisterActivity is built on every pass.
        for (int i = 2; i <= 5; i++) {
            reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
            register(reg, "user" + i, "abc123", "abc123");
            next(reg, FunctionListActivity.class);
        }
        reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The sixth user is refused with the same message as a duplicate name.
        assertEquals(reg.getString(R.string.regUsr_failed), register(reg, "user6", "abc123", "abc123"));
        assertNull(shadowOf(reg).getNextStartedActivity());
    }

    @Test
    public void loginChecksNameAndPasswordThenOpensMainMenu() {
        // Stores admin/abc123 without auto-login, so restart lands on the login screen.
        AppTestHelper.registerUser(false);
        LoginActivity login = restart(LoginActivity.class);
        // A name of one space counts as empty.
        assertEquals(login.getString(R.string.name_null), login(login, " ", "abc123"));
        assertEquals(login.getString(R.string.password_null), login(login, "admin", ""));
        assertEquals(login.getString(R.string.password_error), login(login, "admin", "abc124"));
        // Name matching is case-sensitive, and an unknown name gets the same message as a wrong
        // password.
        assertEquals(login.getString(R.string.password_error), login(login, "Admin", "abc123"));
        assertNull(shadowOf(login).getNextStartedActivity());
        login(login, "admin", "abc123");
        next(login, FunctionListActivity.class);
        assertTrue(login.isFinishing());
        // With the auto-login box left unticked, the stored flag stays false.
        assertFalse(storedUser().bAutoLogin);
    }

    @Test
    public void autoLoginCheckedAtLoginSkipsLoginOnTheNextStart() {
        AppTestHelper.registerUser(false);
        LoginActivity login = restart(LoginActivity.class);
        ((CheckBox) login.findViewById(R.id.che_AutoLog)).setChecked(true);
        login(login, "admin", "abc123");
        next(login, FunctionListActivity.class);
        assertTrue(storedUser().bAutoLogin);
        restart(FunctionListActivity.class);
    }

    @Test
    public void mainMenuOpensEachScreenAndStartsMyService() {
        AppTestHelper.registerUser(true);
        FunctionListActivity menu = restart(FunctionListActivity.class);
        // Opening the main menu starts MyService.
        assertEquals(MyService.class.getName(),
                shadowOf(menu).getNextStartedService().getComponent().getClassName());
        // Listed in the menu's row order, positions 0 to 9.
        Class<?>[] screens = {PlayViewActivity.class, PlaybackManagerActivity.class,
                DeviceManagementActivity.class, FavoriteActivity.class, AlarmTabActivity.class,
                ChaListActivity.class, ImageTabActivity.class, LocalCfgActivity.class,
                ModifyPasswordActivity.class, AboutActivity.class};
        ListView list = (ListView) menu.findViewById(R.id.functionListView);
        assertEquals(10, list.getCount());
        for (int i = 0; i < screens.length; i++) {
            // Passes a real row view from the adapter, as a tap would; the id argument repeats the
            // position.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            Intent intent = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // A second tap starts nothing until the screen opened returns.
            list.performItemClick(null, i, i);
            assertNull(shadowOf(menu).getNextStartedActivity());
            // Delivering the opened screen's cancelled result frees the menu again, which the next
            // pass of the loop needs to start its screen.
            shadowOf(menu).receiveResult(intent, Activity.RESULT_CANCELED, null);
        }
    }

    @Test
    public void backOnMainMenuLogsOutDevicesAndEndsTheAppObjects() throws Exception {
        AppTestHelper.registerUser(true);
        DeviceInfo dev = AppTestHelper.addDevice("dvr", 8000, 4);
        FunctionListActivity menu = restart(FunctionListActivity.class);
        // The login goes through the app's own engine, so it appears in info()'s logged-device
        // list.
        assertTrue(app().getNetSDKEngine().LoginDevice(dev.lDeviceID));
        assertEquals(1, info().m_logedDevInfoList.size());
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, info().m_logedDevInfoList.size());
        // GetUserList now fails although a user is stored, which shows the back key ended the
        // database engine.
        assertFalse(app().getDbEngine().GetUserList(new ArrayList<UserInfo>()));
        assertEquals(MyService.class.getName(),
                shadowOf(menu).getNextStoppedService().getComponent().getClassName());
        assertTrue(menu.isFinishing());
        // Here the process is killed later on another thread, so it is polled for. The register
        // and login screens below allow an immediate check.
        AppTestHelper.waitUntil("process end", () -> ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void backOnLoginAndRegisterEndsTheAppObjects() {
        RegisterActivity reg = launch(RegisterActivity.class);
        reg.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(reg.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertFalse(app().getDbEngine().GetUserList(new ArrayList<UserInfo>()));

        // Clears the recorded kill, so the check after the login screen's back press cannot pass
        // on the first kill.
        ShadowProcess.clearKilledProcesses();
        // The first back press ended the app objects, so they are loaded again before a user is
        // stored and the launcher runs.
        app().onCreate();
        AppTestHelper.registerUser(false);
        LoginActivity login = launch(LoginActivity.class);
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertFalse(app().getDbEngine().GetUserList(new ArrayList<UserInfo>()));
    }

    @Test
    public void myServiceFollowsStorageAndClosesOpenRecordings() throws Exception {
        AppTestHelper.registerUser(true);
        FunctionListActivity menu = restart(FunctionListActivity.class);
        // Storage reads as removed before the service is created, so its first check marks the
        // card unusable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // The service is built from the intent the menu started and is only created, so its
        // onCreate sets the storage flag and starts listening for media broadcasts.
        Robolectric.buildService(MyService.class, shadowOf(menu).getNextStartedService()).create();
        assertFalse(info().m_bSDUseable);
        Uri card = Uri.fromFile(Environment.getExternalStorageDirectory());
        // The broadcast is delivered on the main looper, so it takes effect only after idling.
        app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, card));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(info().m_bSDUseable);

        ListView list = (ListView) menu.findViewById(R.id.functionListView);
        // Row 0 opens live view; the recording is opened on its first pane.
        list.performItemClick(null, 0, 0);
        PlaySurfaceView pane = next(menu, PlayViewActivity.class).getPlayViewArray()[0];
        // A recording open on the first pane, as the record button opens it.
        byte[] head = new byte[40];
        head[8] = 2;
        pane.saveStreamHead(head);
        assertTrue(pane.createRecordFile(Environment.getExternalStorageDirectory() + "/Record/"));
        // The recording flag is set by hand, as the record button would set it, so writeRecordFile
        // accepts the 8 bytes.
        pane.m_bRecordStartStatus = true;
        assertTrue(pane.writeRecordFile(new byte[8], 8));
        app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, card));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(info().m_bSDUseable);
        // After the eject, the service has closed the open recording, so a further write on the
        // pane fails.
        assertFalse(pane.writeRecordFile(new byte[8], 8));
    }
}
