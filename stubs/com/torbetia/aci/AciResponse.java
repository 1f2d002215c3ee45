// Replacement for the maker's ACI client library (written for this project): a node of an ACI reply's XML tree.
package com.torbetia.aci;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class AciResponse {
    private String name;
    private String value;
    private Map<String, String> attributes = new HashMap<String, String>();
    private AciResponse firstChild;
    private AciResponse nextSibling;

    public AciResponse(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /** Parses a whole XML reply; the root element is the returned node. */
    static AciResponse parse(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        return fromElement(factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement());
    }

    private static AciResponse fromElement(Element element) {
        StringBuilder text = new StringBuilder();
        AciResponse node = new AciResponse(element.getTagName(), null);
        NamedNodeMap attrs = element.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            node.attributes.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
        }
        AciResponse last = null;
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                AciResponse child = fromElement((Element) n);
                if (last == null) {
                    node.firstChild = child;
                } else {
                    last.nextSibling = child;
                }
                last = child;
            } else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(n.getNodeValue());
            }
        }
        node.value = text.toString().trim();
        return node;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getAttribute(String attributeName) {
        return attributes.get(attributeName);
    }

    public AciResponse child() {
        return firstChild;
    }

    public AciResponse next() {
        return nextSibling;
    }

    public AciResponse next(String tagName) {
        AciResponse node = nextSibling;
        while (node != null && !node.name.equalsIgnoreCase(tagName)) {
            node = node.nextSibling;
        }
        return node;
    }

    /** This node or the first of its descendants, in document order, with that name. */
    public AciResponse findFirstOccurrence(String tagName) {
        return name.equalsIgnoreCase(tagName) ? this : findFirstEnclosedOccurrence(tagName);
    }

    public AciResponse findFirstEnclosedOccurrence(String tagName) {
        for (AciResponse c = firstChild; c != null; c = c.nextSibling) {
            AciResponse found = c.findFirstOccurrence(tagName);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public String getTagValue(String tagName) {
        return getTagValue(tagName, null);
    }

    public String getTagValue(String tagName, String defaultValue) {
        AciResponse node = findFirstOccurrence(tagName);
        return node != null ? node.value : defaultValue;
    }

    public boolean checkForSuccess() {
        AciResponse response = findFirstOccurrence("response");
        return response != null && "SUCCESS".equalsIgnoreCase(response.value);
    }
}
