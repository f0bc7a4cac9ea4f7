/*
 * Checks XhtmlUtilities: writing an XHTML string as an element's mixed content, reading it back
 * unchanged, and telling mixed content apart from plain text.
 */
package org.priledor.util.xmlbeans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.xb.xsdschema.DocumentationDocument.Documentation;
import org.junit.jupiter.api.Test;

class XhtmlUtilitiesTest {

	/**
	 * Parsing yields a document node; moving to the first child gives the root element, and the
	 * cursor is disposed once the object is taken.
	 */
	private static XmlObject element(String xml) throws Exception {
		XmlCursor cursor = XmlObject.Factory.parse(xml).newCursor();
		cursor.toFirstChild();
		XmlObject element = cursor.getObject();
		cursor.dispose();
		return element;
	}

	@Test
	void setsXhtmlContentAndReadsItBack() throws Exception {
		XmlObject p = element("<p>old</p>");

		// Child markup is expected to land in the XHTML namespace, while the escaped &amp; and the
		// attributes survive the round trip as written.
		XhtmlUtilities.setXhtmlContent(p, "Tom &amp; <b class=\"x\">Jerry</b><br/>");

		assertEquals("http://www.w3.org/1999/xhtml", p.selectPath("declare namespace x='http://www.w3.org/1999/xhtml' ./x:b")[0]
				.getDomNode().getNamespaceURI());
		assertEquals("Tom &amp; <b class=\"x\">Jerry</b><br/>", XhtmlUtilities.getMixedContent(p));
		assertTrue(XhtmlUtilities.isMixedContent(p));
		assertFalse(XhtmlUtilities.isMixedContent(element("<p>just text</p>")));
	}

	@Test
	void createsTypedMixedContent() {
		// The created object serialises its child element with an xhtml prefix bound to the XHTML
		// namespace.
		Documentation documentation = XhtmlUtilities.createMixedContent(Documentation.class, "See <i>this</i>.");
		assertEquals("See <i>this</i>.", XhtmlUtilities.getMixedContent(documentation));
		assertTrue(documentation.xmlText().contains("<xhtml:i xmlns:xhtml=\"http://www.w3.org/1999/xhtml\">this</xhtml:i>"));
	}
}
