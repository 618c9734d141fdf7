/*
 * Holds the shared element helpers for the reply parsers. Each subclass fills its own result in
 * parse and hands it back from getResult.
 */
package app.map.net;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base of the DOM reply parsers: parse fills the result from the document, and the helpers read
 * child elements and their text.
 */
public abstract class MapView {
    public abstract void parse(Document doc);

    public abstract Object getResult();

    /**
     * The first child element of parent with that name, or null (also for a null parent).
     */
    public Element getChild(Element parent, String name) {
        if (parent == null) {
            return null;
        }
        // Only direct children are searched, and text and comment nodes are skipped. Names are
        // compared with getNodeName, so a prefixed element matches only when the prefix is
        // included.
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
                return (Element) node;
            }
        }
        return null;
    }

    /**
     * Same lookup as getChild.
     */
    public Element findChild(Element parent, String name) {
        return getChild(parent, name);
    }

    /**
     * The element's trimmed text, or null for a null element.
     */
    public String getText(Element element) {
        // getTextContent joins the text of every descendant, so text in nested elements is
        // included; whitespace-only content gives "".
        return element == null ? null : element.getTextContent().trim();
    }
}
