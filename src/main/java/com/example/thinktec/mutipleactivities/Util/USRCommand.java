/*
 * Builds an eight-byte frame: 55 AA 55, three baud-rate bytes with the high byte first, 0x03, then
 * a checksum over bytes three to six.
 */
package com.example.thinktec.mutipleactivities.Util;

public class USRCommand {

	public static byte[] makeRFC2217(int baudRate) {
		byte[] cmd = new byte[8];
		// 提取波特率的每个字节，波特率低位在后
		cmd[0] = (byte) 0x55;
		cmd[1] = (byte) 0xaa;
		cmd[2] = (byte) 0x55;
		cmd[3] = (byte) (baudRate / (256 * 256));
		cmd[4] = (byte) (baudRate / 256);
		cmd[5] = (byte) (baudRate % 256);
		cmd[6] = (byte) 0x03;
		// The byte cast keeps the low eight bits: for 9600 the bytes are 00 25 80 03, and the
		// checksum is A8.
		cmd[7] = (byte) ((cmd[3] + cmd[4] + cmd[5] + cmd[6]) % 256);
		return cmd;
	}

}
