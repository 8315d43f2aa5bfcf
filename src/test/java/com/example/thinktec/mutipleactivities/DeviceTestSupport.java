package com.example.thinktec.mutipleactivities;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.DeviceStandIn;

/** Opens MainActivity pointed at the device stand-in through the app's saved setting. */
abstract class DeviceTestSupport {
    DeviceStandIn device;
    MainActivity activity;

    @Before
    public void createDevice() throws Exception {
        device = new DeviceStandIn(0);
    }

    @After
    public void switchDeviceOff() throws Exception {
        device.close();
    }

    MainActivity open() {
        device.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit()
                .putString("sp_IPAddress", "127.0.0.1").putInt("sp_port", device.port()).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds, failing after the given seconds. */
    static void pumpUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
