/*
 * Each test sets up the DeviceStandIn (a register value, the adc flag, a baud, or closed) before
 * opening the parameter panel. It then taps a button and waits for one specific toast. Most then
 * check the tapped button is enabled again, so a failure leaves the panel usable.
 */
package com.example.thinktec.mutipleactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The parameter panel's error paths: a bad ADC value, no ADC, a stop, no device, a link that drops.
 */
@RunWith(RobolectricTestRunner.class)
public class ParaSettingErrorTest extends DeviceTestSupport {

    @Test
    public void anAdcValueOtherThan128Or64IsAValueError() throws Exception {
        // Register "033" holds the ADC value; 100 is neither 128 nor 64, and the spinner stays at
        // position 0.
        device.registers.put("033", "100");
        openParameters();
        activity.findViewById(R.id.ctrlIdReadPara).performClick();
        pumpUntilToast(R.string.tag_Para_ADCValueError, 20);
        assertEquals(0, ((Spinner) activity.findViewById(R.id.spinnerADC)).getSelectedItemPosition());
    }

    @Test
    public void aDeviceWithoutAdcIsAVersionError() throws Exception {
        device.adc = false;
        openParameters();
        activity.findViewById(R.id.ctrlIdReadPara).performClick();
        pumpUntilToast(R.string.tag_Para_ADCVersionError, 20);
        assertTrue(activity.findViewById(R.id.ctrlIdReadPara).isEnabled());
    }

    @Test
    public void aTapWhileAnOperationRunsStopsIt() throws Exception {
        openParameters();
        activity.findViewById(R.id.ctrlIdShortCutSet).performClick();
        // The second tap comes while the shortcut runs. It must stop the shortcut: the button is
        // enabled at once, no toast appears in 8 s, and xoffset stays empty.
        activity.findViewById(R.id.ctrlIdReadPara).performClick();
        assertTrue(activity.findViewById(R.id.ctrlIdShortCutSet).isEnabled());
        pumpFor(8000);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("", text(R.id.xoffset));
    }

    @Test
    public void nothingListeningGivesTheConnectFailure() throws Exception {
        device.close();
        openParameters();
        activity.findViewById(R.id.ctrlIdSetPara).performClick();
        pumpUntilToast(R.string.tag_Handle_ConnectFail, 10);
        assertTrue(activity.findViewById(R.id.ctrlIdSetPara).isEnabled());
    }

    @Test
    public void aLinkThatDropsDuringAnOperationIsAFailure() throws Exception {
        // A baud of 4800 keeps the read going long enough for the close 1.5 s later to land in the
        // middle of it.
        device.baud = 4800;
        openParameters();
        activity.findViewById(R.id.ctrlIdReadPara).performClick();
        pumpFor(1500);
        device.close();
        pumpUntilToast(R.string.tag_Para_OperatorFail, 5);
        assertTrue(activity.findViewById(R.id.ctrlIdReadPara).isEnabled());
    }
}
