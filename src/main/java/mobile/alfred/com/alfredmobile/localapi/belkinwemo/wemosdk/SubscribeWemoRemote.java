/*
 * Builds a SOAP RemoteAccess request for a WeMo device, sends it as a hand-written HTTP/1.1 POST
 * over a plain socket, and returns the device's raw reply as UTF-8 text. The envelope text, the
 * request headers and the body are written in that order on one connection, and then the whole
 * response is read back.
 */
package mobile.alfred.com.alfredmobile.localapi.belkinwemo.wemosdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;

public class SubscribeWemoRemote {
    /**
     * The four arguments are pasted into the XML as given, so any characters that are special in
     * XML reach the device as they are.
     */
    private static String subscribeWemoRemote(String serverRootURL, String DeviceId, String DeviceName, String MacAddr) throws IOException {
        String soapEnvelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
                "<s:Body>" +
                "<u:RemoteAccess xmlns:u=\"urn:Belkin:service:remoteaccess:1\">" +
                "<DeviceId>" + DeviceId + "</DeviceId>" +
                "<dst>0</dst>" +
                "<HomeId></HomeId>" +
                "<DeviceName>" + DeviceName + "</DeviceName>" +
                "<MacAddr>" + MacAddr + "</MacAddr>" +
                "<smartUniqueId></smartUniqueId>" +
                "<numSmartDev></numSmartDev>" +
                "</u:RemoteAccess>" +
                "</s:Body>" +
                "</s:Envelope>";
        // serverRootURL needs an explicit port, because getPort returns -1 when none is given and
        // the Socket constructor rejects -1.
        URL url = new URL(serverRootURL + "/upnp/control/remoteaccess1");
        Socket socket = new Socket(InetAddress.getByName(url.getHost()),
                        url.getPort());
        try {
            OutputStream outStream = socket.getOutputStream();
            // The request line carries the full URL as its target, and the blank line after
            // SOAPACTION ends the headers before the body.
            StringBuffer head = new StringBuffer()
                    .append("POST " + url + " HTTP/1.1\r\n")
                    .append("Content-Type: text/xml; charset=utf-8\r\n")
                            .append("Content-Length: " + soapEnvelope.getBytes().length + "\r\n")
                            .append("SOAPACTION: \"urn:Belkin:service:remoteaccess:1#RemoteAccess\"\r\n")
                            .append("\r\n");
            outStream.write(head.toString().getBytes());
            outStream.write(soapEnvelope.getBytes());
            outStream.flush();
            ByteArrayOutputStream mergedByte = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            InputStream inStream = socket.getInputStream();
            // Reading stops only when the device closes the connection, so the returned text
            // includes the status line and headers as well as the SOAP body.
            while (true) {
                int len = inStream.read(buf);
                if (len == -1)
                    break;
                mergedByte.write(buf, 0, len);
            }
            // Bytes are gathered first and decoded once at the end, so a multi-byte character
            // split across two 1024-byte reads is still decoded correctly.
            return mergedByte.toString("UTF-8");
        } finally {
            // The socket is closed whether the exchange returns or throws.
            socket.close();
        }
    }
}
