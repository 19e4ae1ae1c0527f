/*
 * Checks each way of adding a camera: the hand form with its ordered checks, the LAN search list,
 * a QR code fed in as a preview frame, and the one-key setup whose waiting screen listens for a
 * camera's UDP announcement. The helpers build screens and make input: fill types into the form
 * and submits it, formUid reads the UID a started form shows, frame builds an NV21 image holding a
 * QR code, and announced sends a UID over loopback. Shared helpers such as text, color, rows,
 * started, app and the UIDs come from CamListTest by static import. tearDown stops the cameras.
 */
package com.tutk.AirsightX10;

import static com.tutk.AirsightX10.CamListTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.wifi.*;
import android.view.View;
import android.widget.*;

import com.tutk.AirsightX10.db.DatabaseManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.net.*;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/** The ways of adding a camera: by hand, LAN search, QR code and the one-key setup. */
@RunWith(RobolectricTestRunner.class)
public class AddCamTest {

    @After
    public void tearDown() {
        TestApp.stopCameras();
    }

    static void fill(Activity a, String uid, String name, String pwd) {
        ((EditText) a.findViewById(R.id.cam_uid)).setText(uid);
        ((EditText) a.findViewById(R.id.cam_name)).setText(name);
        ((EditText) a.findViewById(R.id.password)).setText(pwd);
        // Submits right after filling, so each call is one attempt.
        a.findViewById(R.id.add_cam).performClick();
    }

    static String formUid(Intent intent) {
        // Starts the form from the given intent and reads the UID it was filled with.
        return text(Robolectric.buildActivity(AddCamActivity.class, intent).setup().get(), R.id.cam_uid);
    }

