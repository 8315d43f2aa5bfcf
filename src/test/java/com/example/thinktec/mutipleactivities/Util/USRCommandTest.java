/*
 * Checks that USRCommand.makeRFC2217 builds 8-byte frames: 55 AA 55, the rate in three bytes with
 * the high byte first, 03, and then the low byte of the sum of bytes 3 to 6.
 */
package com.example.thinktec.mutipleactivities.Util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class USRCommandTest {

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) out[i] = (byte) values[i];
        return out;
    }

    @Test
    public void rateFramesCarryTheRateHighByteFirstAndTheSum() {
        // 9600 is 0x002580, and 0x00+0x25+0x80+0x03 = 0xA8; 115200 is 0x01C200, and
        // 0x01+0xC2+0x00+0x03 = 0xC6.
        assertArrayEquals(bytes(0x55, 0xAA, 0x55, 0x00, 0x25, 0x80, 0x03, 0xA8), USRCommand.makeRFC2217(9600));
        assertArrayEquals(bytes(0x55, 0xAA, 0x55, 0x01, 0xC2, 0x00, 0x03, 0xC6), USRCommand.makeRFC2217(115200));
    }
}
