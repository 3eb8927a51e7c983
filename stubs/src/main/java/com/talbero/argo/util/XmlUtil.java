package com.talbero.argo.util;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Stand-in for the host framework: JDOM helpers of the XML interfaces (SNX, web services): the argo namespace,
 * parsing and printing, and typed attribute reading and writing (dates as xs:dateTime in a given time zone).
 */
public class XmlUtil {

    public static final Namespace ARGO_NAMESPACE = Namespace.getNamespace("argo", "http://www.talbero.com/argo");
    public static final Namespace XSI_NAMESPACE = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");

    private XmlUtil() {
    }

    /** The parsed document, or null when the text is not well-formed XML. */
    public static Document parse(String inXml) {
        try {
            return new SAXBuilder().build(new StringReader(inXml));
        } catch (JDOMException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    public static String toString(Element inElement, boolean inPretty) {
        return getOutputter(inPretty).outputString(inElement);
    }

    public static String toString(Document inDocument, boolean inPretty) {
        return getOutputter(inPretty).outputString(inDocument);
    }

    private static XMLOutputter getOutputter(boolean inPretty) {
        return new XMLOutputter(inPretty ? Format.getPrettyFormat() : Format.getCompactFormat());
    }

    public static Element createRootElement(String inName, String inSchemaLocation) {
        Element root = new Element(inName, ARGO_NAMESPACE);
        root.addNamespaceDeclaration(XSI_NAMESPACE);
        root.setAttribute("schemaLocation", inSchemaLocation, XSI_NAMESPACE);
        return root;
    }

    public static void addSchemaLocation(Element inElement, Namespace inNamespace, String inSchemaName) {
        inElement.addNamespaceDeclaration(XSI_NAMESPACE);
        inElement.setAttribute("schemaLocation", inNamespace.getURI() + " " + inSchemaName, XSI_NAMESPACE);
    }

    public static String getText(Element inElement) {
        return inElement == null ? null : inElement.getText();
    }

    public static String getAttributeStringValue(Element inElement, String inName, Namespace inNamespace) {
        return inElement.getAttributeValue(inName, inNamespace == null ? Namespace.NO_NAMESPACE : inNamespace);
    }

    public static boolean getAttributeBooleanValue(Element inElement, String inName, boolean inDefault, Namespace inNamespace) {
        String value = getAttributeStringValue(inElement, inName, inNamespace);
        return value == null ? inDefault : "true".equalsIgnoreCase(value) || "Y".equalsIgnoreCase(value);
    }

    public static Double getAttributeDoubleValue(Element inElement, String inName, Namespace inNamespace) {
        String value = getAttributeStringValue(inElement, inName, inNamespace);
        return value == null ? null : Double.valueOf(value.trim());
    }

    public static Date getAttributeDateValue(Element inElement, String inName, Namespace inNamespace, TimeZone inTimeZone) {
        String value = getAttributeStringValue(inElement, inName, inNamespace);
        return value == null ? null : toDate(value, inTimeZone);
    }

    /** Reads yyyy-MM-ddTHH:mm:ss (or a plain yyyy-MM-dd) in the given zone; null when the text is no such date. */
    public static Date toDate(String inDate, TimeZone inTimeZone) {
        String text = inDate.trim();
        SimpleDateFormat df = new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd");
        if (inTimeZone != null) {
            df.setTimeZone(inTimeZone);
        }
        df.setLenient(false);
        try {
            return df.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static void setAttribute(Element inElement, String inName, String inValue, Namespace inNamespace) {
        inElement.setAttribute(inName, inValue, inNamespace == null ? Namespace.NO_NAMESPACE : inNamespace);
    }

    public static void setAttribute(Element inElement, String inName, boolean inValue, Namespace inNamespace) {
        setAttribute(inElement, inName, String.valueOf(inValue), inNamespace);
    }

    /** Sets the attribute only when there is a value. */
    public static void setOptionalAttribute(Element inElement, String inName, String inValue, Namespace inNamespace) {
        if (inValue != null) {
            setAttribute(inElement, inName, inValue, inNamespace);
        }
    }
}
