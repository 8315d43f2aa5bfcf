/*
 * Each test makes the device fail in one way and taps the wave-mode button, then checks the
 * message, toast or colour the app shows and that the button reads Start again. Most tests set the
 * failure on the device before open(). The tests for a stopped stream and a dropped link first
 * wait for TT0001 in the wave info, so that the failure comes during collection and not while
 * connecting.
 */
package com.example.thinktec.mutipleactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Color;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Wave mode's error paths: no device, no echo, no answer at any rate, a stream that stops, a link
 * that drops.
 */
@RunWith(RobolectricTestRunner.class)
public class WaveModeErrorTest extends DeviceTestSupport {

    @Test
    public void nothingListeningGivesTheConnectErrorAndStartAgain() throws Exception {
        // The device is closed before the activity opens, so nothing is listening and the failure
        // comes from the connect itself.
        device.close();
        open();
        activity.findViewById(R.id.waveMode).performClick();
        pumpUntilToast(R.string.tag_Handle_ConnectFail, 10);
        assertEquals("Start", text(R.id.waveMode));
    }

    @Test
    public void noEchoIsJudgedAnInstallError() throws Exception {
        // The device still answers but reports no echo, and the app must show this in red as an
        // install error, not as a connection failure.
        device.echo = false;
        open();
        activity.findViewById(R.id.waveMode).performClick();
        pumpUntil(() -> text(R.id.stateMessage).equals(activity.getString(R.string.tag_Wave_InstallErrInvalidOther)), 30);
        assertEquals(Color.RED, ((TextView) activity.findViewById(R.id.stateMessage)).getCurrentTextColor());
    }

    @Test
    public void noAnswerAtAnyRateAsksToCheckTheLine() throws Exception {
        // No rate the app tries is expected to match a device at 4800, so every attempt goes
        // unanswered until the app asks for the line to be checked.
        device.baud = 4800;
        open();
        activity.findViewById(R.id.waveMode).performClick();
        pumpUntilToast(R.string.tag_Wave_CheckLinePlease, 40);
        assertEquals("Start", text(R.id.waveMode));
    }

    @Test
    public void aStreamThatStopsIsACommProtocolError() throws Exception {
        open();
        activity.findViewById(R.id.waveMode).performClick();
        pumpUntil(() -> text(R.id.waveMessage).contains("TT0001"), 30);
        // The frames stop but the link stays up, so the app must notice the missing data itself
        // rather than a closed connection.
        device.streams = false;
        pumpUntilToast(R.string.tag_Wave_CommProtocolError, 15);
        assertEquals("Start", text(R.id.waveMode));
    }

    @Test
    public void aLinkResetByTheDeviceIsAConnectError() throws Exception {
        dropTheLinkWhileCollecting();
    }

    @Test
    public void aLinkClosedByTheDeviceIsAConnectError() throws Exception {
        // Reset is on by default, so the test above drops the link by resetting it; here the
        // device closes it in order, and both ways of hanging up go through the same steps.
        device.reset = false;
        dropTheLinkWhileCollecting();
    }

    private void dropTheLinkWhileCollecting() throws Exception {
        open();
        activity.findViewById(R.id.waveMode).performClick();
        pumpUntil(() -> text(R.id.waveMessage).contains("TT0001"), 30);
        device.close();
        pumpUntilToast(R.string.tag_Handle_ConnectFail, 10);
        assertEquals("Start", text(R.id.waveMode));
        // A dropped link must be reported only as a connect failure, with no protocol-error toast
        // for the frames that stopped with it.
        assertFalse(ShadowToast.showedToast(activity.getString(R.string.tag_Wave_CommProtocolError)));
    }
}
