/*
 * Collects frames in wave mode, stops, and waits for the protocol check to finish before saving
 * through the number dialog. The toast must name the file as number, date and time, the file must
 * hold whole frames, and temp.dat must be gone. With nothing collected, the save fails.
 */
package com.example.thinktec.mutipleactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Job 6: saving the collected waveform under the number typed in. */
@RunWith(RobolectricTestRunner.class)
public class SaveWaveformTest extends DeviceTestSupport {

    private void saveAs(String number) {
        activity.findViewById(R.id.saveWaveform).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(number);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void savesTheFramesUnderTheNumberAndTheDate() throws Exception {
        open();
        activity.findViewById(R.id.waveMode).performClick();
        pumpUntil(() -> text(R.id.waveMessage).contains("TT0001"), 30);
        activity.findViewById(R.id.waveMode).performClick();
        pumpUntil(() -> !text(R.id.protocolMessage).isEmpty()
                && !text(R.id.protocolMessage).equals(activity.getString(R.string.tag_Wave_ProtocolChecking)), 20);

        saveAs("A123");
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.matches("Waveform saved:/WaveformData/A123_\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}\\.dat"));
        File saved = new File(Environment.getExternalStorageDirectory(), toast.substring(toast.indexOf(':') + 1));
        // 10379 is a 10378-char frame plus its '\n', so a whole multiple means only complete
        // frames were written.
        assertTrue(saved.length() > 0 && saved.length() % 10379 == 0);
        // The save moves temp.dat to the new name, so a later collection starts a new temp.dat.
        assertTrue(!new File(Environment.getExternalStorageDirectory(), "WaveformData/temp.dat").exists());
    }

    @Test
    public void withoutTempDatTheSaveFails() {
        open();
        // Wave mode never ran, so there is no temp.dat to rename.
        saveAs("A123");
        assertEquals(activity.getString(R.string.tag_Main_SaveFail), ShadowToast.getTextOfLatestToast());
    }
}
