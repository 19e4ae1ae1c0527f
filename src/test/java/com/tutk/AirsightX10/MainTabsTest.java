/*
 * Robolectric tests of MainActivity's TabHost and of MoreActivity. The first clicks each radio
 * button in turn and checks the tab tag, that only that button is checked, and that it alone is
 * BLUE while the rest are white; the camera tab starts selected. The second checks the More
 * screen's texts, then sends back and confirms the quit dialog, which finishes the activity and
 * kills the process.
 */
package com.tutk.AirsightX10;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/** The main screen's radio buttons switch its four tabs; the More tab. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    private static final int BLUE = Color.rgb(22, 149, 230);

    @Test
    public void eachRadioButtonSelectsItsTabAndColoursItself() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost tabs = main.getTabHost();
        // ids and tags pair by index; the camera button comes last, so the loop ends back on the
        // tab selected at start.
        int[] ids = { R.id.radio_event, R.id.radio_record, R.id.radio_more, R.id.radio_camera };
        String[] tags = { "media", "record", "more", "camera" };
        assertEquals("camera", tabs.getCurrentTabTag());
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            assertEquals(tags[i], tabs.getCurrentTabTag());
            for (int id : ids) {
                RadioButton b = main.findViewById(id);
                assertEquals(id == ids[i], b.isChecked());
                assertEquals(id == ids[i] ? BLUE : Color.WHITE, b.getCurrentTextColor());
            }
        }
    }

    @Test
    public void moreShowsNameAndVersionAndBackAsksToQuit() {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        assertEquals(more.getString(R.string.tab_more), text(more, R.id.title));
        assertEquals(more.getString(R.string.app_name), text(more, R.id.more_app_name));
        // The version line is expected formatted from 1.0.
        assertEquals(more.getString(R.string.more_version, "1.0"), text(more, R.id.more_version));

        // Back goes through dispatchKeyEvent; showing the dialog must not finish the screen, only
        // its positive button does, and ShadowProcess records that it also killed this process.
        more.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertEquals(more.getString(R.string.yes_noExit), shadowOf(ask).getMessage());
        assertFalse(more.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertTrue(more.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    private static String text(MoreActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
