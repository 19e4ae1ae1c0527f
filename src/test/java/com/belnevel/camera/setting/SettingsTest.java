/*
 * Opens each camera settings screen the way a user does and checks that values set there reach the
 * camera and come back when the screen is opened again. open stores one camera, connects the
 * camera tab, goes through edit mode and the set button to CameraSetting, registers a Recorder on
 * the selected camera and clicks the entry. start builds the screen from the saved intent and
 * keeps its controller in screen, which reopen and close rely on. The Recorder fills replies from
 * the camera's thread; await takes one reply type out of it and then runs the main looper so the
 * screen has handled the same reply. tearDown stops the cameras.
 */
package com.belnevel.camera.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tutk.AirsightX10.CamApplication;
import com.tutk.AirsightX10.CamListActivity;
import com.tutk.AirsightX10.R;
import com.tutk.AirsightX10.TestApp;
import com.tutk.AirsightX10.X10_PTZ_SpeedSettingActivity;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

/** The camera settings screens, reached as a user does: camera tab, edit, set, the entry. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The Wi-Fi tests use CAM_A and every other screen uses CAM_B.
     */
    private static final String CAM_A = "SIMCAMA0000000000001", CAM_B = "SIMCAMB0000000000002";

    /** The selected camera's reply types, as the Recorder saw them. */
    private final ConcurrentLinkedQueue<Integer> replies = new ConcurrentLinkedQueue<>();
    /**
     * Controller of the screen under test, set by start; reopen and close use it to run the
     * lifecycle and to get the activity's class.
     */
    private ActivityController<? extends Activity> screen;
    /**
     * The intent the settings menu started, kept so start and reopen build the screen with the
     * same extras.
     */
    private Intent screenIntent;

    @After
    public void tearDown() {
        TestApp.stopCameras();
    }

    /** Camera tab with one stored camera, edit mode, its set button, then the settings entry. */
    private <T extends Activity> T open(String uid, int entry, Class<T> cls) {
        TestApp.storeCamera("Cam", uid, "admin");
        CamListActivity list = TestApp.startCameraTabConnected();
        // left_bt turns on edit mode, which is what makes set1, the set button of the first
        // camera, clickable.
        list.findViewById(R.id.left_bt).performClick();
        list.findViewById(R.id.set1).performClick();
        Intent i = shadowOf(list).getNextStartedActivity();
        // Checks that the set button leads to CameraSetting before building that screen from the
        // intent.
        assertEquals(CameraSetting.class.getName(), i.getComponent().getClassName());
        CameraSetting menu = Robolectric.buildActivity(CameraSetting.class, i).setup().get();
        // Registered before the entry is clicked, so replies to the requests the new screen sends
        // during setup are recorded as well.
        app().selectedCamera.registerIOTCListener(new Recorder());
        menu.findViewById(entry).performClick();
        screenIntent = shadowOf(menu).getNextStartedActivity();
        assertEquals(cls.getName(), screenIntent.getComponent().getClassName());
        return start(cls);
    }

    private <T extends Activity> T start(Class<T> cls) {
        ActivityController<T> c = Robolectric.buildActivity(cls, screenIntent).setup();
        screen = c;
        return c.get();
    }

    /** Closes the screen and opens it again. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T reopen() {
        // The cast is unchecked because screen is typed with a wildcard; the class is taken from
        // the running activity.
        Class<T> cls = (Class<T>) screen.get().getClass();
        // The old screen is destroyed first, so only one screen is listening when the new one
        // starts.
        close();
        return start(cls);
    }

    /** Closes the screen, which lets go of the camera. */
    private void close() {
        screen.pause().stop().destroy();
        // The screen is cast to a listener; a false result from unregister shows that destroy
        // already removed it.
        assertFalse(app().selectedCamera.unregisterIOTCListener((IRegisterIOTCListener) screen.get()));
    }

    private static CamApplication app() {
        return (CamApplication) RuntimeEnvironment.getApplication();
    }

    /** Waits for one reply of this type and lets the screen (called just after the Recorder) handle it. */
    private void await(int type) {
        // remove(type) takes out one matching entry and returns true, so two awaits for the same
        // type need two replies; waitFor polls for up to 5000 ms.
        TestApp.waitFor(() -> replies.remove(type), 5000);
        try {
            // The Recorder hears each reply before the screen does, so this short sleep gives the
            // screen's listener time to post its update before the looper runs.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // Runs the main-looper work that falls due within the next 10 ms.
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static AlertDialog pick(Activity a, int button, int item) {
        a.findViewById(button).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // clickOnItem picks the item at this index in the list dialog the button just opened.
        shadowOf(d).clickOnItem(item);
        return d;
    }

    @Test
    public void motionDetectionIsSentAndShownAgain() {
        SenseSetActivity s = open(CAM_B, R.id.setting_sense, SenseSetActivity.class);
        // The screen shows the current level and mail switch only after both reply types have
        // arrived.
        await(807);
        await(61462);
        String[] levels = s.getResources().getStringArray(R.array.lingmingdus);
        // Takes the index of the shown level plus one, wrapping at 5: shown index 2 gives 3, index
        // 4 gives 0, and unknown text gives index -1 and so 0.
        int next = (Arrays.asList(levels).indexOf(text(s, R.id.warn_linming_text)) + 1) % 5;
        // One click flips the checkbox, so the expected state is the opposite of the current one.
        boolean mail = !((CheckBox) s.findViewById(R.id.warn_sendEmail_btn)).isChecked();
        pick(s, R.id.btn_setSen, next);
        assertEquals(levels[next], text(s, R.id.warn_linming_text));
        s.findViewById(R.id.warn_sendEmail_btn).performClick();
        // Save sends the level and the mail switch together; reopening and awaiting the replies
        // again shows that the camera kept both.
        s.findViewById(R.id.btn_saveSet).performClick();

        s = reopen();
        await(807);
        await(61462);
        assertEquals(levels[next], text(s, R.id.warn_linming_text));
        assertEquals(mail, ((CheckBox) s.findViewById(R.id.warn_sendEmail_btn)).isChecked());
    }

    @Test
    public void wifiListJoinAndRelist() throws Exception {
        WifiSetActivity w = open(CAM_A, R.id.setting_wifi, WifiSetActivity.class);
        // After the list reply arrives, the searching text is hidden.
        await(833);
        assertEquals(View.GONE, w.findViewById(R.id.searching_wifi).getVisibility());
        ListView list = w.findViewById(R.id.wifi_list);
        assertEquals(3, list.getAdapter().getCount());
        // Expected signal icons for rows 0, 1 and 2, in that order.
        int[] icons = { R.drawable.wifimax, R.drawable.wifimid, R.drawable.wifilow };
        for (int i = 0; i < 3; i++) {
            ImageView icon = list.getAdapter().getView(i, null, list).findViewById(R.id.wifiIcon);
            // getCreatedFromResId reports which drawable resource the icon was loaded from.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }

        // Tapping row 1 opens a popup window with that network's details.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("Office 2G", popupText(R.id.wifi_ssid));
        assertEquals("55%", popupText(R.id.wifi_xinhao));
        // The leading space is part of the security text as the popup shows it.
        assertEquals(" WPA_AES", popupText(R.id.wifi_anquan));
        ((EditText) popup(R.id.wifi_pwd)).setText("secret99");
        popup(R.id.btnOK).performClick();
        // After OK, a dialog shows a countdown, and its text must reach 59 before the join reply
        // is awaited.
        TextView count = ShadowDialog.getLatestDialog().findViewById(R.id.setting_wifi_toast);
        TestApp.waitFor(() -> count.getText().toString().equals("59"), 5000);
        await(835);

        // 30 s later the camera lists again, from an empty list; only the joined network is marked
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        await(833);
        assertEquals(3, list.getAdapter().getCount());
        String joined = w.getString(R.string.wifi_mode);
        // Uses no convert view; only row 1, the joined network, shows the mode text.
        assertEquals("", mode(list, 0, null));
        assertEquals(joined, mode(list, 1, null));
        assertEquals("", mode(list, 2, null));

        // Refresh empties the list and lists again; a drawn row reused for another network loses the mark
        w.findViewById(R.id.right_bt).performClick();
        assertEquals(View.VISIBLE, w.findViewById(R.id.searching_wifi).getVisibility());
        // the list changes on the UI thread only, not on the camera's
        long end = System.currentTimeMillis() + 5000;
        // Waits for the list reply by hand instead of with await, so the looper does not run and
        // the list can be checked while it is still empty.
        while (!replies.remove(833) && System.currentTimeMillis() < end)
            Thread.sleep(20);
        Thread.sleep(50);
        // The camera's reply alone has not changed the adapter.
        assertEquals(0, list.getAdapter().getCount());
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        // The new list is in the adapter only after the looper has run.
        assertEquals(3, list.getAdapter().getCount());
        // getChildAt(1) is the row drawn on screen for the joined network; it is then passed as
        // the convert view for position 0, to show that a reused row drops the mark.
        View row = list.getChildAt(1);
        assertEquals(joined, ((TextView) row.findViewById(R.id.text_wifiMode)).getText().toString());
        assertEquals("", mode(list, 0, row));
        // Closing also checks that the screen unregistered itself.
        close();
    }

    @Test
    public void wifiSearchTimesOutWhenTheCameraDoesNotAnswer() {
        TestApp.storeCamera("Cam", CAM_A, "admin");
        TestApp.startCameraTabConnected();
        // The camera is selected by hand and disconnected, so no request is answered and only the
        // screen's timer ends the search.
        app().selectedCamera = app().cameraList.get(0);
        app().selectedCamera.disconnect();
        // Built without an intent, so the screen works from the selected camera alone.
        Activity w = Robolectric.buildActivity(WifiSetActivity.class).setup().get();
        // Ten seconds of looper time is enough for the time-out text to appear.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(w.getString(R.string.search_timeout), text(w, R.id.searching_wifi));
        // after a time-out, refresh searches again, each time
        for (int i = 0; i < 2; i++) {
            w.findViewById(R.id.right_bt).performClick();
            assertEquals(w.getString(R.string.searching_wifi), text(w, R.id.searching_wifi));
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            assertEquals(w.getString(R.string.search_timeout), text(w, R.id.searching_wifi));
        }
        // with no camera selected, refresh does nothing
        app().selectedCamera = null;
        // This step passes as long as the click throws nothing.
        Robolectric.buildActivity(WifiSetActivity.class).setup().get().findViewById(R.id.right_bt).performClick();
    }

    private static String mode(ListView list, int pos, View convertView) {
        // text_wifiMode holds the joined mark and is empty for every other network.
        return ((TextView) list.getAdapter().getView(pos, convertView, list).findViewById(R.id.text_wifiMode))
                .getText().toString();
    }

    private static View popup(int id) {
        // Looks up the latest popup window the app showed, through the application's shadow.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    private static String popupText(int id) {
        return ((TextView) popup(id)).getText().toString();
    }

    @Test
    public void alarmSwitchesAreSentAndHold() {
        WarnSetActivity w = open(CAM_B, R.id.setting_warn, WarnSetActivity.class);
        // The switches' shown state comes from this reply.
        await(61472);
        // Both expected values are the flipped states, since one click toggles each switch.
        boolean external = !((CompoundButton) w.findViewById(R.id.warn_waidu_btn)).isChecked();
        boolean sd = !((CompoundButton) w.findViewById(R.id.warn_sdVedio_btn)).isChecked();
        // There is no save step: reopening shows that each toggle was sent as soon as it was
        // clicked.
        w.findViewById(R.id.warn_waidu_btn).performClick();
        w.findViewById(R.id.warn_sdVedio_btn).performClick();

        w = reopen();
        await(61472);
        assertEquals(external, ((CompoundButton) w.findViewById(R.id.warn_waidu_btn)).isChecked());
        assertEquals(sd, ((CompoundButton) w.findViewById(R.id.warn_sdVedio_btn)).isChecked());
    }

    @Test
    public void videoQualityIsShownAndSet() {
        VideoQualityActivity v = open(CAM_B, R.id.setting_video_quality, VideoQualityActivity.class);
        await(803);
        String[] q = v.getResources().getStringArray(R.array.video_quality);
        // Uses the same wrap as the motion test: the next index modulo 5.
        int next = (Arrays.asList(q).indexOf(text(v, R.id.current_quality)) + 1) % 5;
        pick(v, R.id.btn_setVideoQuality, next);
        assertEquals(q[next], text(v, R.id.current_quality));
        // The set reply follows the pick, and the screen then shows a success toast.
        await(801);
        assertEquals(v.getString(R.string.success), ShadowToast.getTextOfLatestToast());

        v = reopen();
        await(803);
        assertEquals(q[next], text(v, R.id.current_quality));
    }

    private static void fill(Activity a, String server, String port, String to) {
        ((EditText) a.findViewById(R.id.edit_server)).setText(server);
        ((EditText) a.findViewById(R.id.smsPort)).setText(port);
        ((EditText) a.findViewById(R.id.smsPeople_EditOne)).setText(to);
    }

    @Test
    public void mailSettingsAreSetShownAgainAndTested() {
        SmsActivity s = open(CAM_B, R.id.setting_mail, SmsActivity.class);
        await(61510);
        // the screen hears the camera again after a pause
        screen.pause().resume();
        fill(s, "smtp.example.org", "587", "me@example.org");
        ((EditText) s.findViewById(R.id.edit_SmtpUser)).setText("me");
        ((CheckBox) s.findViewById(R.id.right_bt)).setChecked(true);
        // btn_touchMode sends the settings to the camera.
        s.findViewById(R.id.btn_touchMode).performClick();
        await(61512);
        assertEquals("Set success", ShadowToast.getTextOfLatestToast());

        s = reopen();
        await(61510);
        assertEquals("smtp.example.org", text(s, R.id.edit_server));
        assertEquals("587", text(s, R.id.smsPort));
        assertEquals("me@example.org", text(s, R.id.smsPeople_EditOne));
        assertEquals("me", text(s, R.id.edit_SmtpUser));
        assertTrue(((CheckBox) s.findViewById(R.id.right_bt)).isChecked());
        s.findViewById(R.id.btn_testEmail).performClick();
        await(61755);
        // The outcome of the test-mail reply shows as the alert's title.
        assertEquals("Success Test Email Sent", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void testMailFailsWhenTheStoredSettingsAreIncomplete() {
        SmsActivity s = open(CAM_B, R.id.setting_mail, SmsActivity.class);
        await(61510);
        fill(s, "", "", "me@example.org");
        s.findViewById(R.id.btn_touchMode).performClick();
        // An empty port is refused before anything is sent.
        assertEquals("Please enter a valid port", ShadowToast.getTextOfLatestToast());
        // Port 25 with an empty server passes the screen's check and is sent.
        fill(s, "", "25", "me@example.org");
        s.findViewById(R.id.btn_touchMode).performClick();
        s.findViewById(R.id.btn_testEmail).performClick();
        await(61755);
        // The test mail then fails, because the stored server is empty.
        assertEquals("Mail Settings Test Failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void ptzSpeedIsShownSetAndKept() {
        X10_PTZ_SpeedSettingActivity p = open(CAM_B, R.id.setting_ptz_speed, X10_PTZ_SpeedSettingActivity.class);
        await(61715);
        // The progress bar is hidden once the speed reply arrives.
        assertEquals(View.INVISIBLE, p.findViewById(R.id.pb1805081636).getVisibility());
        SeekBar bar = p.findViewById(R.id.sb1805081633);
        // The bar is zero-based, so progress 0 means speed 1.
        int speed = bar.getProgress() + 1;
        assertEquals("Current Speed Value is " + speed, text(p, R.id.tv1805081631));
        // Cycles through 1 to 10: speed 10 gives 1, and speed 3 gives 4.
        int next = speed % 10 + 1;
        // Setting the progress alone updates the label; reopening shows the camera kept the value
        // without any save step.
        bar.setProgress(next - 1);
        assertEquals("Current Speed Value is " + next, text(p, R.id.tv1805081631));

        p = reopen();
        await(61715);
        assertEquals("Current Speed Value is " + next, text(p, R.id.tv1805081631));
        p.findViewById(R.id.ptz_back).performClick();
        // ptz_back finishes the screen.
        assertTrue(p.isFinishing());
    }

    /** Registered before the screen starts, so no reply to its first requests is missed. */
    private class Recorder implements IRegisterIOTCListener {
        @Override
        public void receiveIOCtrlData(Camera camera, int avChannel, int type, byte[] data) {
            // Runs on the camera's thread, which is why replies is a concurrent queue.
            replies.add(type);
        }

        @Override
        public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
        }

        @Override
        public void receiveFrameInfo(Camera camera, int ch, long bitRate, int frameRate, int onlineNm,
                int frameCount, int incompleteFrameCount) {
        }

        @Override
        public void receiveSessionInfo(Camera camera, int resultCode) {
        }

        @Override
        public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
        }
    }
}
