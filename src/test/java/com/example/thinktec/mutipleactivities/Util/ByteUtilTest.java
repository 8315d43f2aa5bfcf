/*
 * Checks ByteUtil's conversions: hex text to bytes two chars at a time, then signed and unsigned
 * big-endian reads of a byte range.
 */
package com.example.thinktec.mutipleactivities.Util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteUtilTest {

    @Test
    public void asciiHexPairsBecomeBytes() {
        // The seventh char has no partner and is dropped, so seven chars give three bytes.
        assertArrayEquals(new byte[]{0x43, (byte) 0xFA, 0x0C}, ByteUtil.parseAsciiToHex("43fA0C7".toCharArray()));
        // "xF" gives 0x0F: the non-hex 'x' counts as 0.
        assertArrayEquals(new byte[]{0x0F}, ByteUtil.parseAsciiToHex("xF".toCharArray()));
    }

    @Test
    public void signedReadsKeepTheSign() {
        byte[] data = {(byte) 0x80, (byte) 0xFF, (byte) 0xFE, 0x01, 0x02};
        assertEquals(-128, ByteUtil.getIntegerFormIByteArray(data, 0, 1));
        assertEquals(-2, ByteUtil.getIntegerFormIByteArray(data, 1, 2));
        // The four bytes 80 FF FE 01 are read high byte first. Length 3 gives 0, as the next
        // assert shows.
        assertEquals(0x80FFFE01, ByteUtil.getIntegerFormIByteArray(data, 0, 4));
        assertEquals(0, ByteUtil.getIntegerFormIByteArray(data, 0, 3));
    }

    @Test
    public void unsignedReadsAreBigEndian() {
        byte[] data = {(byte) 0xFF, (byte) 0xFE, 0x01};
        assertEquals(0xFFFE, ByteUtil.getIntegerFormUByteArray(data, 0, 2));
        // 0xFFFE01 stays positive, 16776705.
        assertEquals(0xFFFE01, ByteUtil.getIntegerFormUByteArray(data, 0, 3));
    }
}
