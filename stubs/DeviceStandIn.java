package stubs;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the level sensor behind its Wi-Fi serial module (a device, not rebuilt here), so
 * that the app can be run and tested without one. It listens on 127.0.0.1 and speaks the device
 * side as the app's code shows it: 8-byte rate frames set the link's rate, and the device hears
 * and answers only while that equals its own rate (its base rate, or 230400 while it streams);
 * AT+READ and AT+WRITE lines for address 99; waveform frames while collecting; the 485 answer of
 * its protocol (3, a text one, or 60, a hex one) after it leaves install mode.
 *
 * Run alone: java stubs/DeviceStandIn.java [--port 8899] [--baud 9600] [--protocol 3]
 * [--id TT0001] [--level 1000] [--tilt 1,-2,0] [--no-echo] [--no-adc]
 */
public class DeviceStandIn implements Closeable {
    private static final int STREAM_RATE = 230400;

    public int baud = 9600;
    public int protocol = 3;
    public String id = "TT0001";
    /** Distance to the surface in mm: one channel 1 sample per 2 mm puts the echo there. */
    public int level = 1000;
    /** In tenths of a degree. */
    public int temperature = 250;
    public int[] tilt = {1, -2, 0};
    public boolean echo = true;
    public boolean adc = true;
    /** Height of the echo in channel 2, 0 to 255. */
    public int echoHeight = 200;
    /** False: the frames stop while the link stays up. */
    public volatile boolean streams = true;
    /** False: close() closes each link in order, as a module that hangs up, instead of resetting it. */
    public boolean reset = true;
    public final Map<String, String> registers = new ConcurrentHashMap<>();
    private final ServerSocket server;
    private final Set<Socket> links = ConcurrentHashMap.newKeySet();

    public DeviceStandIn(int port) throws IOException {
        server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        registers.put("016", "5");
        registers.put("012", "0");
        registers.put("013", "0");
        registers.put("014", "0");
        registers.put("033", "128");
    }

    public int port() {
        return server.getLocalPort();
    }

