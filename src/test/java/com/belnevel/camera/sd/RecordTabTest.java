/*
 * Drives the Record tab under Robolectric. setUp stores three cameras, connects the camera tab,
 * writes a count for camera A and starts EventListActivity. Each test then taps rows, builds
 * EventListDetailActivity from the intent the tab started, and waits for the file list the
 * connected camera fills. The detail field keeps the controller of the last opened detail screen,
 * so a test can run it through to destroy. tearDown stops the cameras after each test, so no
 * connection carries over to the next one.
 */
package com.belnevel.camera.sd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.AirsightX10.CamApplication;
import com.tutk.AirsightX10.R;
import com.tutk.AirsightX10.TestApp;
import com.tutk.AirsightX10.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The Record tab: the cameras, then a camera's SD-card files, downloaded and played. */
@RunWith(RobolectricTestRunner.class)
public class RecordTabTest {
    /**
     * UIDs of the three stored cameras, in the order setUp stores them; the tests index rows 0, 1
     * and 2 in that same order.
     */
    private static final String A = "SIMCAMA0000000000001", B = "SIMCAMB0000000000002", C = "SIMCAMC0000000000003";
    private CamApplication app;
    private EventListActivity tab;
    private ListView cams;
    private org.robolectric.android.controller.ActivityController<EventListDetailActivity> detail;

    @Before
    public void setUp() {
        // The SD-card screens and the download need mounted external storage, because the download
        // test reads its result from getExternalStorageDirectory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestApp.storeCamera("Door", A, "admin");
        TestApp.storeCamera("NoCard", B, "admin");
        TestApp.storeCamera("Away", C, "setup123");
        app = (CamApplication) RuntimeEnvironment.getApplication();
        TestApp.startCameraTabConnected();
        // Called with 3 and 4 for A: the tab test then expects row 0 to show 4, and the open test
        // later calls it with 5 and 0 and expects 0 back once the row is tapped.
        Utils.writeAndGetInShared(A, app, 3, 4);
        // Started only after the tab is connected and the count is written, so the first render
        // already shows the status and the count.
        tab = Robolectric.buildActivity(EventListActivity.class).setup().get();
        cams = tab.findViewById(R.id.lstEventList);
    }

