package mobile.alfred.com.alfredmobile.localapi.belkinwemo.wemosdk.org.cybergarage.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One element of a parsed XML document: its name, its text value, its attributes in document
 * order and its child elements. Text pieces of an element are appended to its value, so an element
 * split by comments or CDATA still ends up with its whole text.
 */
public class Node {

    private String name;
    private String value;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private final List<Node> nodes = new ArrayList<>();

    public Node() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Never null: an element without text gives "".
     */
    public String getValue() {
        return value == null ? "" : value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Appends a piece of text to the value, so an element whose text arrives in several pieces
     * keeps all of them.
     */
    public void addValue(String value) {
        if (value == null) {
            return;
        }
        if (this.value == null) {
            this.value = value;
        } else {
            this.value = this.value + value;
        }
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public void addNode(Node node) {
        nodes.add(node);
    }

    /**
     * The first direct child with this name, or null. The name is compared as written, and also
     * without a namespace prefix, so "UDN" finds both "UDN" and "s:UDN".
     */
    public Node getNode(String name) {
        for (Node node : nodes) {
            String nodeName = node.getName();
            if (nodeName == null) {
                continue;
            }
            if (nodeName.equals(name) || nodeName.endsWith(":" + name)) {
                return node;
            }
        }
        return null;
    }

    /**
     * Searches this node and every node below it, depth first, for the first one with this name.
     */
    public Node findNode(String name) {
        if (name.equals(this.name) || (this.name != null && this.name.endsWith(":" + name))) {
            return this;
        }
        for (Node node : nodes) {
            Node found = node.findNode(name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The text of the first direct child with this name, or "" when there is none.
     */
    public String getNodeValue(String name) {
        Node node = getNode(name);
        return node == null ? "" : node.getValue();
    }
}
