/*
 * Holds one frame of hardware data as bytes: attachData turns a hex-character frame into bytes at
 * the start of data and stores their count in dataLen, and clear resets that count without erasing
 * the buffer.
 */
package com.example.thinktec.mutipleactivities;

//用来处理硬件相关的数据
class ParseData {
    public byte[] data = new byte[1024 * 4];
    int dataLen = 0;
    int nData1Times = 1;

    ParseData(int baudRate){
    }

    //每次接收到一帧数据包则将char类型数组添加到 data中
    boolean attachData(char[]chars,int len){
        int nCount = 0;
        // Each pair of characters makes one byte, so an odd last character is dropped, e.g. len 5
        // gives 2 bytes; characters outside 0-9, a-f and A-F count as 0.
        for (int ni = 0; ni<= len - 2; ni += 2) {
            data[ni/2] = (byte)(getHexValue(chars[ni])*16+getHexValue(chars[ni+1]));
            nCount = nCount + 1;
        }
        dataLen = nCount;
        return true;
    }

    void clear(){
        dataLen = 0;
    }

    void setData1Times(int Data1Times){
        nData1Times = Data1Times;
    }

    private byte getHexValue(char ch){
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
}
