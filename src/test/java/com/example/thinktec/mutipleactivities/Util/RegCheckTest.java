/*
 * Checks RegCheck.isProtocol, which takes a protocol code, the reply as text and the reply's
 * bytes, and RegCheck.isIPAddress. Text protocols search the text anywhere in the reply, and hex
 * protocols look only at the buffer.
 */
package com.example.thinktec.mutipleactivities.Util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class RegCheckTest {

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    public void textProtocolsMatchTheTextAnywhere() {
        assertTrue(RegCheck.isProtocol(3, "\r\n*XD,001A,99,1000,0250,0001,1000,0001#\r\n", null));
        // The fourth field has three digits where four are expected, so the frame fails.
        assertFalse(RegCheck.isProtocol(3, "*XD,001A,99,100,0250,0001,1000,0001#", null));
    }

    @Test
    public void hexProtocolsMatchTheBufferNotTheText() {
        byte[] hex = ascii("630418" + "03E800FA000000000000000000");
        // The buffer holds the hex reply as ASCII text, and the text argument is empty, so the
        // match can only come from the buffer.
        assertTrue(RegCheck.isProtocol(60, "", hex));
        // A buffer with function 03 fails even though the text holds a valid reply.
        assertFalse(RegCheck.isProtocol(60, "630418" + "03E800FA000000000000000000", ascii("630318")));
    }

    @Test
    public void codes0x37And0x3AFallBackToTheNdForm() {
        String nd = "*ND1,1234,abcdef,0001,0002,0003,0004,0005,0006,0007,0008,0009,0010,0011,0012,0013,0014,0015,ab#";
        assertTrue(RegCheck.isProtocol(0x37, nd, null));
        assertTrue(RegCheck.isProtocol(0x3A, nd, null));
        // 0x37 is protocol 55 and 0x3A is 58. "*ND" with no digit after it does not match.
        assertFalse(RegCheck.isProtocol(0x37, nd.replace("*ND1", "*ND"), null));
    }

    @Test
    public void anUnknownCodeMatchesNothingButItsMarker() {
        // A frame that protocol 3 accepts is refused under code 0x12.
        assertFalse(RegCheck.isProtocol(0x12, "*XD,001A,99,1000,0250,0001,1000,0001#", null));
    }

    @Test
    public void ipAddressesAreCheckedWhole() {
        assertTrue(RegCheck.isIPAddress("10.10.100.254"));
        assertFalse(RegCheck.isIPAddress("10.10.100.256"));
        // A leading zero in a part is rejected, as is a part over 255 or a missing fourth part.
        assertFalse(RegCheck.isIPAddress("01.10.100.254"));
        assertFalse(RegCheck.isIPAddress("10.10.100"));
    }
}
