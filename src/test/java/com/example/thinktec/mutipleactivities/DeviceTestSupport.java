package com.example.thinktec.mutipleactivities;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.BottomNavigationView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.DeviceStandIn;

/** Opens MainActivity pointed at the device stand-in through the app's saved setting. */
abstract class DeviceTestSupport {
    DeviceStandIn device;
    MainActivity activity;

    @Before
    public void createDevice() throws Exception {
        device = new DeviceStandIn(0).start();
    }

    /** A wave mode still collecting ends, its link dropped, before the next test starts. */
    @After
    public void switchDeviceOff() throws Exception {
        device.close();
        if (activity != null) {
            pumpUntil(() -> text(R.id.waveMode).equals("Start"), 10);
        }
    }

    MainActivity open() {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit()
                .putString("sp_IPAddress", "127.0.0.1").putInt("sp_port", device.port()).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    /** The parameter tab, its alert confirmed and the password given. */
    MainActivity openParameters() {
        // Reuses an activity a test already opened, so wave mode can be started before the
        // parameter tab is entered.
        if (activity == null) open();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_paraSetting);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) activity.findViewById(R.id.editTxIDInputPassowrd)).setText("think");
        activity.onInputPassowrdOKClicked(null);
        return activity;
    }

    void pumpUntilToast(int message, int seconds) throws InterruptedException {
        // Only the latest toast is compared, so a matching toast followed by any other one does
        // not satisfy the wait.
        pumpUntil(() -> activity.getString(message).equals(ShadowToast.getTextOfLatestToast()), seconds);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper for the given time, as a user who waits before the next tap. */
    static void pumpFor(int millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The condition is the clock itself. The limit of millis/1000 + 2 seconds leaves margin:
        // 1500 ms gets a 3 s limit.
        pumpUntil(() -> System.currentTimeMillis() > end, millis / 1000 + 2);
    }

    /** Runs the main looper until the condition holds, failing after the given seconds. */
    static void pumpUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            // The deadline is checked before idling, so a condition still false at the deadline
            // fails even if one more idle would have met it.
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            // The sleep gives the app's background threads real time to post results to the
            // looper.
            Thread.sleep(20);
        }
    }
}
