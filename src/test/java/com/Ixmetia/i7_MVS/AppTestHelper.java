package com.Ixmetia.i7_MVS;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.Ixmetia.i7_MVS.DBEngine.DBInfo.DeviceInfo;
import com.Ixmetia.i7_MVS.DBEngine.DBInfo.LocalCFGInfo;
import com.Ixmetia.i7_MVS.DBEngine.DBInfo.UserInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalObjectApp;
import com.hikvision.netsdk.HCNetSDK;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** Shared steps of the tests: the app as GlobalObjectApp built it, a user, the stand-in devices. */
public final class AppTestHelper {
    private AppTestHelper() {
    }

    public static GlobalObjectApp app() {
        return (GlobalObjectApp) RuntimeEnvironment.getApplication();
    }

    public static GlobalInfo info() {
        return app().getHKGlobalInfo();
    }

    /** Opens a screen while the app has no global info: it finishes at once and closes without a crash. */
    public static void finishesWithoutTheAppObjects(Class<? extends Activity> screen) {
        app().setHKGlobalInfo(null);
        ActivityController<? extends Activity> started = Robolectric.buildActivity(screen).create();
        assertTrue(started.get().isFinishing());
        started.destroy();
    }

    /** Stores the user "admin" / "abc123" the way RegisterActivity does and makes it current. */
    public static UserInfo registerUser(boolean autoLogin) {
        UserInfo user = new UserInfo();
        user.chUserName = "admin";
        user.chPassword = "abc123";
        user.bAutoLogin = autoLogin;
        LocalCFGInfo cfg = new LocalCFGInfo();
        cfg.chPicPath = "pic";
        cfg.chRecPath = "rec";
        cfg.nIAPID = 1;
        cfg.chIAPName = "wireless";
        cfg.nSpeed = 1;
        user.nUserID = app().getDbEngine().RegAUser(user, cfg);
        assertTrue(user.nUserID > 0);
        info().m_oUserInfo = user;
        app().getDbEngine().GetLocalCfg(user.nUserID, info().m_oLocalCFGInfo);
        return user;
    }

    /** Stores a stand-in device (stubs/devices.properties) and lists it as the app does. */
    public static DeviceInfo addDevice(String name, int port, int channels) throws Exception {
        DeviceInfo dev = new DeviceInfo();
        dev.chDeviceName = name;
        dev.chDeviceAddr = address(port);
        dev.nDevicePort = port;
        dev.chDeviceLoginName = "admin";
        dev.chDeviceLoginPwd = "12345";
        dev.nChannelNum = channels;
        assertTrue(app().getDbEngine().AddADevice(dev) > 0);
        info().m_devInfoList.clear();
        app().getDbEngine().GetDeviceList(info().m_devInfoList);
        return info().m_devInfoList.get(info().m_devInfoList.size() - 1);
    }

    /** The address of the stand-in device at that port: 127.0.0.2 for the one on 8001. */
    public static String address(int port) {
        return port == 8001 ? "127.0.0.2" : "127.0.0.1";
    }

    /** Builds the activity that the given one started last, through its whole start. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertTrue(intent.getComponent().getClassName(),
                intent.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, while the SDK and player threads work. */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Ends every login, stream and alarm of the stand-in SDK left by a test. */
    public static void endDevices() {
        HCNetSDK.getInstance().NET_DVR_Cleanup();
    }
}
