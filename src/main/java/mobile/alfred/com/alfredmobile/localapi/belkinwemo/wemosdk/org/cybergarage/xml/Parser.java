/*
 * Abstract XML parser base: subclasses supply parse(InputStream), and the URL, File and String
 * overloads each turn their source into a stream and hand it to that method. The URL overload
 * makes two attempts. It first sends a GET through HttpURLConnection. If that throws anything at
 * all, it sends the same GET to the URL's host and port through HTTPRequest.post and parses the
 * response body.
 */
package mobile.alfred.com.alfredmobile.localapi.belkinwemo.wemosdk.org.cybergarage.xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mobile.alfred.com.alfredmobile.localapi.belkinwemo.wemosdk.org.cybergarage.http.HTTPRequest;
import mobile.alfred.com.alfredmobile.localapi.belkinwemo.wemosdk.org.cybergarage.http.HTTPResponse;

@SuppressWarnings("unused")
public abstract class Parser {

    public Parser() {
    }

    public abstract Node parse( InputStream ins )
            throws ParserException;

    public Node parse( URL url )
            throws ParserException {
        String address = url.getHost();
        int port = url.getPort();
        // URL.getPort returns -1 when the URL names no port, so the fallback request goes to port
        // 80.
        if( port == -1 ) {
            port = 80;
        }
        String urlPath = url.getPath();

        // Any exception in this block, including a ParserException thrown by parse itself, is
        // swallowed, and control falls through to the second attempt.
        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod( "GET" );
            conn.setRequestProperty( "Content-Length", "0" );
            if( address != null ) {
                conn.setRequestProperty( "HOST", address );
            }
            InputStream ins = conn.getInputStream();
            try {
                Node rootNode = parse( ins );
                return rootNode;
            } finally {
                // The nested finally makes disconnect run even when close throws.
                try {
                    ins.close();
                } finally {
                    conn.disconnect();
                }
            }
        } catch( Exception e ) {
            // Fall back to the UPnP HTTP request below
        }

        HTTPRequest httpReq = new HTTPRequest();
        httpReq.setMethod( "GET" );
        httpReq.setURI( urlPath );
        HTTPResponse httpRes = httpReq.post( address, port );
        // An unsuccessful reply on the fallback path becomes a ParserException that includes the
        // full URL.
        if( httpRes.isSuccessful() == false ) {
            throw new ParserException( "HTTP comunication failed: no answer from peer." + "Unable to retrive resoure -> " + url.toString() );
        }
        // The body is decoded and re-encoded with the platform default charset on both steps.
        String xmlStr = new String( httpRes.getContent() );
        return parse( new ByteArrayInputStream( xmlStr.getBytes() ) );
    }

    public Node parse( File xmlFile )
            throws ParserException {
        // Failures from opening, parsing or closing the file all reach the catch below and are
        // wrapped in one ParserException.
        try {
            FileInputStream fileIns = new FileInputStream( xmlFile );
            try {
                Node xmlNode = parse( fileIns );
                return xmlNode;
            } finally {
                fileIns.close();
            }
        } catch( Exception e ) {
            throw new ParserException( e );
        }
    }

    public Node parse( String xmlString )
            throws ParserException {
        try {
            // getBytes uses the platform default charset. A null string throws a
            // NullPointerException here, which is wrapped like any other failure.
            return parse( new ByteArrayInputStream( xmlString.getBytes() ) );
        } catch( Exception e ) {
            throw new ParserException( e );
        }
    }
}
