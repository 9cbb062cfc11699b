// Stand-in for the receiver's control port (TCP 50000), for runs and tests: it keeps power,
// volume, mute, source per zone, subwoofer trim, playback and the info-panel values, and answers
// every request and heartbeat with one reply frame (0x21, zone, command, answer code 0, length,
// data, 0x0D) in the codes app.net.transport.Commands uses. It listens on the loopback address
// unless the "standin.bind" property names another address of this machine. It prints one line
// per request received (zone, command, data) on stdout.
// Run: java -cp target/classes standin.receiver.ReceiverStandin
package standin.receiver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.net.transport.Commands;

public class ReceiverStandin implements AutoCloseable {
    public static final int PORT = 50000;

    public volatile int power = 1;
    public volatile int volume = 30;
    public volatile int mute = 0;
    public volatile int subwoofer = 0; // signed half-dB steps
    public final Map<Integer, Integer> sources = new HashMap<Integer, Integer>();
    public volatile int playback = 1; // playing
    /**
     * Format, channels and sample rate stay at these values unless a test changes them, since no
     * request alters them; a real receiver reports the format of the signal it is actually
     * decoding.
     */
    public volatile int format = 2; // Dolby Digital
    public volatile int channels = 21; // 5.1
    public volatile int sampleRate = 2; // 48 kHz
    public volatile int decodeMode = 0;
    public volatile int roomEq = 1;
    public volatile int stereoDirect = 0;
    public volatile int hdmiOutput = 1;
    public volatile int elapsedSeconds = 3723;
    public volatile int track = 3;
    /** Every key received, in order. */
    public final List<Integer> keys = new CopyOnWriteArrayList<Integer>();
    /** While set, requests are read and nothing is answered (a receiver that stopped responding). */
    public volatile boolean silent;

    private final ServerSocket server;
    private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();

