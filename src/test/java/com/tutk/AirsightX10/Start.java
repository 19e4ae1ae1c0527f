/*
 * Prints the camera screen once every stored camera has left "connecting", reading each of the
 * eight slots' views by resource name. It then disconnects the app's cameras.
 */
package com.tutk.AirsightX10;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric (README): CamApplication from the manifest, MainActivity, then
 * the Camera tab's CamListActivity as the TabHost would start it. Prints the camera screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        CamListActivity list = TestApp.startCameraTabConnected();
        String[] cells = { "One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight" };
        StringBuilder out = new StringBuilder("Camera screen:\n");
        for (int i = 0; i < 8; i++) {
            // The cell ids spell out the slot number ("Layout_addCamOne"), while the button, dot
            // and text ids use the 1-based digit. So i = 0 reads Layout_addCamOne, add_btn_1, st1,
            // uid_1 and cam_status_1.
            View cell = list.findViewById(id(list, "Layout_addCam" + cells[i]));
            out.append("  cell ").append(cell.getTag()).append(": ");
            // A visible add button marks a slot with no camera, so its text views are not read.
            if (list.findViewById(id(list, "add_btn_" + (i + 1))).getVisibility() == View.VISIBLE) {
                out.append("empty (add)\n");
                continue;
            }
            // The dot's text colour is the only status read here. Any colour other than green,
            // yellow or red prints as "connecting".
            int dot = ((TextView) list.findViewById(id(list, "st" + (i + 1)))).getCurrentTextColor();
            out.append(text(list, "uid_" + (i + 1))).append("  UID ").append(text(list, "cam_status_" + (i + 1)))
                    .append("  ").append(dot == Color.GREEN ? "online" : dot == Color.YELLOW ? "password wrong"
                            : dot == Color.RED ? "offline" : "connecting").append('\n');
        }
        System.out.print(out);
        TestApp.stopCameras();
    }

    private static String text(CamListActivity list, String name) {
        return ((TextView) list.findViewById(id(list, name))).getText().toString();
    }

    private static int id(CamListActivity list, String name) {
        // getIdentifier gives 0 for a name the app does not define.
        return list.getResources().getIdentifier(name, "id", list.getPackageName());
    }
}
