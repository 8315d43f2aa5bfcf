package com.example.thinktec.mutipleactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 4 and 5: wave mode against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WaveModeTest extends DeviceTestSupport {

    @Test
    public void collectsFramesFromADeviceAtAnotherRate() throws Exception {
        // 115200 is not the device's default, so the app must find the rate by trying, and the
        // rate it settles on is read back from its preferences at the end.
        device.baud = 115200;
        open();
        activity.findViewById(R.id.waveMode).performClick();
        // The label must switch to Stop as soon as the button is tapped, before any reply from the
        // device.
        assertEquals("Stop", text(R.id.waveMode));
        pumpUntil(() -> text(R.id.stateMessage).equals(activity.getString(R.string.tag_Wave_InstallOK)), 30);
        pumpUntil(() -> text(R.id.waveMessage).contains("TT0001"), 5);

        String info = text(R.id.waveMessage);
        // These values follow the device's settings: level 1000 mm, temperature 250 tenths of a
        // degree, tilt 1,-2,0 and protocol 3, with software version 0412 taken from the BUILD
        // reply and V1.02 as the protocol version.
        assertTrue(info, info.contains("First length：1000.0mm") && info.contains("Temperature：25.0℃")
                && info.contains("X:1  Y:-2  Z:0") && info.contains("Protocol number：3")
                && info.contains("Software version：0412") && info.contains("Protocol version：V1.02"));
        assertEquals(Color.BLUE, ((TextView) activity.findViewById(R.id.stateMessage)).getCurrentTextColor());
        assertEquals(250, activity.data.getY(31 * 16, 1));
        assertEquals(200, activity.data.getY(31 * 4, 2));
        File temp = new File(Environment.getExternalStorageDirectory(), "WaveformData/temp.dat");
        // The temp file must hold a whole number of 10379-byte records, so a partly written record
        // fails the test.
        assertTrue(temp.length() > 0 && temp.length() % 10379 == 0);
        assertEquals(115200, activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getInt("sp_baudRate", 0));
    }

    @Test
    public void anEchoAbove127IsFoundOnTheScaledWave() throws Exception {
        // An echo height of 130 is over 127, and install OK shows that the app still finds this
        // echo on the scaled wave.
        device.echoHeight = 130;
        open();
        activity.findViewById(R.id.waveMode).performClick();
        pumpUntil(() -> text(R.id.stateMessage).equals(activity.getString(R.string.tag_Wave_InstallOK)), 30);
    }

    @Test
    public void stopChecksTheTextProtocol() throws Exception {
        stopAndCheckProtocol(3);
    }

    @Test
    public void stopChecksTheHexProtocol() throws Exception {
        stopAndCheckProtocol(60);
    }

    @Test
    public void aTapDuringTheProtocolCheckResumesCollection() throws Exception {
        device.protocol = 4;
        open();
        activity.findViewById(R.id.waveMode).performClick();
        pumpUntil(() -> text(R.id.waveMessage).contains("TT0001"), 30);
        activity.findViewById(R.id.waveMode).performClick();
        pumpUntil(() -> text(R.id.protocolMessage).equals(activity.getString(R.string.tag_Wave_ProtocolChecking)), 10);
        pumpFor(4000);
        activity.findViewById(R.id.waveMode).performClick();
        assertEquals("Stop", text(R.id.waveMode));
        // Resuming hides the save button again, and the temp file growing past its earlier size
        // shows that new frames are being stored.
        assertEquals(View.GONE, activity.findViewById(R.id.saveWaveform).getVisibility());
        File temp = new File(Environment.getExternalStorageDirectory(), "WaveformData/temp.dat");
        long collected = temp.length();
        pumpUntil(() -> temp.length() > collected, 30);
    }

    /**
     * Stop must show Start and the save button at once, and only after that does the protocol
     * check end in green; 3 gives the text protocol and 60 the hex one.
     */
    private void stopAndCheckProtocol(int protocol) throws Exception {
        device.protocol = protocol;
        open();
        activity.findViewById(R.id.waveMode).performClick();
        pumpUntil(() -> text(R.id.waveMessage).contains("TT0001"), 30);
        activity.findViewById(R.id.waveMode).performClick();
        assertEquals("Start", text(R.id.waveMode));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.saveWaveform).getVisibility());
        pumpUntil(() -> text(R.id.protocolMessage).equals(activity.getString(R.string.tag_Wave_ProtocolCheckOK)), 20);
        assertEquals(Color.GREEN, ((TextView) activity.findViewById(R.id.protocolMessage)).getCurrentTextColor());
    }
}
