/*
 * Runs the bulb LAN protocol over one UDP socket per connection. connect opens the socket, starts
 * a daemon receiver thread that runs receive and handle, and queues two broadcast discovery
 * messages on a single-thread executor. handle records each bulb's address in addresses and
 * creates or updates its LFXLight in the shared collection. Each LFXLight then calls send, which
 * looks up that address and queues a unicast packet on the same executor. A message is sent only
 * after connect and after the bulb has answered; otherwise it is dropped with a warning.
 */
package mobile.alfred.com.tasks.lifxlocal.network_context;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import mobile.alfred.com.alfredmobile.localapi.LocalNetworkSettings;
import mobile.alfred.com.tasks.lifxlocal.entities.LFXHSBKColor;
import mobile.alfred.com.tasks.lifxlocal.light.LFXLight;
import mobile.alfred.com.tasks.lifxlocal.light.LFXLightCollection;
import mobile.alfred.com.tasks.lifxlocal.util.LFXLog;

/**
 * The LIFX LAN protocol over UDP port 56700. connect() opens a socket, broadcasts GetService and
 * Light Get, and keeps listening: each StateService tells where a bulb answers and each Light State
 * gives its colour, so the bulbs appear in getAllLightsCollection() as they answer. Messages to a
 * bulb (SetColor, SetPower) are sent from a background thread to the address it answered from.
 *
 * Every message has the 36-byte header of the protocol (little-endian): size, protocol 1024 with
 * the addressable bit and the tagged bit for broadcasts, this client's source id, the target MAC,
 * a sequence number and the message type.
 */
public class LFXNetworkContext implements LFXLight.Sender {

    private static final String TAG = "LFXNetworkContext";
    public static final int LIFX_PORT = 56700;

    private static final int GET_SERVICE = 2;
    private static final int STATE_SERVICE = 3;
    private static final int LIGHT_GET = 101;
    private static final int LIGHT_STATE = 107;
    private static final int SERVICE_UDP = 1;

    private final LFXLightCollection lights = new LFXLightCollection();
    private final Map<String, InetSocketAddress> addresses = new HashMap<>();
    /**
     * Random client id in 2..Integer.MAX_VALUE-1: nextInt gives 0..MAX_VALUE-3, and 2 is added. It
     * fills header bytes 4-7 of every message.
     */
    private final int source = new Random().nextInt(Integer.MAX_VALUE - 2) + 2;
    /**
     * One-byte counter, 1..255 then 0 again. The receiver thread and the send thread both advance
     * it, always under the context's monitor.
     */
    private int sequence = 0;

    /**
     * Volatile so that send and isConnected, called from other threads, see the socket that
     * connect set or disconnect cleared without taking the lock.
     */
    private volatile DatagramSocket socket;
    private ExecutorService sendQueue;

    public LFXNetworkContext() {
    }

