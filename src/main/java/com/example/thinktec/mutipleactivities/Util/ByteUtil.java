/*
 * Turns arrays of hex characters into bytes and reads big-endian integers out of byte arrays,
 * signed for lengths 1, 2 or 4 and unsigned for any length.
 */
package com.example.thinktec.mutipleactivities.Util;

public class ByteUtil {

    /**
     * 将ASCII码转换为16进制，如43 32 34转译为 C24
     * @param data 待解析的数组
     * @return 解析后的数组
     */
    public static byte[] parseAsciiToHex(char[] data){
        byte[] ret = new byte[data.length/2];
        int offset = 0;
        // Two characters make one byte, high digit first, so an odd last character is ignored,
        // e.g. '4','3','2' gives the single byte 0x43.
        for(int i=0;i < data.length - 1;i += 2){
            ret[offset++] = (byte)(getHexValue(data[i])*16+getHexValue(data[i+1]));
        }
        return ret;
    }

    /**
     * Any character that is not a hex digit maps to 0, not to an error.
     */
    private static byte getHexValue(char ch){
        byte i = 0;
        if ((ch >= 'a') && (ch <= 'f') ){
            i = (byte)(ch - 'a' + 10);
        } else if ((ch >= 'A') && (ch <= 'F')){
            i = (byte)(ch - 'A' + 10);
        } else if ((ch >= '0') && (ch <= '9')){
            i = (byte)(ch - '0');
        }
        return i;
    }

    /**
     * 将16进制数组的offset开始的 byteLen个字节转为个有符号整型
     * @param rawData   待解析的16进制数组
     * @param offset    待解析的位置
     * @param byteLen   待解析的长度
     * @return  byteLen个字节解析成的有符号整型
     */
    public static int getIntegerFormIByteArray(byte[] rawData, int offset, int byteLen){
        int retValue = 0;

        switch (byteLen){
            case 1:
                retValue = rawData[offset];
                break;
            case 2:
                // The cast to short sign-extends the 16-bit value, e.g. bytes FF FE give -2 and 00
                // 05 give 5.
                retValue = (short)(((rawData[offset] & 0xFF) << 8) | (rawData[offset + 1] & 0xFF));
                break;
            case 4:
                // The top byte is not masked, so its sign carries into the result, e.g. FF FF FF
                // FE gives -2.
                retValue = (rawData[offset] << 24) | ((rawData[offset+1] & 0xFF) << 16) | ((rawData[offset+2] & 0xFF) << 8) | (rawData[offset+3] & 0xFF);
                break;
            // Any length other than 1, 2 or 4 returns 0.
            default:
                break;
        }

        return retValue;
    }

    /**
     * 将16进制数组的offset开始的 byteLen个字节转为个无符号整型
     */
    public static int getIntegerFormUByteArray(byte[] rawData,int offset,int byteLen){
        int retValue = 0;

        for(int i=offset;i<offset+byteLen;i++) {
            // Each step shifts the earlier bytes up by eight bits, e.g. 01 02 gives 258; past four
            // bytes only the low 32 bits remain.
            retValue *= 256;
            retValue += (0xff & rawData[i]);
        }
        return retValue;
    }
}
