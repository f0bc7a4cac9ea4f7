package org.priledor.util.xmlbeans;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.commons.text.StringEscapeUtils;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * Converts mixed XHTML content between strings and XmlObjects.
 */
public class XhtmlUtilities {
	/**
	 * Parses the value as an XML fragment, puts its elements into the XHTML
	 * namespace and replaces the content of the given object with it.
	 */
    @SuppressWarnings("rawtypes")
	public static void setXhtmlContent(XmlObject xo, String val) {
        try {
            // The wrapper lets val hold text plus several sibling elements. Malformed val surfaces
            // as a RuntimeException.
            XmlObject temp = XmlObject.Factory.parse("<xml-fragment>" + val + "</xml-fragment>");
            namespaceXHTMLContent(temp);
            XmlCursor cursorXo = xo.newCursor();
            // Old contents go first, so the object ends up holding only the new fragment. The
            // cursor then sits where the copy lands.
            cursorXo.removeXmlContents();
            cursorXo.toFirstContentToken();
            XmlCursor cursorTemp = temp.newCursor();
            cursorTemp.copyXmlContents(cursorXo);
            cursorTemp.dispose();
            cursorXo.dispose();
        } catch (XmlException e) {
            throw new RuntimeException(e);
        }
    }

    /**
	 * Parses the value as an XML fragment of the given type and puts its
	 * elements into the XHTML namespace.
	 */
	public static <T extends XmlObject> T createMixedContent(Class<T> xc, String value)
    {
        try
        {
            T xo = xc.cast(XmlBeans.getContextTypeLoader().parse(
                    "<xml-fragment>" + value + "</xml-fragment>", 
                    XmlBeans.typeForClass(xc),
                    new XmlOptions().setLoadReplaceDocumentElement(null)));
            namespaceXHTMLContent(xo);
            return xo;
        }
        catch (XmlException e)
        {
            throw new RuntimeException(e);
        }
    }
	
    /**
	 * The result omits the 'xhtml:' prefix from each element
	 */
	public static String getMixedContent(XmlObject xo) {
		String text = "";
		// Works on a copy, so moving the cursor never disturbs xo.
		XmlCursor cursor = xo.copy().newCursor();
		cursor.toFirstAttribute(); //force root node to be included
		XmlCursor.TokenType type;
		List<String> tags = new ArrayList<String>();
		while ((type = cursor.toNextToken()) != XmlCursor.TokenType.ENDDOC ) {
			if (type.equals(XmlCursor.TokenType.TEXT)) {
				// Text and attribute values are escaped, so the result can be passed back to
				// setXhtmlContent.
				text += StringEscapeUtils.escapeXml10(cursor.getTextValue()); //escapeXml
			} else if (type.equals(XmlCursor.TokenType.START)) {
				String name = cursor.getName().getLocalPart(); //remove namespace prefix
				tags.add(name);
				text += "<" + name;
				if (cursor.toFirstAttribute()) {
					text += " " + cursor.getName().getLocalPart() + "=\"" + StringEscapeUtils.escapeXml10(cursor.getTextValue()) + "\"";
					while (cursor.toNextAttribute()) {
						text += " " + cursor.getName().getLocalPart() + "=\"" + StringEscapeUtils.escapeXml10(cursor.getTextValue()) + "\"";
					}
				}
				// Peeks one token ahead. An element with no content becomes self-closing, e.g.
				// "<br/>", and is popped at once. Otherwise the cursor steps back so the content
				// gets visited.
				XmlCursor.TokenType subType = cursor.toNextToken();
				if (subType.equals(XmlCursor.TokenType.END)) {
					text += "/>";
					tags.remove(tags.size() - 1);
				} else {
					text += ">";
					cursor.toPrevToken();
				}
			} else if (type.equals(XmlCursor.TokenType.END)) {
				// tags holds the open element names. An END with nothing recorded adds no text.
				if (tags.size() > 0) {
					text += "</" + tags.get(tags.size() - 1) + ">";
					tags.remove(tags.size() - 1);
				}
			}
		}
        cursor.dispose();
		return text;
	}

    
    /**
     * Check if the XMLObject has root element has any children
     */
    public static boolean isMixedContent(XmlObject xo) {
        // True as soon as any child element appears. Plain text alone gives false.
        boolean mixedContent = false;
        XmlCursor cursor = xo.copy().newCursor();
        cursor.toFirstAttribute(); //force root node to be included
        XmlCursor.TokenType type;
        while ((type = cursor.toNextToken()) != XmlCursor.TokenType.ENDDOC) {
            if (type.equals(XmlCursor.TokenType.START)) {
                mixedContent = true;
                break;
            }
        }
        cursor.dispose();
        return mixedContent;
    }

	
	/**
	 * Moves every element at any depth into the XHTML namespace with prefix "xhtml", keeping only
	 * the local name. Attributes keep their names.
	 */
	public static void namespaceXHTMLContent(XmlObject xo) {
		XmlCursor cursor = xo.newCursor();
		cursor.toFirstAttribute(); //force root node to be included
		XmlCursor.TokenType type;
		while ((type = cursor.toNextToken()) != XmlCursor.TokenType.ENDDOC) {
			if (type.equals(XmlCursor.TokenType.START)) {
				String name = cursor.getName().getLocalPart();
				cursor.setName(new QName("http://www.w3.org/1999/xhtml", name, "xhtml"));
			}
		}
        cursor.dispose();
	}

}
