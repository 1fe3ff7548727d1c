package mobile.alfred.com.alfredmobile.localapi.belkinwemo.wemosdk.org.cybergarage.http;

/**
 * The answer to an HTTPRequest: the status code from the status line and the body bytes. A request
 * that could not reach the peer gives status code 0 and an empty body.
 */
public class HTTPResponse {

    private int statusCode;
    private byte[] content = new byte[0];

    HTTPResponse(int statusCode, byte[] content) {
        this.statusCode = statusCode;
        if (content != null) {
            this.content = content;
        }
    }

    /**
     * True for any 2xx status.
     */
    public boolean isSuccessful() {
        return statusCode >= 200 && statusCode < 300;
    }

    public byte[] getContent() {
        return content;
    }
}
