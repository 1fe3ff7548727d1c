// Stand-in for a Smarter iKettle on the home network: its line-based TCP protocol (HELLOKETTLE, get sys status, set sys output 0x...) and its Wi-Fi module's AT command shell on 127.0.0.1, keeping the kettle's state.
package standin.devices;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * Command port (2000 on the kettle): "HELLOKETTLE" answers "HELLOAPP"; "get sys status" answers
 * "sys status key=" and one character whose bits are 0x20 100C, 0x10 95C, 0x08 80C, 0x04 65C
 * selected, 0x02 keep warm and 0x01 on (boiling); each "set sys output 0x..." answers one
 * "sys status 0x..." line: 0x4 on ("0x5", or "0x1" when the kettle is off its base), 0x0 off
 * ("0x0"), 0x80/0x2/0x4000/0x200 select 100/95/80/65C ("0x100"/"0x95"/"0x80"/"0x65"), 0x8 keep
 * warm ("0x11"), 0x8005/0x8010/0x8020 keep warm for 5/10/20 minutes (the same code back).
 * Set-up port (the Wi-Fi module's telnet shell, 169.254.1.1:23 on the kettle): a banner naming the
 * "AT+ command shell", the password "000000", then one "+OK HED>" line per AT command; AT+Z ends
 * the set-up and closes the shell.
 */
public class SmarterKettle {

    public static final int DEFAULT_PORT = 2000;
    public static final int DEFAULT_SETUP_PORT = 2323;
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

    private final ServerSocket commands;
    private final ServerSocket setup;
    private boolean onBase = true;
    private boolean boiling = false;
    private boolean keepWarm = false;
    private int warmMinutes = 0;
    private int temperature = 100;
    private String wifiSsid, wifiKey, wifiEncryption;
    private boolean wifiConfigured = false;

    private SmarterKettle(int port, int setupPort) throws IOException {
        commands = new ServerSocket();
        commands.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        setup = new ServerSocket();
        setup.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), setupPort));
        accept(commands, false);
        accept(setup, true);
    }

    /** The kettle on port (0 = any free port), its set-up shell on any free port. */
    public static SmarterKettle start(int port) {
        return start(port, 0);
    }

    public static SmarterKettle start(int port, int setupPort) {
        try {
            return new SmarterKettle(port, setupPort);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the kettle stand-in on TCP ports " + port + "/" + setupPort, e);
        }
    }

    public int getPort() {
        return commands.getLocalPort();
    }

    public int getSetupPort() {
        return setup.getLocalPort();
    }

    public void stop() {
        try {
            commands.close();
            setup.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    public synchronized boolean isBoiling() {
        return boiling;
    }

    public synchronized boolean isKeepWarm() {
        return keepWarm;
    }

    public synchronized int getWarmMinutes() {
        return warmMinutes;
    }

    /** The selected temperature in degrees: 100, 95, 80 or 65. */
    public synchronized int getTemperature() {
        return temperature;
    }

    public synchronized boolean isOnBase() {
        return onBase;
    }

    public synchronized void setOnBase(boolean onBase) {
        this.onBase = onBase;
        if (!onBase) {
            boiling = false;
        }
    }

    public synchronized String getWifiSsid() {
        return wifiSsid;
    }

    public synchronized String getWifiKey() {
        return wifiKey;
    }

    public synchronized String getWifiEncryption() {
        return wifiEncryption;
    }

    public synchronized boolean isWifiConfigured() {
        return wifiConfigured;
    }

    private void accept(final ServerSocket server, final boolean shell) {
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket client = server.accept();
                        Thread session = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                talk(client, shell);
                            }
                        }, "kettle-session");
                        session.setDaemon(true);
                        session.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, shell ? "kettle-setup" : "kettle");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void talk(Socket client, boolean shell) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), LATIN1));
            OutputStream out = client.getOutputStream();
            boolean loggedIn = false;
            if (shell) {
                write(out, "Welcome to the AT+ command shell\r\n");
            }
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (!shell) {
                    String reply = command(line);
                    if (reply != null) {
                        write(out, reply + "\n");
                    }
                } else if (!loggedIn) {
                    loggedIn = line.equals("000000");
                    write(out, loggedIn ? "Password accepted, type exit to leave the shell\r\n" : "Wrong password\r\n");
                } else if (line.startsWith("AT+")) {
                    boolean restart = at(line);
                    write(out, "+OK HED>\r\n");
                    if (restart) {
                        break;
                    }
                }
            }
        } catch (IOException ignored) {
            // the app closed the connection
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(LATIN1));
        out.flush();
    }

    /** One command line of the kettle protocol; null when the kettle does not answer it. */
    synchronized String command(String line) {
        if (line.equals("HELLOKETTLE")) {
            return "HELLOAPP";
        }
        if (line.equals("get sys status")) {
            int bits = (temperature == 100 ? 0x20 : temperature == 95 ? 0x10 : temperature == 80 ? 0x08 : 0x04) | (keepWarm ? 0x02 : 0) | (boiling ? 0x01 : 0);
            return "sys status key=" + (char) bits;
        }
        if (!line.startsWith("set sys output ")) {
            return null;
        }
        String code = line.substring("set sys output ".length()).trim().toLowerCase();
        if (code.equals("0x4")) {
            if (!onBase) {
                return "sys status 0x1";
            }
            boiling = true;
            return "sys status 0x5";
        } else if (code.equals("0x0")) {
            boiling = false;
            keepWarm = false;
            warmMinutes = 0;
            return "sys status 0x0";
        } else if (code.equals("0x80") || code.equals("0x2") || code.equals("0x4000") || code.equals("0x200")) {
            temperature = code.equals("0x80") ? 100 : code.equals("0x2") ? 95 : code.equals("0x4000") ? 80 : 65;
            return "sys status 0x" + (temperature == 100 ? "100" : String.valueOf(temperature));
        } else if (code.equals("0x8")) {
            keepWarm = true;
            return "sys status 0x11";
        } else if (code.equals("0x8005") || code.equals("0x8010") || code.equals("0x8020")) {
            warmMinutes = Integer.parseInt(code.substring(4));
            return "sys status " + code;
        }
        return null;
    }

    /** One AT command of the Wi-Fi shell; true for AT+Z, which restarts the module onto the new network. */
    private synchronized boolean at(String line) {
        if (line.startsWith("AT+SSID=")) {
            wifiSsid = line.substring("AT+SSID=".length());
        } else if (line.startsWith("AT+ENCRY=")) {
            wifiEncryption = line.substring("AT+ENCRY=".length());
        } else if (line.startsWith("AT+KEY=")) {
            String[] parts = line.substring("AT+KEY=".length()).split(",", 3);
            wifiKey = parts.length == 3 ? parts[2] : null;
        } else if (line.equals("AT+Z")) {
            wifiConfigured = wifiSsid != null;
            return true;
        }
        return false;
    }
}
