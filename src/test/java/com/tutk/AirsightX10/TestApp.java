package com.tutk.AirsightX10;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tutk.AirsightX10.camera.MyCamera;
import com.tutk.AirsightX10.db.DatabaseManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Starts the app as the launcher and the TabHost would, for the tests. */
public final class TestApp {

    private TestApp() {
    }

    /** Stores a camera row before the app starts, as AddCamActivity does. */
    public static void storeCamera(String name, String uid, String password) {
        new DatabaseManager(RuntimeEnvironment.getApplication()).addDevice(name, uid, "", "", "admin",
                password, 3, 0, 0, "0:1:2:3:4:5:6:7:8:9:10:11");
    }

    /**
     * Starts MainActivity, then the Camera tab's CamListActivity, which Robolectric's TabHost does
     * not start itself. CamApplication loads and connects the stored cameras.
     */
    public static CamListActivity startCameraTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CamListActivity list = Robolectric.buildActivity(CamListActivity.class,
                new Intent(main, CamListActivity.class)).setup().get();
        idle();
        return list;
    }

    /** Waits until every stored camera has left "connecting", then returns the camera tab. */
    public static CamListActivity startCameraTabConnected() {
        CamListActivity list = startCameraTab();
        final CamApplication app = (CamApplication) RuntimeEnvironment.getApplication();
        waitFor(() -> {
            for (MyCamera c : app.cameraList)
                if (c.exportStatus().equals("connecting")) return false;
            return true;
        }, 5000);
        return list;
    }

    public static void waitFor(BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            idle();
            if (cond.getAsBoolean()) return;
            assertTrue("condition not met in " + ms + " ms", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Disconnects the app's cameras, as the app does when its last activity stops. */
    public static void stopCameras() {
        CamApplication app = (CamApplication) RuntimeEnvironment.getApplication();
        if (app.cameraList != null)
            for (MyCamera c : app.cameraList) c.disconnect();
    }
}
