package com.example.thinktec.mutipleactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Spinner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.DeviceStandIn;

/** Jobs 7 to 9: the parameter panel against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ParaSettingTest extends DeviceTestSupport {

    @Test
    public void calibrationShortcutReadsTheCalibratedOffsets() throws Exception {
        // Tilts are x, y, z. The expected lean of 5 equals the length of the x, y pair (3, -4).
        device.tilt = new int[]{3, -4, 1};
        openParameters();
        activity.findViewById(R.id.ctrlIdShortCutSet).performClick();
        // The read button is disabled while the shortcut runs.
        assertTrue(!activity.findViewById(R.id.ctrlIdReadPara).isEnabled());
        pumpUntilToast(R.string.tag_Para_CalibrationSuccess, 30);
        pumpUntil(() -> text(R.id.zoffset).equals("1"), 5);
        // Message 9 with "ALL" is sent again and handled at once. The shown values must not
        // change.
        activity.handler.obtainMessage(9, "ALL").sendToTarget();
        ShadowLooper.idleMainLooper();
        assertEquals("1", text(R.id.zoffset));
        assertEquals("5", text(R.id.xyzlean));
        assertEquals("3", text(R.id.xoffset));
        assertEquals("-4", text(R.id.yoffset));
        assertTrue(activity.findViewById(R.id.ctrlIdReadPara).isEnabled());
    }

    @Test
    public void readAdcFindsTheDeviceAtTheFourthRateAndSetsTheSpinner() throws Exception {
        // 57600 is found only at the fourth rate tried, and success stores it as sp_baudRate.
        device.baud = 57600;
        // "64" corresponds to spinner position 1.
        device.registers.put("033", "64");
        openParameters();
        activity.findViewById(R.id.ctrlIdReadPara).performClick();
        pumpUntilToast(R.string.tag_Para_ADCReadSuccess, 20);
        Spinner spinner = activity.findViewById(R.id.spinnerADC);
        pumpUntil(() -> spinner.getSelectedItemPosition() == 1, 5);
        assertEquals(57600, activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getInt("sp_baudRate", 0));
    }

    @Test
    public void readAdcWhileWaveModeCollectsStopsItFirst() throws Exception {
        open();
        activity.findViewById(R.id.waveMode).performClick();
        pumpUntil(() -> text(R.id.waveMessage).contains("TT0001"), 30);
        openParameters();
        activity.findViewById(R.id.ctrlIdReadPara).performClick();
        // The tap turns wave mode off straight away, before the read itself finishes.
        assertEquals("Start", text(R.id.waveMode));
        pumpUntilToast(R.string.tag_Para_ADCReadSuccess, 20);
    }

    /** The device's backlog is full until it accepts, so the app's connect takes about a second. */
    @Test
    public void readAdcRunsAfterASlowConnect() throws Exception {
        device.close();
        device = new DeviceStandIn(0);
        List<Socket> waiting = new ArrayList<>();
        for (Socket socket = new Socket(); ; socket = new Socket()) {
            try {
                socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), device.port()), 300);
                waiting.add(socket);
            } catch (SocketTimeoutException full) {
                socket.close();
                break;
            }
        }
        openParameters();
        activity.findViewById(R.id.ctrlIdReadPara).performClick();
        pumpFor(200);
        device.start();
        pumpUntilToast(R.string.tag_Para_ADCReadSuccess, 20);
        // The held sockets are closed only after the read succeeds.
        for (Socket socket : waiting) socket.close();
    }

    @Test
    public void setAdcWritesTheValueThatALaterReadShows() throws Exception {
        openParameters();
        Spinner spinner = activity.findViewById(R.id.spinnerADC);
        spinner.setSelection(1);
        activity.findViewById(R.id.ctrlIdSetPara).performClick();
        pumpUntilToast(R.string.tag_Para_ADCSetSuccess, 20);
        assertTrue(activity.findViewById(R.id.ctrlIdSetPara).isEnabled());

        // The pause separates the two operations. The spinner is reset to 0 so that only the read
        // can bring it back to 1.
        pumpFor(1000);
        spinner.setSelection(0);
        activity.findViewById(R.id.ctrlIdReadPara).performClick();
        pumpUntilToast(R.string.tag_Para_ADCReadSuccess, 20);
        pumpUntil(() -> spinner.getSelectedItemPosition() == 1, 5);
    }
}
