/*
 * Checks the screens reached from the main menu's password, local settings and About rows. Each
 * test registers a user, then restart reruns the application's onCreate and the launcher, so that
 * whatever a screen saved must come back from storage. open taps a menu row and answers the
 * started screen with RESULT_CANCELED, so the same menu can open another row later. save fills the
 * screen's own options menu, picks item 0 and returns the newest toast. tearDown ends any devices
 * the helper started.
 */
package com.Ixmetia.i7_MVS;

import static com.Ixmetia.i7_MVS.AppTestHelper.app;
import static com.Ixmetia.i7_MVS.AppTestHelper.info;
import static com.Ixmetia.i7_MVS.AppTestHelper.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.Ixmetia.i7_MVS.About.AboutActivity;
import com.Ixmetia.i7_MVS.AccountCfg.ModifyPasswordActivity;
import com.Ixmetia.i7_MVS.DBEngine.DBInfo.UserInfo;
import com.Ixmetia.i7_MVS.LocalCfg.LocalCfgActivity;
import com.Ixmetia.i7_MVS.Login.LoginActivity;
import com.Ixmetia.i7_MVS.MainInterface.FunctionListActivity;
import com.Ixmetia.i7_MVS.MainInterface.StartActivity;
import com.Ixmetia.i7_MVS.RealPlay.PlayViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @After
    public void tearDown() {
        AppTestHelper.endDevices();
    }

    /** The next start of the app: GlobalObjectApp.onCreate loads the stored data again, then the launcher. */
    private static <T extends Activity> T restart(Class<T> expected) {
        // With auto-login on, the launcher goes on to the menu; once it is off, it goes to login,
        // as the password test shows.
        app().onCreate();
        return next(Robolectric.buildActivity(StartActivity.class).setup().get(), expected);
    }

    /** The screen of the given main menu row, built; the menu takes taps again afterwards. */
    private static <T extends Activity> T open(FunctionListActivity menu, int row, Class<T> expected) {
        ListView list = (ListView) menu.findViewById(R.id.functionListView);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // The intent is peeked before next consumes it, so it can be answered afterwards.
        Intent intent = shadowOf(menu).peekNextStartedActivity();
        T screen = next(menu, expected);
        shadowOf(menu).receiveResult(intent, Activity.RESULT_CANCELED, null);
        return screen;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Picks the screen's own menu item Save and returns the toast it shows. */
    private static String save(Activity a) {
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        a.onOptionsItemSelected(menu.getItem(0));
        // Pending main-looper work runs so that a toast from the save is the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String changePassword(Activity a, String old, String pwd, String retyped) {
        type(a, R.id.edt_oldpwd, old);
        type(a, R.id.edt_newpwd, pwd);
        type(a, R.id.edt_renewpwd, retyped);
        return save(a);
    }

    private static UserInfo storedUser() {
        ArrayList<UserInfo> users = new ArrayList<UserInfo>();
        assertTrue(app().getDbEngine().GetUserList(users));
        // The first stored user, the only one these tests register.
        return users.get(0);
    }

    @Test
    public void changedPasswordIsStoredLoginTakesItAndAutoLoginIsOff() {
        AppTestHelper.registerUser(true);
        // Row 8 of the menu opens the password change screen.
        Activity pwd = open(restart(FunctionListActivity.class), 8, ModifyPasswordActivity.class);
        changePassword(pwd, "abc123", "new456", "new456");
        assertTrue(pwd.isFinishing());
        // Both the in-memory user and the database row take the new password, and both have
        // auto-login turned off.
        assertEquals("new456", info().m_oUserInfo.chPassword);
        assertFalse(info().m_oUserInfo.bAutoLogin);
        assertEquals("new456", storedUser().chPassword);
        assertFalse(storedUser().bAutoLogin);

        // With auto-login off, a restart lands on login, where the old password is refused.
        LoginActivity login = restart(LoginActivity.class);
        type(login, R.id.edt_UsrPwd, "abc123");
        login.findViewById(R.id.btn_Login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(login.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
        type(login, R.id.edt_UsrPwd, "new456");
        login.findViewById(R.id.btn_Login).performClick();
        next(login, FunctionListActivity.class);
    }

    @Test
    public void passwordChangeRefusesBadInput() {
        AppTestHelper.registerUser(true);
        Activity pwd = open(restart(FunctionListActivity.class), 8, ModifyPasswordActivity.class);
        // 33 characters is refused as too long. Five ("new45") is too short, while six ("new456")
        // passes in the other test.
        String longText = "abcdefghijklmnopqrstuvwxyz0123456";
        assertEquals(pwd.getString(R.string.oldpwd_err), changePassword(pwd, "abc124", "new456", "new456"));
        assertEquals(pwd.getString(R.string.password_null), changePassword(pwd, "abc123", "", ""));
        // A slash makes the password illegal.
        assertEquals(pwd.getString(R.string.password_illegal), changePassword(pwd, "abc123", "new/456", "new/456"));
        assertEquals(pwd.getString(R.string.pwdshorter_illegal), changePassword(pwd, "abc123", "new45", "new45"));
        assertEquals(pwd.getString(R.string.pwdlonger_illegal), changePassword(pwd, "abc123", longText, longText));
        assertEquals(pwd.getString(R.string.password_diff), changePassword(pwd, "abc123", "new456", "new457"));
        // After every refusal the screen stays open, and the stored password and auto-login are
        // unchanged.
        assertFalse(pwd.isFinishing());
        assertEquals("abc123", storedUser().chPassword);
        assertTrue(storedUser().bAutoLogin);
    }

    @Test
    public void localSettingsAreStoredShownAgainAndLiveViewUsesTheSpeed() {
        AppTestHelper.registerUser(true);
        FunctionListActivity menu = restart(FunctionListActivity.class);
        // Row 7 opens local settings. A fresh user shows auto-login at position 0 and speed 1.
        Activity cfg = open(menu, 7, LocalCfgActivity.class);
        Spinner auto = (Spinner) cfg.findViewById(R.id.spn_AutoLog);
        SeekBar bar = (SeekBar) cfg.findViewById(R.id.sek_PTZSpeed);
        TextView shown = (TextView) cfg.findViewById(R.id.tex_SpeedValue);
        assertEquals(0, auto.getSelectedItemPosition());
        assertEquals("1", shown.getText().toString());
        auto.setSelection(1);
        bar.setProgress(272);
        // The label follows the bar: 272 shows 7 and 150 shows 4.
        assertEquals("7", shown.getText().toString());
        bar.setProgress(150);
        assertEquals("4", shown.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        save(cfg);
        assertTrue(cfg.isFinishing());
        // Spinner position 1 turns auto-login off when saved.
        assertFalse(info().m_oUserInfo.bAutoLogin);
        // Row 0 opens live view, whose first view takes the saved speed 4.
        assertEquals(4, open(menu, 0, PlayViewActivity.class).getPlayViewArray()[0].m_iPTZSpeed);

        LoginActivity login = restart(LoginActivity.class);
        type(login, R.id.edt_UsrPwd, "abc123");
        login.findViewById(R.id.btn_Login).performClick();
        cfg = open(next(login, FunctionListActivity.class), 7, LocalCfgActivity.class);
        assertEquals(1, ((Spinner) cfg.findViewById(R.id.spn_AutoLog)).getSelectedItemPosition());
        assertEquals("4", ((TextView) cfg.findViewById(R.id.tex_SpeedValue)).getText().toString());
        // Reopened, the bar sits at 123 rather than the 150 it was dragged to, but it still shows
        // speed 4.
        assertEquals(123, ((SeekBar) cfg.findViewById(R.id.sek_PTZSpeed)).getProgress());
    }

    @Test
    public void networkButtonAsksForTheWirelessSettings() {
        AppTestHelper.registerUser(true);
        Activity cfg = open(restart(FunctionListActivity.class), 7, LocalCfgActivity.class);
        cfg.findViewById(R.id.btn_NetCfg).performClick();
        // By default the button asks for the Settings$WirelessSettingsActivity component.
        Intent intent = shadowOf(cfg).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, intent.getAction());
        assertEquals(new ComponentName("com.android.settings",
                "com.android.settings.Settings$WirelessSettingsActivity"), intent.getComponent());

        ComponentName old = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = old.getPackageName();
        settings.activityInfo.name = old.getClassName();
        // Once the package manager resolves the older WirelessSettings component, the button
        // starts that one instead.
        shadowOf(cfg.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).setComponent(old), settings);
        cfg.findViewById(R.id.btn_NetCfg).performClick();
        assertEquals(old, shadowOf(cfg).getNextStartedActivity().getComponent());
    }

    @Test
    public void localSettingsFinishWithoutTheAppObjects() {
        AppTestHelper.finishesWithoutTheAppObjects(LocalCfgActivity.class);
    }

    @Test
    public void aboutShowsItsScreenAndTitle() {
        AppTestHelper.registerUser(true);
        Activity about = open(restart(FunctionListActivity.class), 9, AboutActivity.class);
        assertFalse(about.isFinishing());
        assertEquals(about.getString(R.string.about_title),
                ((TextView) about.findViewById(R.id.navigationbar_title)).getText().toString());
        // The About screen registers itself in the app's info object.
        assertEquals(about, info().m_oAboutActivity);
    }
}
