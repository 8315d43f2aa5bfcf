/*
 * Checks how GetCharsFormTUB splits one 10378-char frame, then ParseData and WaveformDataSource
 * downstream. frame places the marker letters G to L at fixed offsets, with known hex pairs just
 * after some of them. feed delivers the frame in 2048-char chunks and polls until the split is
 * ready.
 */
package com.example.thinktec.mutipleactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** A waveform frame from the socket chunks to the plotted samples. */
public class FrameParsingTest {

    private static char[] frame() {
        char[] frame = new char[10378];
        Arrays.fill(frame, '0');
        frame[0] = 'G';
        frame[4097] = 'H';
        frame[6146] = 'I';
        frame[6275] = 'J';
        frame[6280] = 'K';
        frame[10377] = 'L';
        "FA".getChars(0, 2, frame, 1);
        "C8".getChars(0, 2, frame, 4100);
        "12".getChars(0, 2, frame, 6147);
        "7f".getChars(0, 2, frame, 6281);
        return frame;
    }

    /** Feeds the frame in 2048-char reads, as the receive thread does, and waits for the split. */
    private static GetCharsFormTUB feed(char[] frame) throws InterruptedException {
        GetCharsFormTUB tub = new GetCharsFormTUB(null);
        // Five full chunks carry 10240 chars, so the last call gets 10378 - 10240 = 138.
        for (int from = 0; from < frame.length; from += 2048) {
            tub.attachChars(Arrays.copyOfRange(frame, from, Math.min(from + 2048, frame.length)),
                    Math.min(2048, frame.length - from));
        }
        // The wait is at most 200 × 10 ms = 2 s. A refused frame never sets the flag, so the test
        // goes on after the timeout and checks bHasData.
        for (int i = 0; i < 200 && !tub.bReadyToTakeWave; i++) Thread.sleep(10);
        return tub;
    }

    @Test
    public void aWholeFrameIsSplitIntoBothChannelsAndTheInfo() throws Exception {
        GetCharsFormTUB tub = feed(frame());
        assertTrue(tub.bHasData);
        assertEquals("FA", new String(tub.outChars, 0, 2));
        assertEquals("7f", new String(tub.outChars, 4096, 2));
        assertEquals("C8", new String(tub.outChars2, 0, 2));
        assertEquals("12", new String(tub.msgChars, 0, 2));
        assertEquals('G', tub.sourceData[0]);
        assertEquals('L', tub.sourceData[10377]);
        // The split also keeps the raw frame with a '\n' appended, one char past its end.
        assertEquals('\n', tub.sourceData[10378]);

        // ParseData reads two hex chars per byte, so 8192 chars give dataLen 4096. data[2048]
        // comes from chars 4096 and 4097, "7f", giving 0x7F. data[0] is compared as (byte) 0xFA
        // because the bytes are signed.
        ParseData parseData = new ParseData(2048);
        parseData.attachData(tub.outChars, tub.outChars.length);
        assertEquals(4096, parseData.dataLen);
        assertEquals((byte) 0xFA, parseData.data[0]);
        assertEquals(0x7F, parseData.data[2048]);
    }

    @Test
    public void shortOrMisMarkedFramesAreRefused() throws Exception {
        char[] misMarked = frame();
        // Only the J marker is blanked; the frame keeps its full length.
        misMarked[6275] = '0';
        assertFalse(feed(misMarked).bHasData);
        // The last 4378 chars (10378 - 6000) with a G put first give a frame that starts correctly
        // but is too short.
        char[] shortFrame = Arrays.copyOfRange(frame(), 6000, 10378);
        shortFrame[0] = 'G';
        assertFalse(feed(shortFrame).bHasData);
    }

    @Test
    public void theDataSourceServesBothWaveformsUnsigned() {
        WaveformDataSource data = new WaveformDataSource();
        // Bytes are served unsigned: 0xFA gives 250. The last argument selects waveform 1 or 2.
        data.setData(new byte[]{(byte) 0xFA, 0x10}, 2, 1);
        data.setData(new byte[]{(byte) 0xC8}, 1, 2);
        assertEquals(250, data.getY(0, 1));
        assertEquals(16, data.getY(1, 1));
        assertEquals(200, data.getY(0, 2));
        // Waveform 2 reports 1024 items although only one byte was set. Index 1024 is out of
        // range, as is waveform 3.
        assertEquals(1024, data.getItemCount(2));
        assertThrows(IllegalArgumentException.class, () -> data.getY(0, 3));
        assertThrows(IllegalArgumentException.class, () -> data.getY(1024, 2));
    }
}
