/*
 * Robolectric tests of the camera list screen, driven through CamListActivity and the
 * CamApplication's cameraList. Results are checked against views, AlertDialogs, started intents
 * and the camdevice and snapshot tables, read back through DatabaseManager. Most tests first store
 * camera rows with TestApp.storeCamera and then start the camera tab, so the list is loaded from
 * those rows. The static helpers read a view's colour, text or visibility, the class of the next
 * started activity and the camdevice row count. confirm checks a dialog's message and presses its
 * positive button, and tearDown calls TestApp.stopCameras after every test.
 */
package com.tutk.AirsightX10;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.*;
import android.widget.TextView;

import com.belnevel.camera.setting.CameraSetting;
import com.tutk.AirsightX10.camera.MyCamera;
import com.tutk.AirsightX10.db.DatabaseManager;
import com.tutk.AirsightX10.util.Utils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;

/** The Camera tab: start-up load, edit mode, delete, opening cells, the add limit, quitting. */
@RunWith(RobolectricTestRunner.class)
public class CamListTest {
    /**
     * Three UIDs: the status test expects A to come online, B to be refused for a wrong password
     * and NONE never to connect.
     */
    static final String A = "SIMCAMA0000000000001", B = "SIMCAMB0000000000002", NONE = "NOSUCHCAMERA00000009";

    @After
    public void tearDown() {
        TestApp.stopCameras();
    }

