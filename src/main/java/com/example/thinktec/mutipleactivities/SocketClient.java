/*
 * Holds one TCP socket to the device, connected in the constructor and used for every write and
 * read until close. Strings are sent as ISO-8859-1 and flushed at once. All reads go straight to
 * the socket's input stream, so no bytes wait in a local buffer when callers switch between text
 * and binary reads.
 */
package com.example.thinktec.mutipleactivities;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * The TCP link to the device's Wi-Fi serial module. Reads take only the bytes that have arrived,
 * with no buffering ahead, so read, readData and readLine can be mixed on one socket.
 */
class SocketClient {
    private Socket socket;
    private InputStream in;
    private OutputStream out;

    SocketClient(InetAddress address, int port) throws IOException {
        socket = new Socket(address, port);
        in = socket.getInputStream();
        out = socket.getOutputStream();
    }

    boolean isConnected() {
        // Socket.isConnected stays true after a successful connect, even once the socket is
        // closed, so isClosed is checked as well.
        return socket.isConnected() && !socket.isClosed();
    }

    void write(String str) throws IOException {
        // ISO-8859-1 maps each char 0 to 255 to one byte, so chars that read built from bytes go
        // back out as the same bytes.
        write(str.getBytes("ISO-8859-1"));
    }

    void write(byte[] data) throws IOException {
        out.write(data);
        out.flush();
    }

    /**
     * Reads what has arrived, one char a byte. Returns the count read, or -1 at the end.
     */
    int read(char[] buffer) throws IOException {
        byte[] data = new byte[buffer.length];
        // readData may return fewer bytes than the buffer holds. Only readSize chars are filled,
        // and on -1 the loop runs zero times.
        int readSize = readData(data);
        for (int i = 0; i < readSize; i++) {
            // The mask turns the signed byte into 0..255, so byte 0xFA (-6) becomes char 250
            // rather than a negative value.
            buffer[i] = (char) (data[i] & 0xff);
        }
        return readSize;
    }

    int readData(byte[] buffer) throws IOException {
        return in.read(buffer);
    }

    /**
     * Returns one line without its line end, or null at the end.
     */
    String readLine() throws IOException {
        StringBuilder line = new StringBuilder();
        int ch;
        // The line is read one byte at a time, so nothing past the '\n' is taken from the stream.
        // A '\r' is dropped wherever it appears.
        while ((ch = in.read()) != -1 && ch != '\n') {
            if (ch != '\r') {
                line.append((char) ch);
            }
        }
        // A stream that ends mid-line still returns its partial text: "ab" followed by
        // end-of-stream gives "ab", and the next call gives null.
        return (ch == -1 && line.length() == 0) ? null : line.toString();
    }

    void close() throws IOException {
        socket.close();
    }
}
