/*
 * Runs one wave-mode session against the device and prints what the screen shows instead of
 * asserting. The address and port go into MyPrefsFile before the activity is built, so it starts
 * pointed at the device. A toast at any stage ends the run after the first print.
 */
package com.example.thinktec.mutipleactivities;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric, its host here, against the device stand-in at 127.0.0.1 and
 * the port given as -Ddevice.port (8899 unless given): starts wave mode, prints the screen once
 * frames arrive, stops it and prints the protocol check. Run by README's start command, not by
 * mvn test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    private MainActivity activity;

    @Test
    public void run() throws Exception {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the values are stored before buildActivity runs.
        context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putString("sp_IPAddress", "127.0.0.1")
                .putInt("sp_port", Integer.getInteger("device.port", 8899)).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.findViewById(R.id.waveMode).performClick();
        // A toast also ends the wait, so a failed connect stops the pumping early instead of
        // timing out after 60 s.
        DeviceTestSupport.pumpUntil(() -> !text(R.id.stateMessage).isEmpty() || ShadowToast.shownToastCount() > 0, 60);
        DeviceTestSupport.pumpUntil(() -> !text(R.id.waveMessage).isEmpty() || ShadowToast.shownToastCount() > 0, 5);
        print();
        // Only a run with no toast taps the button a second time to stop collecting. It then waits
        // up to 120 s for the protocol check to report either OK or Fail.
        if (ShadowToast.shownToastCount() == 0) {
            activity.findViewById(R.id.waveMode).performClick();
            DeviceTestSupport.pumpUntil(() -> text(R.id.protocolMessage).contains(activity.getString(R.string.tag_Wave_ProtocolCheckOK))
                    || text(R.id.protocolMessage).contains(activity.getString(R.string.tag_Wave_ProtocolCheckFail)), 120);
            print();
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void print() {
        // Continuation lines of a multi-line waveform message are indented to line up under the
        // first.
        System.out.println("waveMessage:     " + text(R.id.waveMessage).replace("\n", "\n                 "));
        System.out.println("stateMessage:    " + text(R.id.stateMessage));
        System.out.println("protocolMessage: " + text(R.id.protocolMessage));
        System.out.println("wave-mode button: " + text(R.id.waveMode));
        System.out.println("toast:           " + ShadowToast.getTextOfLatestToast());
    }
}
