package mobile.alfred.com.alfredmobile.localapi.belkinwemo.wemosdk.org.cybergarage.xml;

/**
 * Thrown by the XML parsers when a document cannot be fetched or read. It either carries its own
 * message or wraps the exception that stopped the parse.
 */
public class ParserException extends Exception {

    public ParserException(String description) {
        super(description);
    }

    public ParserException(Exception e) {
        super(e);
    }
}
