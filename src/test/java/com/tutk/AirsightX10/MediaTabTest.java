/*
 * Robolectric tests of the media screens: PhoneMediaInfo lists one row per listed camera folder
 * under P2PCam, PhoneMediaActivity shows one camera's day folders and videos, and PhotoSee shows a
 * day's photos. setUp makes real files the way the app does, opening the live view and tapping its
 * snapshot and record tiles, then adds a folder for a UID the app does not list. cam, day and
 * video point at the camera folder, the day folder named by Utils.setFileName and the recording,
 * so tests can inspect or delete them. The helpers build the tab, render a list row through its
 * adapter, read a row's text and confirm the latest dialog.
 */
package com.tutk.AirsightX10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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

import java.io.File;
import java.nio.file.Files;

/** The Media tab: the phone's folders per camera, as LiveViewRoot saves snapshots and recordings. */
@RunWith(RobolectricTestRunner.class)
public class MediaTabTest {
    private static final String UID = "SIMCAMA0000000000001";
    private CamApplication app;
    private File cam, day, video;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is mounted and write permission granted before the live view saves anything.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        TestApp.storeCamera("Door", UID, "admin");
        CamListActivity cams = TestApp.startCameraTabConnected();
        app = (CamApplication) RuntimeEnvironment.getApplication();
        // two snapshots from the live view, a second apart (their names have the time in seconds),
        // and a recording
        cams.onCellClicked(cams.findViewById(R.id.Layout_addCamOne));
        LiveViewActivity live = Robolectric.buildActivity(LiveViewActivity.class,
                shadowOf(cams).getNextStartedActivity()).setup().get();
        // Without a frame the snapshot tile reports failure, so the tiles wait for Snapshot(0) to
        // return one.
        TestApp.waitFor(() -> app.selectedCamera.Snapshot(0) != null, 5000);
        GridView grid = live.findViewById(R.id.dragGridView);
        grid.performItemClick(null, 2, 2);
        Thread.sleep(1000);
        grid.performItemClick(null, 2, 2);
        // Tile 3 is tapped twice to start and stop one recording; a null view is enough for the
        // grid's click listener.
        grid.performItemClick(null, 3, 3);
        grid.performItemClick(null, 3, 3);
        File root = new File(Environment.getExternalStorageDirectory(), "P2PCam");
        cam = new File(root, "DoorUID_" + UID);
        day = new File(cam, "photo/" + Utils.setFileName());
        video = new File(cam, "vedio").listFiles()[0];
        // a folder of a camera the app does not list
        File gone = new File(root, "GoneUID_SIMCAMX0000000000009/photo/2024-01-01/IMG_1.jpg");
        gone.getParentFile().mkdirs();
        // The unlisted folder gets a real photo, so only its camera's absence from the list sets
        // it apart.
        Files.copy(day.listFiles()[0].toPath(), gone.toPath());
    }

    @After
    public void tearDown() {
        TestApp.stopCameras();
    }

    private static PhoneMediaInfo tab() {
        return Robolectric.buildActivity(PhoneMediaInfo.class).setup().get();
    }

    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    @Test
    public void tabListsOneRowPerListedCamera() throws Exception {
        // a folder of no camera's, and a plain file beside the day folders, are passed over
        new File(cam.getParentFile(), "Other").mkdir();
        new File(cam, "photo/notes.txt").createNewFile();
        Bitmap pic = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        // The row icon should be this very bitmap, set as the camera's snapshot.
        app.cameraList.get(0).snapshot = pic;
        ListView list = tab().findViewById(R.id.media_info_list);
        // One row only: Other, notes.txt and the unlisted camera's folder are passed over; the
        // counts come from setUp's two snapshots and one recording.
        assertEquals(1, list.getAdapter().getCount());
        View row = row(list, 0);
        assertEquals("Camera: Door", text(row, R.id.media_info_name));
        assertEquals("Videos(1)", text(row, R.id.media_info_vedio));
        assertEquals("Photos(2)", text(row, R.id.media_info_photo));
        ImageView icon = row.findViewById(R.id.media_info_icon);
        assertEquals(pic, ((BitmapDrawable) icon.getDrawable()).getBitmap());
    }

    @Test
    public void longPressAsksThenDeletesTheCamerasFolder() {
        ListView list = tab().findViewById(R.id.media_info_list);
        // The listener is called directly; the folder survives until the positive button, then the
        // whole camera folder goes and the list is empty.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        assertTrue(cam.exists());
        confirm();
        assertFalse(cam.exists());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void rowOpensPhotosAndVideos() {
        PhoneMediaInfo tab = tab();
        ListView list = tab.findViewById(R.id.media_info_list);
        list.performItemClick(row(list, 0), 0, 0);
        Intent i = shadowOf(tab).getNextStartedActivity();
        // The row passes its UID as info_UID; the camera's screen then lists two items, the day
        // folder at 0 and the video at 1.
        assertEquals(UID, i.getStringExtra("info_UID"));
        PhoneMediaActivity media = Robolectric.buildActivity(PhoneMediaActivity.class, i).setup().get();
        ListView items = media.findViewById(R.id.phone_media_list);
        assertEquals(2, items.getAdapter().getCount());

        // the video plays in the phone's player
        items.performItemClick(null, 1, 1);
        Intent play = shadowOf(media).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals(video.getAbsolutePath(), play.getData().getPath());

        // the day-folder opens PhotoSee: first photo large, a tapped one shown, a long press deletes it
        items.performItemClick(null, 0, 0);
        Intent see = shadowOf(media).getNextStartedActivity();
        assertEquals(day.getAbsolutePath(), see.getStringExtra("photo_path"));
        PhotoSee photos = Robolectric.buildActivity(PhotoSee.class, see).setup().get();
        ImageView big = photos.findViewById(R.id.see_show_img);
        // shown gives the path the displayed bitmap was decoded from; tapping gallery item 1 shows
        // the other photo, and a long press deletes only the one shown.
        String first = shown(big);
        assertTrue(first.startsWith(day.getAbsolutePath()));
        Gallery gallery = photos.findViewById(R.id.see_gallery);
        gallery.performItemClick(null, 1, 1);
        String second = shown(big);
        assertFalse(first.equals(second));
        big.performLongClick();
        confirm();
        assertFalse(new File(second).exists());
        assertTrue(new File(first).exists());
    }

    private static String shown(ImageView v) {
        return shadowOf(((BitmapDrawable) v.getDrawable()).getBitmap()).getCreatedFromPath();
    }

    @Test
    public void deletingTheLastPhotoLeavesPhotoSee() {
        // Deleting one of the two snapshots leaves a single photo; removing it through PhotoSee
        // empties the folder and must finish the activity.
        day.listFiles()[0].delete();
        Intent see = new Intent(app, PhotoSee.class).putExtra("photo_path", day.getAbsolutePath());
        PhotoSee photos = Robolectric.buildActivity(PhotoSee.class, see).setup().get();
        photos.findViewById(R.id.see_show_img).performLongClick();
        confirm();
        assertEquals(0, day.listFiles().length);
        assertTrue(photos.isFinishing());
    }

    @Test
    public void backOnTheTabAsksToQuit() {
        PhoneMediaInfo tab = tab();
        // Back must be handled and ask yes_noExit without finishing the tab.
        assertTrue(tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(tab.getString(R.string.yes_noExit),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertFalse(tab.isFinishing());
    }
}
