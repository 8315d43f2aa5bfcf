/*
 * Builds MainActivity without any device and checks the start screen in English and Chinese, the
 * data source thread's lifetime, and the password gate in front of the parameter panel. Each test
 * builds its own activity with setup(), which takes it through create, start and resume. The panel
 * tests call onInputPassowrdOKClicked directly with a null view, as DeviceTestSupport does.
 */
package com.example.thinktec.mutipleactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 3: start, tabs and password. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsInEnglishWithPlotsAndNavigation() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.plot1));
        assertNotNull(activity.findViewById(R.id.plot2));
        assertNotNull(activity.findViewById(R.id.navigation));
        assertEquals("Start", ((Button) activity.findViewById(R.id.waveMode)).getText().toString());
        // The hidden panel is INVISIBLE, not GONE, and the asserts depend on that exact value.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.waveform).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.paraSetting).getVisibility());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void startsInChineseUnderAChineseLocale() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("开始", ((Button) activity.findViewById(R.id.waveMode)).getText().toString());
        assertNotNull(activity.findViewById(R.id.plot1));
    }

    @Test
    public void dataSourceThreadRunsBetweenResumeAndPause() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AtomicInteger ticks = new AtomicInteger();
        // data is an Observable; every notification from the data source thread adds one tick.
        controller.get().data.addObserver((observable, arg) -> ticks.incrementAndGet());
        // 400 ms of real time must produce at least one tick while the activity is resumed.
        Thread.sleep(400);
        assertTrue(ticks.get() > 0);
        controller.pause();
        // The count is taken 200 ms after pause, so a notification already under way does not
        // count against the thread. The next 400 ms must then add none.
        Thread.sleep(200);
        int afterPause = ticks.get();
        Thread.sleep(400);
        assertEquals(afterPause, ticks.get());
    }

    @Test
    public void parameterTabAsksForThePasswordAndWaveTabHidesTheParameters() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.navigation_paraSetting);
        // Choosing the parameter tab shows the password input and hides the waveform. An alert
        // dialog opens at the same time.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ctrlIdInputPwd).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.waveform).getVisibility());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());

        ((EditText) activity.findViewById(R.id.editTxIDInputPassowrd)).setText("think");
        activity.onInputPassowrdOKClicked(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.paraSetting).getVisibility());

        // Going back to the wave tab hides the panel again, even though the password was accepted.
        navigation.setSelectedItemId(R.id.navigation_wavemode);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.waveform).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.paraSetting).getVisibility());
    }

    @Test
    public void wrongPasswordShowsAToast() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editTxIDInputPassowrd)).setText("thing");
        activity.onInputPassowrdOKClicked(null);
        assertEquals(activity.getString(R.string.inputPw_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.paraSetting).getVisibility());
    }
}
