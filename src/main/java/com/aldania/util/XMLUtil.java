package com.aldania.util;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;


public class XMLUtil {

    /**
     *Constructor for the XMLUtil object
     */
    public XMLUtil() {
    }


    /**
     *  Creates an empty document
     *
     *@return    The  document
     */
    public static Document create() {
        return new DocumentImpl();
    }

    /**
     *  load document from reader
     *
     *@return    The  document
     */
    public static Document load(Reader in)
            throws IOException {
        // Non-validating parse. Every external entity, including a DTD, resolves to empty input,
        // so no referenced file or URL is fetched.
        DOMParser parser = new DOMParser();

        try {
            parser.setFeature("http://xml.org/sax/features/validation", false);
            parser.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            parser.parse(new InputSource(in));
        } catch (SAXException se) {
            // Only the message survives. The SAXException itself is not attached as the cause.
            throw new IOException(se.getMessage());
        }

        return parser.getDocument();
    }


    /**
     *  Saves an XML document
     *
     *@param  doc            The document
     *@param  out            The stream
     *@exception  IOException  I/O errors
     */
    public static void save(Document doc, Writer out)
            throws IOException {
        // Indented output with a UTF-8 declaration. The bytes actually written depend on the
        // Writer's own charset.
        OutputFormat of = new OutputFormat(doc, "UTF-8", true);
        XMLSerializer xmls = new XMLSerializer(out, of);
        xmls.serialize(doc);
    }

    /**
     *  Get the contents of an element
     *
     *
     *@param  n  Node to get value of
     *@return    The node string value
     */
    public static String getString(Node n) {
        // Concatenates only direct children. A child element has a null node value, which is
        // appended as "null".
        NodeList nl = n.getChildNodes();
        String res = "";

        for (int i = 0; i < nl.getLength(); i++) {
            res += nl.item(i).getNodeValue();
        }

        return res;

    }


    /**
     *  Get the first named element value under given node. Returns null if no
     *  value found
     *
     *@param  node      Top node to search under
     *@param  nodeName  Node name to search for
     *@return           The node string value or null if not found
     */
    public static String getNodeValueForElementName(Node node, String nodeName) {
        // Searches direct children only, and empty elements with the name are skipped. The result
        // is the first child's value, which is null if that child is an element.
        NodeList nl = node.getChildNodes();
        Node n = null;

        for (int i = 0; i < nl.getLength(); i++) {
            n = nl.item(i);
            if (n.getNodeName().equals(nodeName) && n.hasChildNodes()) {
                return n.getFirstChild().getNodeValue();
            }

        }

        return null;
    }


    /**
     *  Add an element
     *
     *@param  parent   Parent element
     *@param  name     Element name
     *@param  value    Element content
     *@return          The element created
     */
    public static Element addElement(Element parent, String name, String value) {
        Element elt = parent.getOwnerDocument().createElement(name);

        elt.appendChild(parent.getOwnerDocument().createTextNode(value));
        parent.appendChild(elt);
        return elt;
    }


    /**
     *  Add an element if value is not null or empty
     *
     *@param  parent   Parent element
     *@param  name     Element name
     *@param  value    Element content
     *@return          The element created, or null if none was added
     */
    public static Element addOptionalElement(Element parent, String name, String value) {

        // Both null and "" add nothing.
        if (value != null && !value.equals("")) {
            return addElement(parent, name, value);
        } else {
            return null;
        }

    }



    /**
     *  Adds a given node to the first element of the document with the given name.
     *
     *@param  doc          The document
     *@param  elementName  The name of the target element
     *@param  elt          Element to add
     *@return              The added element, or null if elt is null
     *@exception  Exception  target element not found
     */
    public static Element addElementToElement(Document doc, String elementName, Element elt)
            throws Exception {

        NodeList nl;

        if (elt == null) {
            return null;
        }

        // Searches the whole document in document order and appends to the first match only.
        nl = doc.getElementsByTagName(elementName);
        if (nl.getLength() == 0) {
            throw new Exception("Target Element not found");
        } else {
            Element targetElt = (Element) nl.item(0);
            targetElt.appendChild(elt);
        }
        return elt;
    }


    /**
     * sets an attribute value if not null
     * @param elt Element to set
     * @param name attribute name
     * @param value attribute value
     */
    public static void addAttribute(Element elt, String name, String value) {
        // A null value leaves any existing attribute unchanged.
        if (value != null) {
            elt.setAttribute(name, value);
        }
    }


    /**
     * sets an attribute value if not empty
     * @param elt Element to set
     * @param name attribute name
     * @param value attribute value
     */
    public static void addOptionalAttribute(Element elt, String name, String value) {


        // The value must not be null. An empty value leaves any existing attribute unchanged.
        if (!value.equals("")) {
            elt.setAttribute(name, value);
        }

    }

}
