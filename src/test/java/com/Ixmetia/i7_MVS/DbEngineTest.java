/*
 * Checks DbEngine and DomainInfoDbAdapter against Robolectric's Android database. A registered
 * user and an added device are read back through GetDeviceList, and a stored domain is read back
 * through a cursor.
 */
package com.Ixmetia.i7_MVS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.Ixmetia.i7_MVS.DBEngine.DBInfo.DeviceInfo;
import com.Ixmetia.i7_MVS.DBEngine.DBInfo.LocalCFGInfo;
import com.Ixmetia.i7_MVS.DBEngine.DBInfo.UserInfo;
import com.Ixmetia.i7_MVS.DBEngine.DatabaseHelper;
import com.Ixmetia.i7_MVS.DBEngine.DbEngine;
import com.Ixmetia.i7_MVS.DBEngine.DomainInfoDbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DbEngineTest {
    @Test
    public void storesAUserAndADeviceWithItsChannels() throws Exception {
        DbEngine db = new DbEngine(RuntimeEnvironment.getApplication());
        // OpenDb is asserted before any other engine call, so a failure to open shows up here
        // rather than as a later zero id.
        assertTrue(db.OpenDb());
        UserInfo user = new UserInfo();
        user.chUserName = "admin";
        user.chPassword = "abc123";
        LocalCFGInfo cfg = new LocalCFGInfo();
        cfg.chPicPath = "pic";
        cfg.chRecPath = "rec";
        cfg.chIAPName = "wireless";
        cfg.nIAPID = 1;
        cfg.nSpeed = 1;
        // A user and its local settings are registered before the device is added, and a positive
        // return is taken as success.
        assertTrue(db.RegAUser(user, cfg) > 0);

        DeviceInfo dev = new DeviceInfo();
        dev.chDeviceName = "dvr";
        dev.chDeviceAddr = "127.0.0.1";
        dev.nDevicePort = 8000;
        dev.chDeviceLoginName = "admin";
        dev.chDeviceLoginPwd = "12345";
        dev.nChannelNum = 4;
        long id = db.AddADevice(dev);
        // The message carries GetErrorNum, so a refused insert reports the engine's error number
        // instead of a bare failure.
        assertTrue("error " + db.GetErrorNum(), id > 0);

        ArrayList<DeviceInfo> list = new ArrayList<DeviceInfo>();
        assertTrue(db.GetDeviceList(list));
        assertEquals(1, list.size());
        assertEquals("dvr", list.get(0).chDeviceName);
        // The listed lDeviceID equals the id that AddADevice returned, so that return value is the
        // key later lookups use.
        assertEquals(id, list.get(0).lDeviceID);
    }

    @Test
    public void readsAStoredDomainBack() {
        // The adapter is handed a writable database from a new DatabaseHelper on the same
        // application context.
        DomainInfoDbAdapter domains = new DomainInfoDbAdapter(RuntimeEnvironment.getApplication(),
                new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase());
        assertTrue(domains.createDomainInfo(3, "example.com", 0, 0, null, null) > 0);
        // The query uses the same first argument, 3, that createDomainInfo was given, and column 1
        // of the first row holds the domain name.
        Cursor cursor = domains.getAllDomainInfo(3);
        assertTrue(cursor.moveToFirst());
        assertEquals("example.com", cursor.getString(1));
        cursor.close();
    }
}