    public ReceiverStandin(InetAddress address, int port) throws IOException {
        sources.put(1, 0x01); // CD
        sources.put(2, 0x0E); // Net
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(address, port));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "receiver-standin");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static ReceiverStandin onLoopback() throws IOException {
        return new ReceiverStandin(InetAddress.getLoopbackAddress(), PORT);
    }

    public String getHost() {
        return server.getInetAddress().getHostAddress();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                final Socket client = server.accept();
                clients.add(client);
                Thread reader = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                }, "receiver-standin-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            while (true) {
                byte[] request = readFrame(in);
                if (request == null) {
                    break;
                }
                System.out.println("receiver: " + describe(request));
                if (silent) {
                    continue;
                }
                byte[] reply = answer(request);
                synchronized (out) {
                    out.write(reply);
                    out.flush();
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            clients.remove(client);
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** One request: 0x21, zone, command, length, data, 0x0D; null at end of stream. */
    private static byte[] readFrame(InputStream in) throws IOException {
        int b;
        do {
            b = in.read();
            if (b < 0) {
                return null;
            }
        } while (b != Commands.START);
        int zone = in.read();
        int command = in.read();
        int length = in.read();
        if (zone < 0 || command < 0 || length < 0) {
            return null;
        }
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(Commands.START);
        frame.write(zone);
        frame.write(command);
        frame.write(length);
        for (int i = 0; i < length; i++) {
            int d = in.read();
            if (d < 0) {
                return null;
            }
            frame.write(d);
        }
        if (in.read() != Commands.END) {
            return new byte[0];
        }
        return frame.toByteArray();
    }

    /** Zone, the command's name in Commands (or its code) and the data bytes of a request. */
    private static String describe(byte[] request) {
        if (request.length < 4) {
            return "frame without its end byte";
        }
        String command = String.format("0x%02X", request[2]);
        for (java.lang.reflect.Field f : Commands.class.getFields()) {
            try {
                if (f.getType() == byte[].class && ((byte[]) f.get(null))[0] == request[2]) {
                    command = f.getName();
                    break;
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        StringBuilder line = new StringBuilder("zone " + request[1] + " " + command);
        for (int i = 4; i < request.length; i++) {
            line.append(String.format(" %02X", request[i]));
        }
        return line.toString();
    }

    private synchronized byte[] answer(byte[] request) {
        if (request.length < 5) {
            return reply(1, (byte) 0, 0x8C);
        }
        int zone = request[1];
        byte command = request[2];
        int value = request[4] & 0xff;
        boolean query = request[4] == Commands.QUERY;
        if (command == Commands.HEARTBEAT[0]) {
            return reply(zone, command, 0, 0);
        } else if (command == Commands.POWER[0]) {
            power = query ? power : value == Commands.TOGGLE ? 1 - power : value;
            return reply(zone, command, 0, power);
        } else if (command == Commands.VOLUME[0]) {
            volume = query ? volume : Math.min(99, value);
            return reply(zone, command, 0, volume);
        } else if (command == Commands.MUTE[0]) {
            mute = query ? mute : value == Commands.TOGGLE ? 1 - mute : value;
            return reply(zone, command, 0, mute);
        } else if (command == Commands.SOURCE[0]) {
            if (!query) {
                sources.put(zone, value);
            }
            Integer source = sources.get(zone);
            return reply(zone, command, 0, source == null ? 0 : source);
        } else if (command == Commands.SUBWOOFER[0]) {
            subwoofer = query ? subwoofer : request[4];
            return reply(zone, command, 0, subwoofer);
        } else if (command == Commands.HDMI_OUTPUT[0]) {
            hdmiOutput = query ? hdmiOutput : value;
            return reply(zone, command, 0, hdmiOutput);
        } else if (command == Commands.FORMAT[0]) {
            return reply(zone, command, 0, format, channels);
        } else if (command == Commands.SAMPLE_RATE[0]) {
            return reply(zone, command, 0, sampleRate);
        } else if (command == Commands.DECODE_MODE[0] || command == Commands.ALT_DECODE_MODE[0]
                || command == Commands.DECODE_MODE_EXTENDED[0]) {
            return reply(zone, command, 0, decodeMode);
        } else if (command == Commands.ROOM_EQ[0]) {
            return reply(zone, command, 0, roomEq);
        } else if (command == Commands.STEREO_DIRECT[0]) {
            return reply(zone, command, 0, stereoDirect);
        } else if (command == Commands.PLAYBACK_STATUS[0]) {
            // The first data byte, the tray state, is always 1 (closed) here, whatever a real disc
            // tray is doing.
            return reply(zone, command, 0, 1, playback); // tray closed, status
        } else if (command == Commands.ELAPSED_TIME[0]) {
            // elapsedSeconds does not advance here, unlike a real player, whose elapsed time grows
            // while it plays.
            return reply(zone, command, 0, elapsedSeconds / 3600, elapsedSeconds / 60 % 60, elapsedSeconds % 60);
        } else if (command == Commands.TRACK[0]) {
            return reply(zone, command, 0, track, 0, 0);
        } else if (command == Commands.CHAPTER_MODE[0]) {
            return reply(zone, command, 0, 2);
        } else if (command == Commands.KEY[0] && request.length >= 6) {
            int key = request[5];
            keys.add(key);
            if (key == Commands.KEY_PLAY) {
                playback = 1;
            } else if (key == Commands.KEY_PAUSE) {
                playback = 2;
            } else if (key == Commands.KEY_STOP) {
                playback = 0;
            } else if (key == Commands.KEY_STANDBY) {
                power = 1 - power;
            }
            return reply(zone, command, 0, request[4], key);
        }
        return reply(zone, command, 0x8C);
    }

    private static byte[] reply(int zone, byte command, int answer, int... data) {
        byte[] frame = new byte[data.length + 6];
        frame[0] = Commands.START;
        frame[1] = (byte) zone;
        frame[2] = command;
        frame[3] = (byte) answer;
        frame[4] = (byte) data.length;
        for (int i = 0; i < data.length; i++) {
            frame[5 + i] = (byte) data[i];
        }
        frame[frame.length - 1] = Commands.END;
        return frame;
    }

    /** Drops every connection, as a receiver that is switched off. */
    public void dropClients() {
        for (Socket client : clients) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
        dropClients();
    }

    public static void main(String[] args) throws Exception {
        String bind = System.getProperty("standin.bind");
        InetAddress address = bind == null ? InetAddress.getLoopbackAddress() : InetAddress.getByName(bind);
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        ReceiverStandin standin = new ReceiverStandin(address, port);
        System.out.println("Receiver stand-in listening on " + standin.getHost() + ":" + port);
        Thread.currentThread().join();
    }
}
