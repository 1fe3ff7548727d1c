// Stand-in for a LIFX bulb on the home network: the LIFX LAN protocol over UDP on 127.0.0.1 (GetService, Get/State, SetColor, SetPower ...), keeping power, colour and label.
package standin.devices;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;

/**
 * Every message has the protocol's 36-byte little-endian header; a message whose target is not
 * zero (a broadcast) or this bulb's MAC is ignored. Answers: GetService(2) with StateService(3)
 * naming this UDP port, GetPower(20)/light GetPower(116) with StatePower(22/118), GetLabel(23)
 * with StateLabel(25) and Get(101) with State(107). SetPower(21/117), SetLabel(24) and
 * SetColor(102) change the state and answer only when the sender asks (res_required), and an
 * Acknowledgement(45) goes back when ack_required is set. The app broadcasts to
 * alfred.lan.broadcast:alfred.lifx.port, so those point at this bulb for runs on one machine.
 */
public class LifxBulb {

    public static final int DEFAULT_PORT = 56700;
    public static final String DEFAULT_MAC = "D073D5000001";

    private final DatagramSocket socket;
    private final byte[] mac = new byte[6];
    private int power = 0;
    private int hue = 0, saturation = 0, brightness = 65535, kelvin = 3500;
    private String label = "Stand-in bulb";

    private LifxBulb(int port, String macHex) throws SocketException {
        for (int i = 0; i < 6; i++) {
            mac[i] = (byte) Integer.parseInt(macHex.substring(2 * i, 2 * i + 2), 16);
        }
        try {
            socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        } catch (IOException e) {
            throw new SocketException(e.toString());
        }
        Thread listener = new Thread(new Runnable() {
            @Override
            public void run() {
                listen();
            }
        }, "lifx-standin");
        listener.setDaemon(true);
        listener.start();
    }

    public static LifxBulb start(int port) {
        try {
            return new LifxBulb(port, DEFAULT_MAC);
        } catch (SocketException e) {
            throw new IllegalStateException("cannot start the LIFX stand-in on UDP port " + port, e);
        }
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void stop() {
        socket.close();
    }

    /** The bulb's id as the app keeps it (its MAC in hex). */
    public String getDeviceId() {
        return DEFAULT_MAC;
    }

    public synchronized boolean isOn() {
        return power > 0;
    }

    public synchronized int getPower() {
        return power;
    }

    /** Hue, saturation, brightness (0-65535 each) and kelvin, as the bulb holds them. */
    public synchronized int[] getHsbk() {
        return new int[]{hue, saturation, brightness, kelvin};
    }

    public synchronized String getLabel() {
        return label;
    }

    private void listen() {
        byte[] buffer = new byte[1024];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                handle(packet.getData(), packet.getLength(), packet.getSocketAddress());
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private synchronized void handle(byte[] in, int length, SocketAddress from) throws IOException {
        if (length < 36 || uint16(in, 0) != length) {
            return;
        }
        boolean broadcast = true;
        for (int i = 0; i < 6; i++) {
            broadcast &= in[8 + i] == 0;
        }
        for (int i = 0; i < 6 && !broadcast; i++) {
            if (in[8 + i] != mac[i]) {
                return;
            }
        }
        boolean resRequired = (in[22] & 1) != 0;
        if ((in[22] & 2) != 0) {
            reply(in, from, 45, new byte[0]);
        }
        int type = uint16(in, 32);
        switch (type) {
            case 2:
                byte[] service = new byte[5];
                service[0] = 1;
                putUint32(service, 1, getPort());
                reply(in, from, 3, service);
                break;
            case 20:
            case 116:
                reply(in, from, type == 20 ? 22 : 118, powerPayload());
                break;
            case 21:
            case 117:
                power = uint16(in, 36) > 0 ? 65535 : 0;
                if (resRequired) {
                    reply(in, from, type == 21 ? 22 : 118, powerPayload());
                }
                break;
            case 23:
                reply(in, from, 25, labelPayload());
                break;
            case 24:
                label = new String(in, 36, 32, Http.UTF8).replace("\0", "").trim();
                if (resRequired) {
                    reply(in, from, 25, labelPayload());
                }
                break;
            case 101:
                reply(in, from, 107, statePayload());
                break;
            case 102:
                hue = uint16(in, 37);
                saturation = uint16(in, 39);
                brightness = uint16(in, 41);
                kelvin = uint16(in, 43);
                if (resRequired) {
                    reply(in, from, 107, statePayload());
                }
                break;
            default:
                break;
        }
    }

    private byte[] powerPayload() {
        byte[] payload = new byte[2];
        putUint16(payload, 0, power);
        return payload;
    }

    private byte[] labelPayload() {
        byte[] payload = new byte[32];
        byte[] text = label.getBytes(Http.UTF8);
        System.arraycopy(text, 0, payload, 0, Math.min(32, text.length));
        return payload;
    }

    /** Light State: HSBK, a reserved int16, power, a 32-byte label and a reserved uint64. */
    private byte[] statePayload() {
        byte[] payload = new byte[52];
        putUint16(payload, 0, hue);
        putUint16(payload, 2, saturation);
        putUint16(payload, 4, brightness);
        putUint16(payload, 6, kelvin);
        putUint16(payload, 10, power);
        System.arraycopy(labelPayload(), 0, payload, 12, 32);
        return payload;
    }

    private void reply(byte[] request, SocketAddress to, int type, byte[] payload) throws IOException {
        byte[] out = new byte[36 + payload.length];
        putUint16(out, 0, out.length);
        putUint16(out, 2, 1024 | (1 << 12));
        System.arraycopy(request, 4, out, 4, 4);    // the sender's source id
        System.arraycopy(mac, 0, out, 8, 6);
        System.arraycopy("LIFXV2".getBytes(Http.UTF8), 0, out, 16, 6);
        out[23] = request[23];                       // the sender's sequence number
        putUint16(out, 32, type);
        System.arraycopy(payload, 0, out, 36, payload.length);
        socket.send(new DatagramPacket(out, out.length, to));
    }

    private static int uint16(byte[] data, int offset) {
        return (data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8);
    }

    private static void putUint16(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte) (value & 0xff);
        buffer[offset + 1] = (byte) ((value >> 8) & 0xff);
    }

    private static void putUint32(byte[] buffer, int offset, long value) {
        for (int i = 0; i < 4; i++) {
            buffer[offset + i] = (byte) ((value >> (8 * i)) & 0xff);
        }
    }
}
