/*
 * Robolectric tests of LiveViewActivity, reached as a user reaches it: a camera row is stored, the
 * camera tab is started connected, and the intent from tapping the first cell builds the live
 * view. Actions go through dragGridView tiles by position, buttons and popups. They are checked by
 * toasts, tile drawables and lines the camera writes under the IOTCSim log tag, which camLog waits
 * for. waitForPicture renders the Monitor until its centre is not black, and tests that need a
 * frame call it first. Files land under external storage in P2PCam/DoorUID_ plus the UID, and
 * stored reads the camdevice row back; NATIVE graphics give real pixels to check.
 */
package com.tutk.AirsightX10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belnevel.camera.setting.CameraSetting;
import com.tutk.AirsightX10.db.DatabaseManager;
import com.tutk.AirsightX10.util.Utils;
import com.tutk.IOTC.Monitor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The live view as a tap on a camera cell opens it; the stand-in camera's log shows what it did. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewTest {

    private static final String A = "SIMCAMA0000000000001";
    /**
     * list, ctl and live are set by open and reopen and shared by the helpers; ctl is kept so
     * tests can rotate or destroy the live view.
     */
    private CamListActivity list;
    private ActivityController<LiveViewActivity> ctl;
    private LiveViewActivity live;

    @After
    public void stop() {
        TestApp.stopCameras();
    }

    private void open(String password) {
        TestApp.storeCamera("Door", A, password);
        list = TestApp.startCameraTabConnected();
        reopen();
    }

    /**
     * Taps the first cell again and builds a new LiveViewActivity from that intent, so a destroyed
     * live view can be followed by a fresh one to check what persisted.
     */
    private void reopen() {
        list.findViewById(R.id.Layout_addCamOne).performClick();
        ctl = Robolectric.buildActivity(LiveViewActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        live = ctl.get();
    }

    /**
     * Builds the tile's view through the adapter so the click carries a real view; positions
     * follow the adapter's tile order.
     */
    private void grid(int pos) {
        GridView g = live.findViewById(R.id.dragGridView);
        g.performItemClick(g.getAdapter().getView(pos, null, g), pos, pos);
    }

    /**
     * The item_image drawable id in the tile's map shows whether a toggle tile is on or off.
     */
    private int tile(int pos) {
        GridView g = live.findViewById(R.id.dragGridView);
        return (Integer) ((Map<?, ?>) g.getAdapter().getItem(pos)).get("item_image");
    }

    private void tap(int id) {
        live.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) live.findViewById(id)).getText().toString();
    }

    private void toast(int id) {
        assertEquals(live.getString(id), ShadowToast.getTextOfLatestToast());
    }

    /** Waits for the camera's log line, then a moment for its reply to reach the app. */
    private static void camLog(String line) {
        // Matches any line logged under the tag since the last ShadowLog.clear, by substring, so a
        // line seen earlier satisfies a later wait at once; that is why a second PTZ stop is
        // waited for only after clearing.
        TestApp.waitFor(() -> ShadowLog.getLogsForTag("IOTCSim").stream().anyMatch(l -> l.msg.contains(line)), 3000);
        long until = System.currentTimeMillis() + 50;
        TestApp.waitFor(() -> System.currentTimeMillis() >= until, 1000);
    }

    private void waitForPicture() {
        TestApp.waitFor(() -> {
            Monitor m = live.findViewById(R.id.monitor);
            Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
            m.draw(new Canvas(b));
            // The centre pixel with alpha masked off must be non-zero, so a blank, black monitor
            // keeps the wait going.
            return (b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xffffff) != 0;
        }, 3000);
    }

    private static File cameraDir(String sub) {
        // The camera's name Door, then UID_ and the UID; sub is photo, or vedio for recordings.
        return new File(Environment.getExternalStorageDirectory(), "P2PCam/DoorUID_" + A + "/" + sub);
    }

    private static boolean isJpeg(File f) throws IOException {
        try (FileInputStream in = new FileInputStream(f)) {
            // Only the first two bytes are read, the JPEG start-of-image marker 0xFF 0xD8;
            // snapshots and the recording are both checked this way.
            return in.read() == 0xFF && in.read() == 0xD8;
        }
    }

    /** The camera row's column as the app's database holds it. */
    private Object stored(String column) {
        try (DatabaseManager db = new DatabaseManager(live); Cursor c = db.getReadableDatabase().query("camdevice",
                new String[] { column }, "dev_uid = ?", new String[] { A }, null, null, null)) {
            assertTrue(c.moveToFirst());
            // Gives a byte array for BLOB columns such as snapshot and a string otherwise, such as
            // view_pwd; try-with-resources closes cursor and database.
            return c.getType(0) == Cursor.FIELD_TYPE_BLOB ? c.getBlob(0) : c.getString(0);
        }
    }

    @Test
    public void showsPictureAndCameraInfo() {
        open("admin");
        assertEquals("Door", text(R.id.cameraName));
        assertEquals(A, text(R.id.cameraUid));
        waitForPicture();
        tap(R.id.cameraInfo);
        assertEquals(View.VISIBLE, live.findViewById(R.id.cameraInfo_Layout).getVisibility());
        assertEquals("Door", text(R.id.camera_info_name));
        assertEquals("online", text(R.id.camera_info_state));
        // SD state and speed arrive after the info panel opens, so both are waited for: 7600 MB
        // over some total, and a positive kb/s figure.
        TestApp.waitFor(() -> text(R.id.camera_info_sdState).matches("7600 MB/\\d+ MB"), 3000);
        assertEquals("127.0.0.1", text(R.id.camera_info_ipaddress));
        TestApp.waitFor(() -> text(R.id.camera_info_connectSpeed).matches("[1-9]\\d* kb/s"), 5000);
    }

    @Test
    public void panTiltArrowsAndZoomMoveTheCamera() {
        open("admin");
        // Tile 0 toggles: the first tap sends one command and turns its image on, the second sends
        // another and turns it off; tile 1 sends its own pair.
        grid(0);
        camLog("PTZ moving (command 38)");
        assertEquals(R.drawable.camera_operate_leftright_on, tile(0));
        grid(0);
        camLog("PTZ moving (command 39)");
        assertEquals(R.drawable.camera_operate_leftright_off, tile(0));
        grid(1);
        camLog("PTZ moving (command 36)");
        grid(1);
        camLog("PTZ moving (command 37)");
        // text_right sends a move and a stop once 200 ms of main-looper time pass; tile 9 sends a
        // move that stops after the looper advances 1000 ms.
        tap(R.id.text_right);
        camLog("PTZ moving (command 6)");
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        camLog("PTZ stop");
        grid(9);
        camLog("PTZ moving (command 24)");
        // Without clearing, the earlier PTZ stop line would satisfy the next wait at once.
        ShadowLog.clear();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        camLog("PTZ stop");
    }

    @Test
    public void snapshotSavesTheFrame() throws IOException {
        // Storage must be mounted, otherwise the snapshot tile toasts tips_no_sdcard, as
        // withoutFrameOrStorage shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open("admin");
        waitForPicture();
        grid(2);
        toast(R.string.tips_snapshot_ok);
        // Snapshots go into a day sub-folder under photo; exactly one JPEG is expected in the
        // first one.
        File[] days = cameraDir("photo").listFiles();
        File[] shots = days[0].listFiles();
        assertEquals(1, shots.length);
        assertTrue(isJpeg(shots[0]));
    }

    @Test
    public void withoutFrameOrStorage() {
        TestApp.storeCamera("Door", A, "admin");
        list = TestApp.startCameraTabConnected();
        list.findViewById(R.id.Layout_addCamOne).performClick();
        // created but not resumed: the show has not started, so no frame has come yet
        live = Robolectric.buildActivity(LiveViewActivity.class, shadowOf(list).getNextStartedActivity())
                .create().start().get();
        // Tile 2 with no storage gives tips_no_sdcard, then with storage but no frame
        // tips_snapshot_failed; tile 3 without a frame gives warn_camera_not_ready and stays off.
        grid(2);
        toast(R.string.tips_no_sdcard);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        grid(2);
        toast(R.string.tips_snapshot_failed);
        grid(3);
        toast(R.string.warn_camera_not_ready);
        assertEquals(R.drawable.camera_operate_shooting_off, tile(3));
    }

    @Test
    public void recordStartsAndStops() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open("admin");
        waitForPicture();
        grid(3);
        toast(R.string.tips_record_start);
        assertEquals(R.drawable.camera_operate_shooting_on, tile(3));
        // The recording is the first entry under vedio; waiting for a non-empty length shows
        // writing has begun.
        File video = cameraDir("vedio").listFiles()[0];
        TestApp.waitFor(() -> video.length() > 0, 3000);
        // stopped a second later, the recorded file is the one registered
        TestApp.waitFor(() -> !Utils.getFileNameWithTime(2).equals(video.getName()), 2000);
        grid(3);
        toast(R.string.tips_record_stop);
        assertEquals(R.drawable.camera_operate_shooting_off, tile(3));
        // The recording file also begins with the JPEG marker, and its absolute path must have
        // been handed to the media scanner.
        assertTrue(isJpeg(video));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(video.getAbsolutePath()));
    }

    @Test
    public void listenAndTalkAreExclusive() {
        open("admin");
        // Talk (tile 5) and listen (tile 4) exclude each other: turning listen on turns talk's
        // tile off and the camera logs stopped speaking before listening; a second listen tap
        // mutes.
        grid(5);
        toast(R.string.txtSpeaking);
        assertEquals(R.drawable.camera_operate_talkback_on, tile(5));
        camLog("speaking on channel 0");
        grid(4);
        toast(R.string.txtListening);
        assertEquals(R.drawable.camera_operate_talkback_off, tile(5));
        assertEquals(R.drawable.camera_operate_monitor_on, tile(4));
        camLog("stopped speaking");
        camLog("listening on channel 0");
        grid(4);
        toast(R.string.txtMute);
        assertEquals(R.drawable.camera_operate_monitor_off, tile(4));
        camLog("stopped listening");
    }

    @Test
    public void imageQualityIsSentAndOfferedAgain() {
        open("admin");
        grid(6);
        // Five quality choices; picking index 1 sends quality 1, and after destroy and reopen the
        // dialog checks index 1 again, so the choice outlives the activity.
        ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(5, choices.getCount());
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        camLog("stream quality set to 1");
        ctl.pause().stop().destroy();
        reopen();
        grid(6);
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
    }

    @Test
    public void presetsAreStoredAndVisited() {
        open("admin");
        grid(7);
        // Tile 7's popup stores preset 3 and closes itself; tile 8's popup with the same button
        // moves the camera back to it.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.three).performClick();
        assertFalse(pop.isShowing());
        camLog("PTZ position stored in preset 3");
        grid(8);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.three).performClick();
        camLog("PTZ moved to preset 3");
    }

    @Test
    public void settingsOpensCameraSetting() {
        open("admin");
        grid(11);
        assertEquals(CameraSetting.class.getName(),
                shadowOf(live).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void landscapeControls() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open("admin");
        waitForPicture();
        // setQualifiers plus configurationChange rotate the same activity to landscape, which
        // shows lan_button and asks the camera for its image settings.
        RuntimeEnvironment.setQualifiers("+land");
        ctl.configurationChange();
        assertEquals(View.VISIBLE, live.findViewById(R.id.lan_button).getVisibility());
        camLog("image settings get");

        // the sliders run over the camera's ranges (contrast 40 in 10..90, brightness 60 in 10..90)
        tap(R.id.camear_video_all_duibidu);
        SeekBar bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.test_bar);
        // Worked range: max 80 is 90 - 10 and progress 30 is 40 - 10, so progress 31 sends
        // contrast 41; brightness 60 gives progress 50, and 51 sends 61.
        assertEquals(80, bar.getMax());
        assertEquals(30, bar.getProgress());
        bar.setProgress(31);
        camLog("contrast 41");
        tap(R.id.camear_video_all_liangdu);
        bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.test_bar);
        assertEquals(50, bar.getProgress());
        bar.setProgress(51);
        camLog("brightness 61");

        // flip, then mirror: each button sends its own mode
        tap(R.id.camear_video_all_up);
        camLog("video mode set to 1");
        tap(R.id.camear_video_all_left);
        camLog("video mode set to 2");

        tap(R.id.camear_video_all_photo);
        toast(R.string.tips_snapshot_ok);
        tap(R.id.camear_video_all_video);
        toast(R.string.tips_record_start);
        // While recording, the landscape video button's background is video_all_vedio_n_btn.
        assertEquals(R.drawable.video_all_vedio_n_btn,
                shadowOf(live.findViewById(R.id.camear_video_all_video).getBackground()).getCreatedFromResId());
        tap(R.id.camear_video_all_video);
        toast(R.string.tips_record_stop);
        tap(R.id.camear_video_all_zoomout);
        camLog("PTZ moving (command 23)");

        tap(R.id.camear_video_all_qie);
        // camear_video_all_qie hides lan_button; after rotating back to portrait the grid again
        // shows 12 tiles.
        assertEquals(View.GONE, live.findViewById(R.id.lan_button).getVisibility());

        RuntimeEnvironment.setQualifiers("+port");
        ctl.configurationChange();
        assertEquals(12, ((GridView) live.findViewById(R.id.dragGridView)).getAdapter().getCount());
    }

    @Test
    public void slidersUnsupportedBeforeTheImageReply() {
        // a wrong password: the channel stays down, so the image settings request gets no reply
        open("wrong");
        // The negative button leaves the password unanswered, so no image settings reply comes and
        // both sliders toast unsupported.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        RuntimeEnvironment.setQualifiers("+land");
        ctl.configurationChange();
        tap(R.id.camear_video_all_duibidu);
        toast(R.string.Unsupport);
        tap(R.id.camear_video_all_liangdu);
        toast(R.string.unsupport);
    }

    @Test
    public void wrongPasswordIsReplacedAndStored() {
        open("wrong");
        // The wrong-password dialog's input_pwd field takes the new password; it must bring the
        // camera online and be written to view_pwd.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.input_pwd)).setText("admin");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> ((CamApplication) live.getApplication()).selectedCamera.exportStatus().equals("online"), 3000);
        waitForPicture();
        assertEquals("admin", stored("view_pwd"));
    }

    @Test
    public void backKeepsTheFrameAndCloses() {
        open("admin");
        waitForPicture();
        tap(R.id.cameraInfo);
        // The time is empty on first open; back finishes the activity, stops channel 0, leaves a
        // snapshot bitmap on the camera and a non-empty blob in the row, and on reopening the time
        // reads yyyy-MM-dd HH:mm:ss.
        assertEquals("", text(R.id.camera_info_time));
        live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(live.isFinishing());
        camLog("stop showing channel 0");
        CamApplication app = (CamApplication) live.getApplication();
        assertNotNull(app.cameraList.get(0).snapshot);
        assertTrue(((byte[]) stored("snapshot")).length > 0);
        ctl.pause().stop().destroy();
        reopen();
        tap(R.id.cameraInfo);
        assertTrue(text(R.id.camera_info_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }
}
