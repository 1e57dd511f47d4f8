/*
 * Robolectric tests of the collected channels and the bookmarks, reached from StartActivity
 * through the main menu to FavoriteActivity and its tabs. Each test starts with a registered
 * auto-login user and one dvr with 4 channels on port 8000. The steps tap through the screens.
 * Results are read from rows, toasts, the global in-memory lists, the database engine and raw
 * SQLite counts. Re-running app().onCreate shows what survives a restart.
 */
package com.Ixmetia.i7_MVS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.Ixmetia.i7_MVS.DBEngine.DBInfo.DeviceInfo;
import com.Ixmetia.i7_MVS.DBEngine.DBInfo.GroupItemInfo;
import com.Ixmetia.i7_MVS.MainInterface.FunctionListActivity;
import com.Ixmetia.i7_MVS.MainInterface.StartActivity;
import com.Ixmetia.i7_MVS.MyGroup.BookmarkActivity;
import com.Ixmetia.i7_MVS.MyGroup.DevChanListActivity;
import com.Ixmetia.i7_MVS.MyGroup.FavoriteActivity;
import com.Ixmetia.i7_MVS.MyGroup.GroupListActivity;
import com.Ixmetia.i7_MVS.iVMSInfo.HKBookMarkInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.HKBookMarkItemInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Issue 11: the channel collection and the bookmarks (MyGroup). */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {
    /**
     * Item id passed to onOptionsItemSelected; openAdd shows that it makes the channel list start
     * DevChanListActivity.
     */
    private static final int MENU_ADD = 2;
    /**
     * The copy addDevice returns from the global list; it carries the stored lDeviceID and the
     * channel names that channelName and saveBookmark read.
     */
    private DeviceInfo dvr;

    @Before
    public void setUp() throws Exception {
        AppTestHelper.registerUser(true);
        dvr = AppTestHelper.addDevice("dvr", 8000, 4);
    }

    @After
    public void tearDown() {
        // Runs after every test, so logins left by one test don't reach the next.
        AppTestHelper.endDevices();
    }

    @Test
    public void emptyTabsSayTheListIsEmpty() throws Exception {
        FavoriteActivity favorite = openFavorite();
        assertEquals(0, channelList(channels(favorite)).getAdapter().getCount());
        // An empty tab shows the grouplist_null toast.
        assertEquals(string(R.string.grouplist_null), toast());
        // Without the reset, the check below would read the channel tab's toast again.
        ShadowToast.reset();
        assertEquals(0, bookmarkList(bookmarks(favorite)).getAdapter().getCount());
        assertEquals(string(R.string.grouplist_null), toast());
    }

    @Test
    public void addsAChannelThatStaysAfterARestart() throws Exception {
        DevChanListActivity add = openAdd(channels(openFavorite()));
        // Device 0 is dvr, so this collects its second channel.
        tapChannel(add, 0, 1);
        // The toast joins the device name, the channel name and the success text with spaces.
        assertEquals("dvr " + channelName(1) + " " + string(R.string.additem_success), toast());
        assertEquals(1, storedChannels());
        // A second tap on the same channel gives groupexist_err and stores nothing.
        tapChannel(add, 0, 1);
        assertEquals(string(R.string.groupexist_err), toast());
        assertEquals(1, storedChannels());

        // Back with a null event; the add screen is expected to start FavoriteActivity.
        add.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        FavoriteActivity favorite = AppTestHelper.next(add, FavoriteActivity.class);
        assertRows(channelList(channels(favorite)), channelName(1) + "/dvr");

        // Re-running onCreate reloads the global lists from the database, so the row must come
        // from stored data.
        AppTestHelper.app().onCreate(); // the app starts again over the same database
        assertRows(channelList(channels(openFavorite())), channelName(1) + "/dvr");
    }

    @Test
    public void collectsAtMost32Channels() throws Exception {
        // nvr, device index 1, has 40 channels, more than the 32 the collection allows.
        AppTestHelper.addDevice("nvr", 8001, 40);
        DevChanListActivity add = openAdd(channels(openFavorite()));
        for (int i = 0; i < 32; i++) {
            tapChannel(add, 1, i);
        }
        // The 33rd channel (index 32) is refused, and neither the database nor the global list
        // grows.
        tapChannel(add, 1, 32);
        assertEquals(string(R.string.groupnum_beyond32), toast());
        assertEquals(32, storedChannels());
        assertEquals(32, AppTestHelper.info().m_groupItemInfoList.size());

        GroupListActivity list = channels(openFavorite());
        ShadowToast.reset();
        // At the limit the add item is refused before the picker opens, so no activity is started.
        list.onOptionsItemSelected(new RoboMenuItem(MENU_ADD));
        assertEquals(string(R.string.groupnum_beyond32), toast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void removesACollectedChannel() throws Exception {
        DevChanListActivity add = openAdd(channels(openFavorite()));
        // Collects channels 0 and 2; deleting row 0 must leave only channel 2.
        tapChannel(add, 0, 0);
        tapChannel(add, 0, 2);
        ListView list = channelList(channels(openFavorite()));
        // The delete button comes from the laid-out row, whose click listener the adapter set.
        row(list, 0).findViewById(R.id.imgb_Delete).performClick();
        clickOk();
        assertRows(list, channelName(2) + "/dvr");
        assertEquals(1, storedChannels());
        assertEquals(channelName(2), AppTestHelper.info().m_groupItemInfoList.get(0).sChannelName);
    }

    @Test
    public void deletesABookmarkWithItsItems() throws Exception {
        // "front" gets two items (channels 0 and 1), "back" gets one.
        saveBookmark("front", 0, 1);
        saveBookmark("back", 2);
        ListView list = bookmarkList(bookmarks(openFavorite()));
        assertRows(list, "front", "back");
        row(list, 0).findViewById(R.id.bookmarkDelBtn).performClick();
        // Lets the work posted by the click run before the latest alert dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        clickOk();
        assertRows(list, "back");
        assertEquals("back", AppTestHelper.info().mBookMarkInfoList.get(0).getBookMarkName());
        // bookmarkiteminfo's chReserve1 holds the bookmark name, so these counts show front's row
        // and both its items gone while back's single item stays.
        assertEquals(0, rows("bookmarkinfo", "chBookMarkName", "front"));
        assertEquals(0, rows("bookmarkiteminfo", "chReserve1", "front"));
        assertEquals(1, rows("bookmarkiteminfo", "chReserve1", "back"));
    }

    @Test
    public void startListsEveryBookmarkAfterAnEmptyOne() throws Exception {
        saveBookmark("front", 0);
        // No channels means a bookmark without items.
        saveBookmark("nothing"); // saved while no pane played
        saveBookmark("back", 1, 2);
        // The restart lists front and back in saved order, and the table holds no row named
        // "nothing".
        AppTestHelper.app().onCreate();
        assertRows(bookmarkList(bookmarks(openFavorite())), "front", "back");
        assertEquals(0, rows("bookmarkinfo", "chBookMarkName", "nothing"));
    }

    // ---- steps

    /** Launcher -> main menu -> My group. */
    private static FavoriteActivity openFavorite() {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        FunctionListActivity menu = AppTestHelper.next(start, FunctionListActivity.class);
        // Position 3 of the main menu opens FavoriteActivity.
        shadowOf((ListView) menu.findViewById(R.id.functionListView)).performItemClick(3);
        return AppTestHelper.next(menu, FavoriteActivity.class);
    }

    private static GroupListActivity channels(FavoriteActivity favorite) {
        favorite.findViewById(R.id.channelsBtn).performClick();
        return tab(favorite, GroupListActivity.class);
    }

    @Test
    public void bookmarksAndChannelListFinishWithoutTheAppObjects() {
        // Both screens must finish when the app has no global info.
        AppTestHelper.finishesWithoutTheAppObjects(BookmarkActivity.class);
        AppTestHelper.finishesWithoutTheAppObjects(DevChanListActivity.class);
    }

    private static BookmarkActivity bookmarks(FavoriteActivity favorite) {
        favorite.findViewById(R.id.bookmarkBtn).performClick();
        return tab(favorite, BookmarkActivity.class);
    }

    /** The real TabHost starts the current tab's activity; Robolectric's keeps only its intent. */
    private static <T extends Activity> T tab(TabActivity host, Class<T> expected) {
        Intent intent = shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Unlike AlarmTest's tabChild, no parent is set for the built child.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static DevChanListActivity openAdd(GroupListActivity list) {
        // Calls the handler with a fake item instead of opening the options menu.
        list.onOptionsItemSelected(new RoboMenuItem(MENU_ADD));
        return AppTestHelper.next(list, DevChanListActivity.class);
    }

    private static void tapChannel(DevChanListActivity add, int device, int channel) {
        ExpandableListView list = (ExpandableListView) add.findViewById(R.id.exlist_ChanList);
        // Expanding the group first gives its children rows in the flat list.
        list.expandGroup(device);
        // Flat index counts group rows and expanded children: with group 0 expanded, child 1 sits
        // at 2 (header 0, child 0 at 1).
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(device, channel));
        // Clicks by position with a null view and id 0, as the adapter's click listener receives
        // them.
        list.performItemClick(null, flat, 0);
    }

    /** As live view saves one: an item per playing pane, listed and stored. */
    private void saveBookmark(String name, int... channels) {
        HKBookMarkInfo bookmark = new HKBookMarkInfo();
        bookmark.setBookMarkName(name);
        for (int i = 0; i < channels.length; i++) {
            HKBookMarkItemInfo item = new HKBookMarkItemInfo();
            item.setBookMarkName(name);
            item.setDeviceID((int) dvr.lDeviceID);
            item.setChannelNo(channels[i]);
            // Pane numbers start at 1, one per channel in the given order.
            item.setPlayViewNO(i + 1);
            item.setStreamType(0);
            bookmark.addBookMarkItem(item);
        }
        // Saved both to the global list and to the database, so the screen and a restart both see
        // it.
        AppTestHelper.info().mBookMarkInfoList.add(bookmark);
        assertTrue(AppTestHelper.app().getDbEngine().addBookmarkItem(bookmark));
    }

    private static void clickOk() {
        // Confirms the latest alert dialog, then idles so the deletion's posted work finishes.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- what the screens and the database show

    private static ListView channelList(GroupListActivity screen) {
        return (ListView) screen.findViewById(R.id.channel_favorite_List);
    }

    private static ListView bookmarkList(BookmarkActivity screen) {
        return (ListView) screen.findViewById(R.id.bookmarkList);
    }

    private static View row(ListView list, int position) {
        // Idling first lets the list lay out; getChildAt returns null for a position without a
        // child view.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position);
    }

    /** Rows as "channel/device" for the channels, or the bookmark names. */
    private static void assertRows(ListView list, String... expected) {
        // Channel rows carry tex_ChanName, while bookmark rows don't and fall back to
        // bookmarkNameTxt. Each row ends with ';', e.g. "ch/dvr;", matching the joined expected
        // values.
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = (TextView) row.findViewById(R.id.tex_ChanName);
            shown.append(name != null ? name.getText() + "/"
                    + ((TextView) row.findViewById(R.id.tex_DevName)).getText()
                    : ((TextView) row.findViewById(R.id.bookmarkNameTxt)).getText()).append(';');
        }
        assertEquals(String.join(";", expected) + ";", shown.toString());
    }

    private String channelName(int index) {
        return dvr.m_channelInfoArray[index].chChannelName;
    }

    private static int storedChannels() {
        ArrayList<GroupItemInfo> items = new ArrayList<>();
        // A false return from the engine fails the test instead of counting an empty list.
        assertTrue(AppTestHelper.app().getDbEngine().GetGroupItemList(items));
        return items.size();
    }

    private static long rows(String table, String column, String value) {
        // Opens the app's database.hik file read-only in a separate connection, closed in finally.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(AppTestHelper.app()
                .getDatabasePath("database.hik").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.queryNumEntries(db, table, column + "=?", new String[] {value});
        } finally {
            db.close();
        }
    }

    private static String toast() throws InterruptedException {
        // Waits because MyToast posts the toast to the main looper instead of showing it at once.
        AppTestHelper.waitUntil("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String string(int id) {
        return AppTestHelper.app().getString(id);
    }
}