    public DeviceStandIn start() {
        new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    links.add(socket);
                    new Thread(new Link(socket)).start();
                }
            } catch (IOException closed) {
                // the server was closed
            }
        }).start();
        return this;
    }

    /** Stops listening and drops every link, as a device that is switched off. */
    @Override
    public void close() throws IOException {
        server.close();
        for (Socket socket : links) {
            if (!socket.isClosed()) {
                if (reset) socket.setSoLinger(true, 0);
                socket.close();
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = 8899;
        for (int i = 0; i < args.length - 1; i++) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
        }
        DeviceStandIn device = new DeviceStandIn(port);
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port": i++; break;
                case "--baud": device.baud = Integer.parseInt(args[++i]); break;
                case "--protocol": device.protocol = Integer.parseInt(args[++i]); break;
                case "--id": device.id = args[++i]; break;
                case "--level": device.level = Integer.parseInt(args[++i]); break;
                case "--tilt":
                    String[] xyz = args[++i].split(",");
                    for (int n = 0; n < 3; n++) device.tilt[n] = Integer.parseInt(xyz[n]);
                    break;
                case "--no-echo": device.echo = false; break;
                case "--no-adc": device.adc = false; break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        device.start();
        System.out.println("device stand-in on 127.0.0.1:" + device.port());
    }

    /** One connection of the module: its link rate and what the device is doing on it. */
    private class Link implements Runnable {
        private final Socket socket;
        private volatile int linkRate = 9600;
        private volatile int rate = baud;
        private volatile boolean streaming;
        private boolean answer485;

        Link(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            byte[] buf = new byte[4096];
            int n;
            try (Socket s = socket) {
                InputStream in = s.getInputStream();
                while ((n = in.read(buf)) != -1) {
                    int i = 0;
                    while (i < n) {
                        if (n - i >= 8 && (buf[i] & 0xff) == 0x55 && (buf[i + 1] & 0xff) == 0xAA
                                && (buf[i + 2] & 0xff) == 0x55) {
                            linkRate = ((buf[i + 3] & 0xff) << 16) | ((buf[i + 4] & 0xff) << 8) | (buf[i + 5] & 0xff);
                            i += 8;
                            continue;
                        }
                        int end = n;
                        if (buf[i] == 'A') {
                            for (end = i; end < n && buf[end] != '\n'; end++) ;
                            end = Math.min(end + 1, n);
                        }
                        String text = new String(buf, i, end - i, StandardCharsets.ISO_8859_1);
                        i = end;
                        if (linkRate != rate) continue;
                        if (text.startsWith("AT+")) {
                            command(text.trim());
                        } else if (answer485) {
                            answer485();
                        }
                    }
                }
            } catch (IOException closed) {
                // the app closed the link
            }
            streaming = false;
        }

        private void command(String line) throws IOException {
            String[] parts = line.substring(line.indexOf('=') + 1).split(",");
            String reg = parts.length > 1 ? parts[1] : "";
            if (line.startsWith("AT+READ=")) {
                if (reg.equals("151")) {
                    send("+READ:99,151," + ("1".equals(parts[2]) ? "V1.0 BUILD:0412" : id));
                } else if (reg.equals("004")) {
                    send("+READ:99,004," + protocol);
                } else if (reg.equals("160")) {
                    send("+READ:99,160,V1.02");
                } else if (registers.containsKey(reg) && (adc || !reg.equals("033"))) {
                    send("+READ:99," + reg + "," + registers.get(reg));
                } else {
                    send("+ERROR:99," + reg);
                }
            } else if (line.startsWith("AT+WRITE=") && parts.length > 2) {
                if (reg.equals("201")) {
                    send("+WRITE:99,201,0");
                    mode(parts[2]);
                } else if (reg.equals("033") && !adc) {
                    send("+ERROR:99,033");
                } else {
                    registers.put(reg, parts[2]);
                    send("+WRITE:99," + reg + "," + parts[2]);
                }
            }
        }

        private void mode(String command) {
            switch (command) {
                case "1": answer485 = false; break;
                case "0": answer485 = true; break;
                case "7": streaming = false; rate = baud; break;
                case "9":
                    registers.put("012", String.valueOf(tilt[0]));
                    registers.put("013", String.valueOf(tilt[1]));
                    registers.put("014", String.valueOf(tilt[2]));
                    break;
                case "3": streaming = false; rate = baud; answer485 = false; break;
                case "d":
                    if (!streaming) {
                        streaming = true;
                        rate = STREAM_RATE;
                        new Thread(this::stream).start();
                    }
                    break;
                default: break;
            }
        }

        private void stream() {
            try {
                while (streaming && !socket.isClosed()) {
                    if (linkRate == rate && streams) write(frame().getBytes(StandardCharsets.ISO_8859_1));
                    Thread.sleep(200);
                }
            } catch (IOException | InterruptedException e) {
                streaming = false;
            }
        }

        private void answer485() throws IOException {
            if (protocol == 3) {
                send(String.format("*XD,001A,99,%04d,%04d,%04d,%04d,%04d#", level, temperature,
                        Math.abs(tilt[0]), level, echo ? 1 : 0));
            } else if (protocol == 60) {
                byte[] frame = new byte[16];
                frame[0] = 99;
                frame[1] = 0x04;
                frame[2] = 0x18;
                frame[3] = (byte) (level >> 8);
                frame[4] = (byte) level;
                frame[5] = (byte) (temperature >> 8);
                frame[6] = (byte) temperature;
                write(frame);
            }
        }

        private void send(String reply) throws IOException {
            if (linkRate == rate) write((reply + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        }

        private synchronized void write(byte[] data) throws IOException {
            OutputStream out = socket.getOutputStream();
            out.write(data);
            out.flush();
        }

        /** A waveform frame: G ch1 first half H .. ch2 I info J .... K ch1 second half L. */
        private String frame() {
            int[] channel1 = new int[4096];
            int[] channel2 = new int[1023];
            int rise = Math.min(level / 32, 250);
            if (echo) {
                for (int i = rise * 16; i < rise * 16 + 40; i++) channel1[i] = 250;
                for (int i = rise * 4; i < rise * 4 + 8; i++) channel2[i] = echoHeight;
            }
            int[] info = new int[32];
            info[0] = level * 10;
            info[3] = 1;
            info[4] = tilt[0];
            info[5] = tilt[1];
            info[6] = tilt[2];
            info[7] = temperature;
            info[11] = level * 10;
            info[15] = echo ? 1 : 0;
            info[21] = Math.max(rise - 8, 0) * 4;
            StringBuilder frame = new StringBuilder(10378).append('G');
            hex(frame, channel1, 0, 2048, 2);
            frame.append("H00");
            hex(frame, channel2, 0, 1023, 2);
            frame.append('I');
            hex(frame, info, 0, 32, 4);
            frame.append("J0000K");
            hex(frame, channel1, 2048, 4096, 2);
            return frame.append('L').toString();
        }

        private void hex(StringBuilder frame, int[] values, int from, int to, int digits) {
            for (int i = from; i < to; i++) {
                frame.append(String.format(digits == 2 ? "%02X" : "%04X", values[i] & (digits == 2 ? 0xff : 0xffff)));
            }
        }
    }
}
