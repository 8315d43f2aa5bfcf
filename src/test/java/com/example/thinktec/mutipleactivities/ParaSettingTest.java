package com.example.thinktec.mutipleactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 7 to 9: the parameter panel against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ParaSettingTest extends DeviceTestSupport {

    @Test
    public void calibrationShortcutReadsTheCalibratedOffsets() throws Exception {
        device.tilt = new int[]{3, -4, 1};
        openParameters();
        activity.findViewById(R.id.ctrlIdShortCutSet).performClick();
        assertTrue(!activity.findViewById(R.id.ctrlIdReadPara).isEnabled());
        pumpUntilToast(R.string.tag_Para_CalibrationSuccess, 30);
        pumpUntil(() -> text(R.id.zoffset).equals("1"), 5);
        assertEquals("5", text(R.id.xyzlean));
        assertEquals("3", text(R.id.xoffset));
        assertEquals("-4", text(R.id.yoffset));
        assertTrue(activity.findViewById(R.id.ctrlIdReadPara).isEnabled());
    }

    @Test
    public void readAdcSetsTheSpinner() throws Exception {
        device.registers.put("033", "64");
        openParameters();
        activity.findViewById(R.id.ctrlIdReadPara).performClick();
        pumpUntilToast(R.string.tag_Para_ADCReadSuccess, 20);
        Spinner spinner = activity.findViewById(R.id.spinnerADC);
        pumpUntil(() -> spinner.getSelectedItemPosition() == 1, 5);
    }

    @Test
    public void setAdcWritesTheValueThatALaterReadShows() throws Exception {
        openParameters();
        Spinner spinner = activity.findViewById(R.id.spinnerADC);
        spinner.setSelection(1);
        activity.findViewById(R.id.ctrlIdSetPara).performClick();
        pumpUntilToast(R.string.tag_Para_ADCSetSuccess, 20);
        assertTrue(activity.findViewById(R.id.ctrlIdSetPara).isEnabled());

        pumpFor(1000);
        spinner.setSelection(0);
        activity.findViewById(R.id.ctrlIdReadPara).performClick();
        pumpUntilToast(R.string.tag_Para_ADCReadSuccess, 20);
        pumpUntil(() -> spinner.getSelectedItemPosition() == 1, 5);
    }
}
