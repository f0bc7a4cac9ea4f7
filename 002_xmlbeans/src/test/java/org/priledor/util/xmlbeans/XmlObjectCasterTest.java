/*
 * Checks XmlObjectCaster between XMLBeans schema types: a document and its content element in both
 * directions, a derived and a base type, and unrelated types, where canCast is false and cast
 * throws.
 */
package org.priledor.util.xmlbeans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.xb.xsdschema.Element;
import org.apache.xmlbeans.impl.xb.xsdschema.ElementDocument;
import org.apache.xmlbeans.impl.xb.xsdschema.Facet;
import org.apache.xmlbeans.impl.xb.xsdschema.SchemaDocument;
import org.apache.xmlbeans.impl.xb.xsdschema.TopLevelElement;
import org.junit.jupiter.api.Test;

class XmlObjectCasterTest {

	/**
	 * A one-element schema document whose content is a TopLevelElement named age.
	 */
	private static ElementDocument elementDocument() throws Exception {
		return ElementDocument.Factory.parse(
				"<xs:element xmlns:xs='http://www.w3.org/2001/XMLSchema' name='age' type='xs:int'/>");
	}

	@Test
	void castsADocumentToItsContentAndBack() throws Exception {
		ElementDocument document = elementDocument();

		assertTrue(XmlObjectCaster.canCast(TopLevelElement.class, document, false));
		TopLevelElement element = XmlObjectCaster.cast(TopLevelElement.class, document);
		assertEquals("age", element.getName());

		assertTrue(XmlObjectCaster.canCast(ElementDocument.class, element, false));
		// Going from the element back to ElementDocument gives a document wrapping an element with
		// the same name.
		ElementDocument copy = XmlObjectCaster.cast(ElementDocument.class, element);
		assertEquals("age", copy.getElement().getName());
	}

	@Test
	void castsBetweenADerivedAndABaseType() throws Exception {
		TopLevelElement topLevel = elementDocument().getElement();

		// A derived type casts to its base as it stands.
		assertTrue(XmlObjectCaster.canCast(Element.class, topLevel, false));
		Element element = XmlObjectCaster.cast(Element.class, topLevel);
		assertEquals("age", element.getName());

		Element base = Element.Factory.parse(
				"<xml-fragment xmlns:xs='http://www.w3.org/2001/XMLSchema' name='size' type='xs:int'/>");
		// A plain Element parsed from a fragment is not a TopLevelElement, so canCast refuses it
		// unless the last argument is true, and cast converts it anyway; any XmlObject target is
		// accepted.
		assertFalse(XmlObjectCaster.canCast(TopLevelElement.class, base, false));
		assertTrue(XmlObjectCaster.canCast(TopLevelElement.class, base, true));
		assertEquals("size", XmlObjectCaster.cast(TopLevelElement.class, base).getName());
		assertTrue(XmlObjectCaster.canCast(XmlObject.class, base, false));
	}

	@Test
	void unrelatedTypesCannotBeCast() throws Exception {
		ElementDocument document = elementDocument();

		// Unrelated targets are refused even with the last argument true, and cast throws a
		// RuntimeException.
		assertFalse(XmlObjectCaster.canCast(SchemaDocument.class, document, true));
		assertFalse(XmlObjectCaster.canCast(Facet.class, document.getElement(), true));
		assertThrows(RuntimeException.class, () -> XmlObjectCaster.cast(Facet.class, document.getElement()));
		assertThrows(RuntimeException.class, () -> XmlObjectCaster.cast(SchemaDocument.class, document));
	}
}