    @Test
    public void addByHandChecksInOrderThenStoresAndConnects() {
        TestApp.storeCamera("Front", A, "admin");
        CamListActivity l = TestApp.startCameraTab();
        AddCamActivity add = Robolectric.buildActivity(AddCamActivity.class).setup().get();
        // Each attempt fixes the previous one's error, so the warnings follow the order of the
        // checks: empty UID, bad UID, empty name, empty password, then a UID already stored, which
        // also matches in lower case.
        String[][] tries = { { "", "", "" }, { "SHORT", "", "" }, { B, "", "" }, { B, "Back", "" },
                { A.toLowerCase(), "Again", "admin" } };
        int[] warnings = { R.string.warn_empty_uid, R.string.warn_illegal_uid, R.string.warn_empty_name,
                R.string.warn_empty_password, R.string.warn_exist_wont_add };
        for (int i = 0; i < tries.length; i++) {
            fill(add, tries[i][0], tries[i][1], tries[i][2]);
            assertEquals(add.getString(warnings[i]), ShadowToast.getTextOfLatestToast());
        }
        // None of the failed attempts added a row.
        assertEquals(1, rows());
        // A lower-case UID is accepted, and the list later shows it in upper case.
        fill(add, B.toLowerCase(), "Back", "admin");
        assertEquals(MainActivity.class.getName(), started(add));
        assertEquals(2, rows());
        // The new camera's status turns green once it connects.
        TestApp.waitFor(() -> color(l, R.id.st2) == Color.GREEN, 5000);
        assertEquals(B, text(l, R.id.cam_status_2));
        // a failed write warns and stays on the form
        new DatabaseManager(app()).getWritableDatabase().execSQL("DROP TABLE camdevice");
        fill(add, NONE, "Gone", "admin");
        assertEquals(add.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void lanSearchListsCamerasAndATapOpensTheForm() {
        TestApp.storeCamera("Front", A, "admin");
        TestApp.startCameraTab();
        SearchCamActivity s = Robolectric.buildActivity(SearchCamActivity.class).setup().get();
        // idle lets the search results post to the list.
        TestApp.idle();
        ListView lv = s.findViewById(R.id.caream_list);
        Adapter ad = lv.getAdapter();
        // Rows are found by UID, because the test does not depend on the order of the results.
        int a = -1, b = -1;
        for (int i = 0; i < ad.getCount(); i++) {
            String uid = ((SearchCamActivity.SearchResult) ad.getItem(i)).UID;
            if (uid.equals(A)) a = i;
            if (uid.equals(B)) b = i;
        }
        View rowB = ad.getView(b, null, lv);
        // A is already stored, so its row shows the added mark and B's row does not.
        assertEquals(View.VISIBLE, ad.getView(a, null, lv).findViewById(R.id.search_added).getVisibility());
        assertEquals(View.GONE, rowB.findViewById(R.id.search_added).getVisibility());
        assertEquals("127.0.0.1", ((TextView) rowB.findViewById(R.id.search_ip)).getText().toString());

        AtomicInteger searches = new AtomicInteger();
        // Counts adapter changes, to show that a new search refreshes the list exactly once.
        ad.registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                searches.incrementAndGet();
            }
        });
        s.findViewById(R.id.right_bt).performClick();
        TestApp.idle();
        assertEquals(1, searches.get());
        lv.performItemClick(rowB, b, b);
        // Tapping a result closes the search and opens the form with that UID.
        assertTrue(s.isFinishing());
        assertEquals(B, formUid(shadowOf(s).getNextStartedActivity()));
    }

    static byte[] frame(String qr, int size) throws Exception {
        // NV21 holds a full-size Y plane followed by an interleaved chroma plane of half that
        // size, so it takes size*size*3/2 bytes; a size of 240 gives 86400.
        byte[] nv21 = new byte[size * size * 3 / 2];
        // 128 is neutral chroma, and it also leaves the luma plane mid-grey when no code is drawn.
        Arrays.fill(nv21, (byte) 128);
        BitMatrix m = qr == null ? null : new QRCodeWriter().encode(qr, BarcodeFormat.QR_CODE, size, size);
        for (int y = 0; m != null && y < size; y++)
            for (int x = 0; x < size; x++)
                nv21[y * size + x] = (byte) (m.get(x, y) ? 0 : 255);
        return nv21;
    }

    @Test
    public void qrCodeFrameFillsTheFormWithItsUid() throws Exception {
        TestApp.startCameraTab();
        WayOfAddCamActivity way = Robolectric.buildActivity(WayOfAddCamActivity.class).setup().get();
        way.findViewById(R.id.way_qrcode).performClick();
        ShadowActivity.IntentForResult req = shadowOf(way).getNextStartedActivityForResult();
        XA_QRCodeScancerActivity scan = Robolectric.buildActivity(XA_QRCodeScancerActivity.class, req.intent).setup().get();
        Camera cam = Camera.open();
        Camera.Parameters p = cam.getParameters();
        // The preview size matches the 240-pixel frame, so the scanner reads the frame with the
        // right dimensions.
        p.setPreviewSize(240, 240);
        cam.setParameters(p);
        // A frame with no code leaves the scanner open.
        scan.onPreviewFrame(frame(null, 240), cam);
        assertFalse(scan.isFinishing());
        scan.onPreviewFrame(frame(B, 240), cam);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        // The scanner's result is handed back to the way-of-adding screen, which then opens the
        // form.
        shadowOf(way).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        assertEquals(B, formUid(shadowOf(way).getNextStartedActivity()));
    }

    @Test
    public void oneKeySetupStoresAndConnectsTheAnnouncedCamera() {
        CamListActivity l = TestApp.startCameraTab();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        // The setup screen reads the current SSID from the Wi-Fi manager.
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        AKeyActivity akey = Robolectric.buildActivity(AKeyActivity.class).setup().get();
        assertEquals("HomeNet", text(akey, R.id.et_wifi_name));
        ((EditText) akey.findViewById(R.id.et_cam_password)).setText("setup123");
        akey.findViewById(R.id.next).performClick();
        Intent next = shadowOf(akey).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<WaitRebootActivity> c =
                Robolectric.buildActivity(WaitRebootActivity.class, next).setup();
        // While waiting, the screen shows a positive percentage.
        TestApp.waitFor(() -> text(c.get(), R.id.process).matches("[1-9]\\d*%"), 3000);
        // Waits up to 30 s for the announced camera to be stored and connected.
        TestApp.waitFor(() -> color(l, R.id.st1) == Color.GREEN, 30000);
        assertEquals("SIMCAMC0000000000003", text(l, R.id.cam_status_1));
        assertEquals(1, rows());
        assertEquals(MainActivity.class.getName(), started(c.get()));
        // Every broadcast the app sent must be limited to its own package.
        for (Intent sent : shadowOf(app()).getBroadcastIntents())
            assertEquals(app().getPackageName(), sent.getPackage());
        // Stopped so that it lets go of the port before later screens need it.
        c.pause().stop();
        // without a camera password the setup does not go on
        AKeyActivity again = Robolectric.buildActivity(AKeyActivity.class).setup().get();
        again.findViewById(R.id.next).performClick();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /** The waiting screen, and a camera announcing uid on UDP 8888. */
    static WaitRebootActivity announced(String password, String uid) throws Exception {
        WaitRebootActivity w = Robolectric.buildActivity(WaitRebootActivity.class,
                new Intent().putExtra("camera password", password)).setup().get();
        // The message is zero-padded to 26 bytes.
        byte[] msg = Arrays.copyOf(("UID: " + uid).getBytes("US-ASCII"), 26);
        try (DatagramSocket s = new DatagramSocket()) {
            // Sent ten times, 100 ms apart, so that packets keep arriving after the screen has
            // opened the port.
            for (int i = 0; i < 10; i++, Thread.sleep(100))
                s.send(new DatagramPacket(msg, msg.length, InetAddress.getLoopbackAddress(), 8888));
        }
        return w;
    }

    @Test
    public void oneKeyRefusesAWrongPasswordAndAListedCamera() throws Exception {
        TestApp.storeCamera("Front", A, "admin");
        TestApp.startCameraTab();
        // B announced with a wrong password leads to the wrong-password alert.
        WaitRebootActivity w = announced("wrong", B);
        org.robolectric.android.controller.ActivityController<WaitRebootActivity> c;
        TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30000);
        assertEquals(w.getString(R.string.warn_connect_camera_wrong_password),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // a waiting screen that is left lets go of the port for the next one
        c = Robolectric.buildActivity(WaitRebootActivity.class).setup();
        // A short wait lets this screen open its listener before it is finished and destroyed.
        Thread.sleep(300);
        c.get().finish();
        c.pause().stop().destroy();
        // A is already stored, so its announcement only shows a toast and moves on to the main
        // screen, leaving one row.
        w = announced("admin", A);
        TestApp.waitFor(() -> "Camera already exists".equals(ShadowToast.getTextOfLatestToast()), 30000);
        assertEquals(MainActivity.class.getName(), started(w));
        assertEquals(1, rows());
    }
}
