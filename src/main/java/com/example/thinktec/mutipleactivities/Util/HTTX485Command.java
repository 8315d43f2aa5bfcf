/*
 * Builds the RS-485 query that each level-gauge protocol sends to one device address. Text
 * protocols return a String formatted with Locale.US, which keeps the digits ASCII. Hex protocols
 * return bytes. The two Modbus RTU queries share modbus, which adds the CRC.
 */
package com.example.thinktec.mutipleactivities.Util;

import java.util.Locale;

/**
 * The 485 query of each protocol, for the device at the given address. RegCheck.isProtocol checks
 * the reply: text protocols ask in text, hex protocols send a binary frame.
 */
public class HTTX485Command {

    //*XD level frame (protocol 3)
    public static String XRProtocol(int address) {
        // %02d zero-pads the address: 5 gives "*XR,05#". Addresses above 99 print three digits.
        return String.format(Locale.US, "*XR,%02d#", address);
    }

    //*CFV level frame (protocols 4, 5, 12, 14, 51, 59)
    public static String XHProtocol(int address) {
        return String.format(Locale.US, "*CFV%02d#", address);
    }

    //!AIOIL and *XD frames (protocols 11, 21, 29, 30, 36, 47, 49)
    public static String CQSYProtocol(int address) {
        return String.format(Locale.US, "!AIOIL,%02d\r\n", address);
    }

    //hex frame starting 99 01 00 30 (protocol 16)
    public static byte[] YRDProtocol(int address) {
        // The cast keeps only the low 8 bits, so address 256 is sent as 0x00.
        return new byte[]{(byte) 0x99, 0x01, 0x00, 0x30, (byte) address};
    }

    //text frame of height and temperature (protocol 20)
    public static String HZLYProtocol(int address) {
        return String.format(Locale.US, "*HZLY,%02d#", address);
    }

    //comma separated height frame (protocol 39)
    public static String SHKHProtocol(int address) {
        return String.format(Locale.US, "*SHKH,%02d#", address);
    }

    //hex frame starting "YX" (protocol 42)
    public static byte[] SZYXProtocol(int address) {
        return new byte[]{0x59, 0x58, (byte) address, 0x01};
    }

    //hex frame starting 68 (protocol 45)
    public static byte[] DAYHProtocol(int address) {
        return new byte[]{0x68, (byte) address, 0x01, 0x00, 0x16};
    }

    //@...# frame (protocol 52)
    public static String NCProtocol(int address) {
        return String.format(Locale.US, "@%02d#", address);
    }

    //Height: frame (protocol 54)
    public static String KWCSProtocol(int address) {
        return String.format(Locale.US, "Height?%02d\r\n", address);
    }

    //*XD or *ND frame (protocol 55)
    public static String checkProtocol(int address) {
        return String.format(Locale.US, "*ND%02d#", address);
    }

    //*CFV frame (protocol 56)
    public static String CNProtocol(int address) {
        return XHProtocol(address);
    }

    //Modbus RTU: read 12 input registers, answered by address 04 18 ... (protocol 60)
    public static byte[] MODBUSProtocol(int address) {
        return modbus(address, 0x04, 12);
    }

    //Modbus in hex text: read the device identification, answered by address 2B 00 01 ... (protocol 61)
    public static String F3Protocol(int address) {
        // %02X writes the address as two uppercase hex digits, so address 10 gives
        // "0A2B0E0100\r\n".
        return String.format(Locale.US, "%02X2B0E0100\r\n", address);
    }

    //Modbus RTU: read 1 holding register, answered by address 03 02 ... (protocol 63)
    public static byte[] GZWBProtocol(int address) {
        return modbus(address, 0x03, 1);
    }

    //*CFV frame (protocol 64)
    public static String YTZGProtocol(int address) {
        return XHProtocol(address);
    }

    /**
     * Frame layout is address, function, start register 0x0000, then a two-byte register count
     * with the high byte fixed at 0, then the CRC. modbus(1, 0x04, 12) starts 01 04 00 00 00 0C
     * and ends with two CRC bytes.
     */
    private static byte[] modbus(int address, int function, int count) {
        byte[] frame = {(byte) address, (byte) function, 0, 0, 0, (byte) count, 0, 0};
        int crc = 0xFFFF;
        // The CRC covers bytes 0 to 5 only; bytes 6 and 7 receive its result.
        for (int i = 0; i < 6; i++) {
            crc ^= frame[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                // Standard CRC-16/Modbus: start value 0xFFFF, reflected polynomial 0xA001, shifted
                // right one bit at a time.
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        // The low CRC byte goes first, the order Modbus RTU sends it in.
        frame[6] = (byte) crc;
        frame[7] = (byte) (crc >>> 8);
        return frame;
    }
}