    @After
    public void tearDown() {
        TestApp.stopCameras();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private View row(int i) {
        // Builds a fresh row with no convert view, so each assertion reads freshly bound text
        // rather than a recycled row.
        return cams.getAdapter().getView(i, null, cams);
    }

    /** Taps the camera's row on the tab and starts the screen it opens. */
    private EventListDetailActivity open(int i) {
        // Position and id are both i, and the intent is taken from the tab's shadow, so the detail
        // screen starts with the extras the tab put in.
        cams.performItemClick(row(i), i, i);
        Intent intent = shadowOf(tab).getNextStartedActivity();
        // Kept in the field so the test can later pause, stop and destroy this screen.
        detail = Robolectric.buildActivity(EventListDetailActivity.class, intent).setup();
        return detail.get();
    }

    /** The stand-in camera A's SD-card file. */
    private static File sdFile(String name) {
        // Resolved against the parent directory of the iotc.cameras system property, under
        // sd/camA; the tests compare sizes and bytes against this file.
        return new File(new File(System.getProperty("iotc.cameras")).getParentFile(), "sd/camA/" + name);
    }

    private static ListView files(EventListDetailActivity sd) {
        return sd.findViewById(R.id.lstEventListview);
    }

    private static String footer(ListView lv) {
        // The footer is read as the adapter's last position, so this helper is only valid while a
        // footer is added.
        return ((TextView) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).getText().toString();
    }

    @Test
    public void tabListsCamerasWithStatusAndCount() {
        assertEquals(3, cams.getAdapter().getCount());
        assertEquals("Door", text(row(0), R.id.event_cam_name));
        assertEquals("online", text(row(0), R.id.event_cam_status));
        assertEquals("4", text(row(0), R.id.event_cam_num));
        // Only the prefix is checked, so any text after offline does not affect the result.
        assertTrue(text(row(2), R.id.event_cam_status).startsWith("offline"));
    }

    @Test
    public void onlineCameraClearsCountAndOpensSdList_offlineOneToasts() {
        // Row 2 is the camera stored with the setup123 password, which shows as offline; tapping
        // it starts nothing and only shows a toast.
        cams.performItemClick(row(2), 2, 2);
        assertNull(shadowOf(tab).getNextStartedActivity());
        assertEquals("Away is offline", ShadowToast.getTextOfLatestToast());

        EventListDetailActivity sd = open(0);
        // Returning 0 here shows that opening row 0 cleared the count of 4 written in setUp.
        assertEquals(0, Utils.writeAndGetInShared(A, app, 5, 0));
        assertEquals(A, sd.getIntent().getStringExtra("dev_uid"));
        ListView lv = files(sd);
        // The reply arrives on the camera's thread, so waitFor polls for up to 5000 ms until the
        // two file rows are present.
        TestApp.waitFor(() -> lv.getAdapter().getCount() == 2, 5000);
        View row = lv.getAdapter().getView(0, null, lv);
        String name = text(row, R.id.event_file_name);
        assertTrue(name.matches("2024030[12]_\\d{6}\\.avi"));
        // The size text must equal Formatter's output for the card file's real length.
        assertEquals(Formatter.formatFileSize(sd, sdFile(name).length()), text(row, R.id.event_file_size));
        assertTrue(text(row, R.id.event_file_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // closed, the screen lets go of the camera
        detail.pause().stop().destroy();
        // A false result means the listener was already gone, that is, destroy unregistered the
        // screen.
        assertFalse(app.selectedCamera.unregisterIOTCListener(sd));
    }

    @Test
    public void cameraWithoutCardSaysNoSdCard_noFilesSaysNoFiles() {
        EventListDetailActivity sd = open(1);
        // Row 1 is the camera without a card, and its reply makes the screen toast No SDCard.
        TestApp.waitFor(() -> "No SDCard".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // the 61727 reply of a card that holds no file
        sd.receiveIOCtrlData(app.selectedCamera, 0, 61727, new byte[8]);
        TestApp.idle();
        assertEquals("No Files", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraNotConnectedShowsOfflineFooter() {
        // The offline camera is selected by hand, because tapping its row on the tab opens
        // nothing.
        app.selectedCamera = app.cameraList.get(2);
        Intent intent = new Intent(app, EventListDetailActivity.class).putExtra("dev_uid", C);
        ListView lv = files(Robolectric.buildActivity(EventListDetailActivity.class, intent).setup().get());
        // The offline state shows as the only footer.
        assertEquals(1, lv.getFooterViewsCount());
        assertEquals(app.getString(R.string.txtCameraIsOffline), footer(lv));
    }

    @Test
    public void tappingAFileDownloadsItThenPlaysIt() throws Exception {
        EventListDetailActivity sd = open(0);
        ListView lv = files(sd);
        TestApp.waitFor(() -> lv.getAdapter().getCount() == 2, 5000);
        String name = text(lv.getAdapter().getView(1, null, lv), R.id.event_file_name);
        // The path the download is expected to write: AirsightSDFiles under external storage, with
        // the same name as the file on the card.
        File got = new File(Environment.getExternalStorageDirectory(), "AirsightSDFiles/" + name);
        // A null view at position 1 is enough for the tap; a file not yet on the phone makes the
        // screen ask before it downloads.
        lv.performItemClick(null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        // After the user confirms, the latest dialog is the progress dialog, and its closing marks
        // the end of the download.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        TestApp.waitFor(() -> !progress.isShowing(), 5000);
        // Compares the downloaded file byte for byte with the card file.
        assertArrayEquals(Files.readAllBytes(sdFile(name).toPath()), Files.readAllBytes(got.toPath()));

        // The same row tapped again, now that the file exists locally, starts a viewer instead of
        // a download.
        lv.performItemClick(null, 1, 1);
        Intent play = shadowOf(sd).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(got.getAbsolutePath(), play.getData().getPath());
    }

    @Test
    public void menuOffersTimeRangesAndOkSearchesAgain() {
        EventListDetailActivity sd = open(0);
        ListView lv = files(sd);
        TestApp.waitFor(() -> lv.getAdapter().getCount() == 2, 5000);
        // right_bt opens the time-range dialog.
        sd.findViewById(R.id.right_bt).performClick();
        AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
        // The five range buttons must be visible; radioyear is clicked next but its visibility is
        // not checked.
        for (int id : new int[] { R.id.radioHour, R.id.radioHalfDay, R.id.radioday, R.id.radioweek, R.id.radiomonth })
            assertTrue(dlg.findViewById(id).isShown());
        dlg.findViewById(R.id.radioyear).performClick();
        dlg.findViewById(R.id.btnOk).performClick();
        assertFalse(dlg.isShowing());
        // the list is emptied and shows the loading footer until the camera answers
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals(1, lv.getFooterViewsCount());
        // The two files then come back, and the footer is removed.
        TestApp.waitFor(() -> lv.getAdapter().getCount() == 2 && lv.getFooterViewsCount() == 0, 5000);
    }

    @Test
    public void backOnTheTabAsksToQuit() {
        // For back, onKeyDown returns true, so the key is consumed.
        assertTrue(tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(tab.getString(R.string.yes_noExit),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // The tab stays open until the user answers the dialog.
        assertFalse(tab.isFinishing());
    }
}
