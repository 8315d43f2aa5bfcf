/*
 * Collects a character stream into a frame buffer and, once a frame is complete, splits it into
 * fixed-size arrays on a worker thread. attachChars restarts the buffer at each 'G' and, on an
 * 'L', starts takeWaveDataThread, which runs takeWaveData. Only the two volatile flags coordinate
 * the two threads: input is refused while a parse runs or while bHasData is true.
 */
package com.example.thinktec.mutipleactivities;

import android.os.Handler;
import android.os.Message;

class GetCharsFormTUB {
    private int offset;
    private char[] chars;
    char[] outChars;
    char[] msgChars;
    char[] outChars2;
    byte[] sourceData;

    int nFrames, nSubFrames, nTotalFrames;
    volatile boolean bReadyToTakeWave;

    volatile boolean bHasData;
    private Handler handler;
    GetCharsFormTUB(Handler handler) {
        this.handler = handler;
        offset = 0;
        chars = new char[13500];
        outChars = new char[8192];
        msgChars = new char[328];
        outChars2 = new char[2048];
        sourceData = new byte[10379];
        bReadyToTakeWave = true;
        nFrames = nSubFrames = nTotalFrames = 0;
        bHasData = false;
    }

    private void displayPrompt(int type,String dispStr){
        Message msg = new Message();
        msg.what = type;
        msg.obj = dispStr;
        handler.sendMessage(msg);
    }
    /**
     * Returns true only when an 'L' starts a parse. Characters after that 'L' in nChars are
     * dropped.
     */
    boolean attachChars(char[] nChars, int len) {
        int i;
        if (bHasData || !bReadyToTakeWave) {
            return false;
        }
        for (i = 0; i < len; ++i) {
            // Wraps the write position, so a stream with no 'G' cannot run past the 13500-char
            // buffer.
            if (offset >= chars.length)
                offset = 0;
            if (nChars[i] == 'G') {

                nSubFrames = (nSubFrames + 1) % 10000;
                nTotalFrames = (nTotalFrames + 1) % 10000;
                nFrames %= 100;

                offset = 0;
            }
            chars[offset++] = nChars[i];
            if (nChars[i] == 'L') {
                bReadyToTakeWave = false;
                new takeWaveDataThread().start();
                return true;
            }
        }

        return false;
    }

    /*
     * getwavedata
     */
    private boolean takeWaveData() {

        // A complete frame is 10378 chars, with 'G' at index 0 and 'L' at index 10377, which
        // leaves offset at 10378. Anything shorter is discarded.
        if (offset < 10378) {
            offset = 0;
            return false;
        }
        int pstart = 0;
        if (!(chars[pstart] == 'G' && chars[pstart + 4097] == 'H' && chars[pstart + 6146] == 'I'
                && chars[pstart + 6275] == 'J' && chars[pstart + 6280] == 'K')) {
            offset = 0;
            return false;
        }
        int i;
        int outOffset = 0;
        nSubFrames = 0;
        ++nFrames;

        // Two 4096-char blocks, indices 1-4096 and 6281-10376, fill all 8192 slots of outChars.
        for (i = pstart + 1; i < pstart + 4097; ++i) {
            outChars[outOffset] = chars[i];
            ++outOffset;
        }
        for (i = pstart + 6281; i < pstart + 10377; ++i) {
            outChars[outOffset] = chars[i];
            ++outOffset;
        }
        System.arraycopy(chars, pstart+6147, msgChars, 0,128);
        System.arraycopy(chars, pstart+4100, outChars2, 0, 2046);
        for (i = pstart + 0; i < pstart + 10378; ++i) {
            // Each char is narrowed to its low byte. With the newline below, the 10379-byte array
            // is exactly full.
            sourceData[i] =(byte) chars[i];
        }
        sourceData[pstart + 10378] = '\n';

        // Set once the copies are done, so a reader that sees it sees the whole frame.
        bHasData = true;
        offset = 0;
        return true;
    }

    private class takeWaveDataThread extends Thread {
        @Override
        public void run() {
            super.run();
            takeWaveData();
            // Reset whether or not takeWaveData accepted the frame.
            bReadyToTakeWave = true;
        }
    }
}