    /**
     * Opens the socket and starts discovery; does nothing when already connected.
     */
    public synchronized void connect() {
        // A context whose socket was cleared or closed opens a new one here.
        if (isConnected()) {
            return;
        }
        try {
            // Binds to any free local port; bulbs reply to this port.
            final DatagramSocket opened = new DatagramSocket();
            opened.setBroadcast(true);
            socket = opened;
            // A single thread sends queued messages in the order they were queued, off the
            // caller's thread.
            sendQueue = Executors.newSingleThreadExecutor();
            Thread receiver = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The receiver keeps the socket it was started with, so it stops when that
                    // socket closes, even if a later connect opens another.
                    receive(opened);
                }
            }, TAG);
            receiver.setDaemon(true);
            receiver.start();

            sendQueue.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        InetAddress broadcast = InetAddress.getByName(LocalNetworkSettings.broadcastHost());
                        InetSocketAddress everyone = new InetSocketAddress(broadcast, LocalNetworkSettings.lifxPort());
                        // No device id leaves target bytes 8-13 zero, and tagged sets bit 13, so
                        // every bulb is addressed. GetService brings the StateService replies that
                        // give addresses; Light Get brings colours straight away.
                        sendPacket(opened, everyone, null, GET_SERVICE, new byte[0], true);
                        sendPacket(opened, everyone, null, LIGHT_GET, new byte[0], true);
                    } catch (IOException e) {
                        LFXLog.e(TAG, "discovery not sent: " + e);
                    }
                }
            });
        } catch (SocketException e) {
            LFXLog.e(TAG, "connect failed: " + e);
            // The exception can only come from opening the socket or from setBroadcast, before the
            // queue and the receiver exist, so isConnected stays false.
            socket = null;
        }
    }

    public boolean isConnected() {
        DatagramSocket current = socket;
        return current != null && !current.isClosed();
    }

    public synchronized void disconnect() {
        DatagramSocket current = socket;
        // Clearing the socket first makes send drop new messages. Closing it makes the blocked
        // receive throw, which ends the receiver thread.
        socket = null;
        if (current != null) {
            current.close();
        }
        if (sendQueue != null) {
            // shutdown still runs the sends already queued; they use the closed socket, fail and
            // log an IOException.
            sendQueue.shutdown();
            sendQueue = null;
        }
    }

    public LFXLightCollection getAllLightsCollection() {
        return lights;
    }

    /**
     * Queues a message for a light; it is dropped when the light's address is not known yet or
     * the context is disconnected.
     */
    @Override
    public void send(final LFXLight light, final int type, final byte[] payload) {
        // Both are read once, so a concurrent disconnect cannot clear them between this check and
        // their use; an execute after shutdown is caught below as a RejectedExecutionException.
        final DatagramSocket current = socket;
        final ExecutorService queue = sendQueue;
        if (current == null || queue == null) {
            LFXLog.w(TAG, "not connected, message " + type + " to " + light.getDeviceID() + " dropped");
            return;
        }
        final InetSocketAddress address;
        synchronized (addresses) {
            // Set by handle from a StateService reply or from the first Light State.
            address = addresses.get(light.getDeviceID());
        }
        if (address == null) {
            LFXLog.w(TAG, "no address for " + light.getDeviceID());
            return;
        }
        try {
            queue.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        sendPacket(current, address, light.getDeviceID(), type, payload, false);
                    } catch (IOException e) {
                        LFXLog.e(TAG, "message " + type + " not sent: " + e);
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            LFXLog.w(TAG, "not connected, message " + type + " to " + light.getDeviceID() + " dropped");
        }
    }

    private void receive(DatagramSocket from) {
        // One buffer serves every packet; handle finishes reading it before the next receive. A
        // datagram longer than 1024 bytes is cut to fit.
        byte[] buffer = new byte[1024];
        while (!from.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                from.receive(packet);
            } catch (IOException e) {
                // A closed socket makes receive throw a SocketException, which ends the thread;
                // any other IOException ends it too.
                return;
            }
            handle(from, packet);
        }
    }

    private void handle(DatagramSocket from, DatagramPacket packet) {
        byte[] data = packet.getData();
        int length = packet.getLength();
        if (length < 36) {
            return;
        }
        // Header fields: message type at bytes 32-33, the sender's MAC at 8-13, e.g. D0 73 D5 01
        // 23 45 gives "D073D5012345".
        int type = uint16(data, 32);
        String deviceID = macOf(data, 8);
        // A reply whose six target bytes are all zero names no device, so no light is keyed by it.
        if (deviceID.equals("000000000000")) {
            return;
        }
        switch (type) {
            case STATE_SERVICE:
                // The StateService payload is the service byte at 36 and the port (uint32) at
                // 37-40, hence at least 41 bytes. Only service 1 (UDP) is kept.
                if (length >= 41 && data[36] == SERVICE_UDP) {
                    int port = (int) uint32(data, 37);
                    // The packet's source IP with the advertised port; port 0 falls back to 56700.
                    // A later reply replaces the stored address.
                    InetSocketAddress address = new InetSocketAddress(packet.getAddress(), port == 0 ? LIFX_PORT : port);
                    synchronized (addresses) {
                        addresses.put(deviceID, address);
                    }
                    lights.lightFor(deviceID, this);
                    try {
                        // Sent directly on the receiver thread, not through the queue, to fetch
                        // the colour, which comes back as Light State.
                        sendPacket(from, address, deviceID, LIGHT_GET, new byte[0], false);
                    } catch (IOException e) {
                        LFXLog.e(TAG, "Light Get not sent to " + deviceID + ": " + e);
                    }
                }
                break;
            case LIGHT_STATE:
                if (length >= 36 + 12) {
                    synchronized (addresses) {
                        // The packet's own source address is used only when no StateService has
                        // stored one, so an advertised port wins.
                        if (!addresses.containsKey(deviceID)) {
                            addresses.put(deviceID, new InetSocketAddress(packet.getAddress(), packet.getPort()));
                        }
                    }
                    // Raw 0-65535 scaled back, e.g. hue 32768 gives 32768 * 360 / 65535 ≈ 180.0
                    // degrees and brightness 65535 gives 1.0. Kelvin is taken as read.
                    float hue = uint16(data, 36) * 360f / 65535f;
                    float saturation = uint16(data, 38) / 65535f;
                    float brightness = uint16(data, 40) / 65535f;
                    int kelvin = uint16(data, 42);
                    // Creates the light if it was not known, then replaces its colour with the
                    // reported one.
                    lights.lightFor(deviceID, this).updateColor(LFXHSBKColor.getColor(hue, saturation, brightness, kelvin));
                    LFXLog.d(TAG, "state of " + deviceID);
                }
                break;
            default:
                break;
        }
    }

    private void sendPacket(DatagramSocket through, InetSocketAddress to, String deviceID, int type, byte[] payload, boolean tagged) throws IOException {
        byte[] message = new byte[36 + payload.length];
        // The size field is the whole message length, e.g. 36 for an empty payload.
        putUint16(message, 0, message.length);
        // 1024 | 0x1000 = 0x1400 (5120); a tagged broadcast adds 0x2000, giving 0x3400 (13312).
        putUint16(message, 2, 1024 | (1 << 12) | (tagged ? (1 << 13) : 0));
        putUint32(message, 4, source);
        // deviceID must be 12 hex digits, as macOf produces; each pair becomes one of bytes 8-13.
        // Bytes 14-21 stay zero.
        if (deviceID != null) {
            for (int i = 0; i < 6; i++) {
                message[8 + i] = (byte) Integer.parseInt(deviceID.substring(2 * i, 2 * i + 2), 16);
            }
        }
        message[22] = 0; // no acknowledgement or response asked
        synchronized (this) {
            // & 0xff wraps 255 to 0. The lock is needed because the executor thread and the
            // receiver thread both call this method.
            sequence = (sequence + 1) & 0xff;
            message[23] = (byte) sequence;
        }
        // Bytes 24-31 and 34-35 stay zero.
        putUint16(message, 32, type);
        System.arraycopy(payload, 0, message, 36, payload.length);
        through.send(new DatagramPacket(message, message.length, to));
    }

    /**
     * Two upper-case hex digits per byte, so always 12 characters, matching the upper-casing in
     * LFXLightCollection.getLightWithDeviceID.
     */
    private static String macOf(byte[] data, int offset) {
        StringBuilder mac = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            mac.append(String.format("%02X", data[offset + i] & 0xff));
        }
        return mac.toString();
    }

    private static int uint16(byte[] data, int offset) {
        // Little-endian: bytes 0x66 0x00 give 102.
        return (data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8);
    }

    private static long uint32(byte[] data, int offset) {
        long value = 0;
        // Starts from the highest byte and shifts left, so bytes 7C DD 00 00 give 0xDD7C = 56700.
        // Returned as a long so values of 2^31 and above stay positive.
        for (int i = 3; i >= 0; i--) {
            value = (value << 8) | (data[offset + i] & 0xff);
        }
        return value;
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