    static CamApplication app() {
        return (CamApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Reads a status dot's current text colour, which is how the list shows each camera's state.
     */
    static int color(Activity a, int dot) {
        return ((TextView) a.findViewById(dot)).getCurrentTextColor();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /**
     * getNextStartedActivity consumes the intent it returns, so consecutive calls see consecutive
     * launches; with nothing started it returns null and this throws.
     */
    static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Uses a fresh DatabaseManager and closes both cursor and database, so it can be called
     * several times in one test.
     */
    static int rows() {
        SQLiteDatabase db = new DatabaseManager(app()).getReadableDatabase();
        Cursor c = db.query("camdevice", null, null, null, null, null, null);
        int n = c.getCount();
        c.close();
        db.close();
        return n;
    }

    @Test
    public void startupShowsEachCameraWithItsStatus() {
        TestApp.storeCamera("Front", A, "admin");
        TestApp.storeCamera("Back", B, "wrong");
        TestApp.storeCamera("Gone", NONE, "admin");
        CamListActivity l = TestApp.startCameraTabConnected();
        // The three colours follow the three stored rows in order: right password gives green,
        // wrong password yellow, and a UID that never connects red.
        TestApp.waitFor(() -> color(l, R.id.st1) == Color.GREEN && color(l, R.id.st2) == Color.YELLOW
                && color(l, R.id.st3) == Color.RED, 5000);
        assertEquals("Front", text(l, R.id.uid_1));
        // cam_status_1 holds the UID rather than a status word; the first cell's add button is
        // hidden because a camera fills it, while the fourth cell, empty with three cameras, shows
        // it.
        assertEquals(A, text(l, R.id.cam_status_1));
        assertEquals(View.GONE, shown(l, R.id.add_btn_1));
        assertEquals(View.VISIBLE, shown(l, R.id.add_btn_4));
    }

    static void confirm(String message) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    @Test
    public void deleteByButtonAndByLongPressAfterAsking() throws Exception {
        TestApp.storeCamera("Front", A, "admin");
        TestApp.storeCamera("Back", B, "admin");
        File shot = new File(app().getFilesDir(), "shot.jpg");
        assertTrue(shot.createNewFile());
        // A snapshot row for A pointing at a real file, so the delete can be seen removing both
        // the file and the row.
        ContentValues row = new ContentValues();
        row.put("dev_uid", A);
        row.put("file_path", shot.getPath());
        new DatabaseManager(app()).getWritableDatabase().insert("snapshot", null, row);
        CamListActivity l = TestApp.startCameraTab();
        String ask = l.getString(R.string.tips_remove_camera_confirm);
        // left_bt enters edit mode, which makes delete1 visible.
        l.findViewById(R.id.left_bt).performClick();
        l.findViewById(R.id.delete1).performClick();
        confirm(ask);
        assertEquals(1, app().cameraList.size());
        assertEquals(1, rows());
        // With the first camera gone, Back moves up into the first cell.
        assertEquals("Back", text(l, R.id.uid_1));
        assertFalse(shot.exists());
        // A long press on the first cell deletes through the same confirmation; with none left the
        // first cell offers its add button again.
        l.findViewById(R.id.Layout_addCamOne).performLongClick();
        confirm(ask);
        assertEquals(0, app().cameraList.size());
        assertEquals(0, rows());
        assertEquals(View.VISIBLE, shown(l, R.id.add_btn_1));
    }

    @Test
    public void receiversAndListenersLastAsLongAsTheScreen() {
        TestApp.storeCamera("Front", A, "admin");
        // CamListActivity gets its own controller so its pause, stop, resume and destroy can be
        // driven one step at a time.
        Robolectric.buildActivity(MainActivity.class).setup();
        org.robolectric.android.controller.ActivityController<CamListActivity> c =
                Robolectric.buildActivity(CamListActivity.class).setup();
        // back from the add screen, a camera added there is added once
        c.pause().stop().start().resume();
        AddCamTest.fill(Robolectric.buildActivity(AddCamActivity.class).setup().get(), B, "Back", "admin");
        TestApp.idle();
        // Two means A plus B counted once after the pause and resume cycle.
        assertEquals(2, app().cameraList.size());
        // the home key's receiver unregisters itself; destroying the screen lets go of all
        app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        TestApp.idle();
        c.pause().stop().destroy();
        // Each unregister attempt must return false, showing destroy has already taken the
        // activity off every camera's listeners.
        for (MyCamera cam : app().cameraList)
            assertFalse(cam.unregisterIOTCListener(c.get()));
    }

    @Test
    public void editModeAndCellsOpenTheirScreens() {
        TestApp.storeCamera("Front", A, "admin");
        CamListActivity l = TestApp.startCameraTab();
        // A tap on the filled first cell opens LiveViewActivity and sets selectedCamera to that
        // same object; the empty second cell and right_bt both open WayOfAddCamActivity.
        l.findViewById(R.id.Layout_addCamOne).performClick();
        assertEquals(LiveViewActivity.class.getName(), started(l));
        assertSame(app().cameraList.get(0), app().selectedCamera);
        l.findViewById(R.id.Layout_addCamTwo).performClick();
        assertEquals(WayOfAddCamActivity.class.getName(), started(l));
        l.findViewById(R.id.right_bt).performClick();
        assertEquals(WayOfAddCamActivity.class.getName(), started(l));
        // left_bt toggles: the first press shows Done with set1 and delete1 visible, the second
        // shows Edit Cams and hides them; delete2 stays hidden since cell two is empty.
        for (String label : new String[] { "Done", "Edit Cams" }) {
            l.findViewById(R.id.left_bt).performClick();
            assertEquals(label, text(l, R.id.edit));
            int editing = label.equals("Done") ? View.VISIBLE : View.GONE;
            assertEquals(editing, shown(l, R.id.set1));
            assertEquals(editing, shown(l, R.id.delete1));
            assertEquals(View.GONE, shown(l, R.id.delete2));
            if (editing == View.VISIBLE) {
                // Only in the Done pass is set1 visible, and there it opens CameraSetting.
                l.findViewById(R.id.set1).performClick();
                assertEquals(CameraSetting.class.getName(), started(l));
            }
        }
    }

    @Test
    public void everyWayOfAddingRefusesANinthCamera() {
        // Eight stored cameras fill the list, so every way of adding meets the ninth.
        for (int i = 1; i <= 8; i++)
            TestApp.storeCamera("Cam" + i, "NOSUCHCAMERA0000000" + i, "admin");
        TestApp.startCameraTab();
        WayOfAddCamActivity way = Robolectric.buildActivity(WayOfAddCamActivity.class).setup().get();
        // Each way must toast maxNumber and start nothing; shownToastCount of 4 then means one
        // toast per way.
        for (int id : new int[] { R.id.way_qrcode, R.id.way_input, R.id.way_key_configuration, R.id.way_local_network }) {
            way.findViewById(id).performClick();
            assertEquals(way.getString(R.string.maxNumber), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(way).getNextStartedActivity());
        }
        assertEquals(4, ShadowToast.shownToastCount());
    }

    @Test
    public void backOnTheCameraTabAsksToQuit() {
        CamListActivity l = TestApp.startCameraTab();
        // onKeyDown must report back as handled and show yes_noExit; the negative button leaves
        // the activity running.
        assertTrue(l.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(l.getString(R.string.yes_noExit), shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(l.isFinishing());
    }

    @Test
    public void statusFollowsTheSessionAndChannelResults() {
        TestApp.startCameraTab();
        // A camera built directly, not loaded from the database, reports connecting before any
        // connect.
        MyCamera cam = new MyCamera("Back", B, "admin", "wrong", app());
        assertEquals("connecting", cam.exportStatus());
        cam.connect(B);
        cam.start(0, "admin", "wrong");
        cam.disconnect();
        // a wrong password stays the status until the next connect
        TestApp.waitFor(() -> !cam.isSessionConnected() && cam.exportStatus().equals("password wrong"), 3000);
        // A new connect with the right password replaces the earlier status with online; after
        // disconnect only the offline prefix is checked.
        cam.connect(B);
        cam.start(0, "admin", "admin");
        TestApp.waitFor(() -> cam.exportStatus().equals("online"), 3000);
        cam.disconnect();
        TestApp.waitFor(() -> cam.exportStatus().startsWith("offline"), 3000);
    }

    @Test
    public void newPasswordStoredUnderDbIdZeroIsLoadedNextStart() {
        TestApp.storeCamera("Front", A, "old");
        TestApp.storeCamera("Back", B, "keep");
        // Writes password admin to dbid 0; the next load must give it to the first camera (A) and
        // leave B's keep untouched.
        new DatabaseManager(app()).updateDeviceInfoByDBID(0, A, "Front", "", "", "admin", "admin", 0, 0);
        TestApp.startCameraTab();
        assertEquals("admin", app().cameraList.get(0).getPassword());
        assertEquals("keep", app().cameraList.get(1).getPassword());
    }

    @Test
    public void unreadCountOfACameraIsTakenOffTheTotal() {
        // The total starts at 7; the num read for A, taken off the total by the null-UID call,
        // must leave 4, so num is 3, and A reads 0 afterwards.
        Utils.getSharedPreferences(app()).edit().putInt("event_num_total", 7).commit();
        Utils.writeAndGetInShared(A, app(), 3, 3L);
        // as EventListActivity opens a camera's events
        int num = Utils.writeAndGetInShared(A, app(), 5, 0L);
        Utils.writeAndGetInShared(A, app(), 3, 0L);
        assertEquals(4, Utils.writeAndGetInShared(null, app(), 4, num));
        assertEquals(0, Utils.writeAndGetInShared(A, app(), 5, 0L));
    }
}
