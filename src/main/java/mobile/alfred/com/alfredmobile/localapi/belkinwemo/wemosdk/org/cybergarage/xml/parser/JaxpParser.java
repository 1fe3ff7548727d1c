/*
 * Parses XML with the platform DOM DocumentBuilder, then copies the DOM tree into this library's
 * Node tree. parse(InputStream) builds the Document after trying to turn off external entities,
 * and passes the root element to the recursive parse(Node, domNode, level). That method creates
 * one Node per element, copies its attributes, adds text children to the parent's value and
 * ignores every other node type. The result is the root Node, or null when the document has no
 * root element.
 */
package mobile.alfred.com.alfredmobile.localapi.belkinwemo.wemosdk.org.cybergarage.xml.parser;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import mobile.alfred.com.alfredmobile.localapi.belkinwemo.wemosdk.org.cybergarage.xml.Node;
import mobile.alfred.com.alfredmobile.localapi.belkinwemo.wemosdk.org.cybergarage.xml.Parser;
import mobile.alfred.com.alfredmobile.localapi.belkinwemo.wemosdk.org.cybergarage.xml.ParserException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.InputSource;

public class JaxpParser
        extends Parser {

    public JaxpParser() {
    }

    /**
     * Returns the Node created for an element node. For text and all other node types it returns
     * parentNode unchanged.
     */
    public Node parse( Node parentNode, org.w3c.dom.Node domNode, int level ) {
        short domNodeType = domNode.getNodeType();
        String domNodeName = domNode.getNodeName();
        String domNodeValue = domNode.getNodeValue();

        // Text is not a Node of its own. For example, "hi" inside <a>hi</a> is added to a's value
        // through addValue.
        if( domNodeType == org.w3c.dom.Node.TEXT_NODE ) {
            parentNode.addValue( domNodeValue );
            return parentNode;
        }

        // CDATA sections, comments and processing instructions have other node types, so they are
        // dropped here.
        if( domNodeType != org.w3c.dom.Node.ELEMENT_NODE )
            return parentNode;

        Node currNode = new Node();
        currNode.setName( domNodeName );
        // Under DOM, getNodeValue of an element is null, so the value starts as null and is filled
        // only by text children.
        currNode.setValue( domNodeValue );
        // parentNode is null only for the root element, which parse(InputStream) passes in.
        if( parentNode != null ) {
            parentNode.addNode( currNode );
        }

        // Each attribute is copied by name and value onto the new Node.
        NamedNodeMap attributes = domNode.getAttributes();
        if( attributes != null ) {
            int nAttributes = attributes.getLength();
            for( int n = 0; n < nAttributes; n++ ) {
                org.w3c.dom.Node attr = attributes.item( n );
                String attrName = attr.getNodeName();
                String attrValue = attr.getNodeValue();
                currNode.setAttribute( attrName, attrValue );
            }
        }

        org.w3c.dom.Node childDomNode = domNode.getFirstChild();
        if( childDomNode == null ) {
            // Elements without children get an empty value
            currNode.setValue( "" );
            return currNode;
        }

        // Children are visited in document order. For <a x="1">hi<b/></a>, Node a gets attribute
        // x=1, the text "hi" through addValue, and one child Node b whose value is "".
        do {
            parse( currNode, childDomNode, level + 1 );
            childDomNode = childDomNode.getNextSibling();
        } while( childDomNode != null );

        return currNode;
    }

    /**
     * Starts the recursion at level 0.
     */
    public Node parse( Node parentNode, org.w3c.dom.Node domNode ) {
        return parse( parentNode, domNode, 0 );
    }

    @Override
    public Node parse( InputStream ins )
            throws ParserException {
        try {

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Both setFeature calls share one try, so if the first is rejected the second is never
            // attempted.
            try {
                factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
                factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            } catch( ParserConfigurationException e ) {
                // The platform parser does not support these features
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource xmlInputSource = new InputSource( ins );
            // Malformed XML or a read failure throws here and is wrapped in a ParserException
            // below.
            Document document = builder.parse( xmlInputSource );

            if( document != null ) {
                Element docElem = document.getDocumentElement();

                if( docElem != null ) {
                    Node xmlNode = parse( null, docElem );
                    return xmlNode;
                }
            }
        } catch( Exception e ) {
            throw new ParserException( e );
        }

        // Reached only when there is no document or no document element.
        return null;
    }
}
