package org.mitre.implus;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Anything that can render itself as an element of an XML document.
 */
public interface XMLAble {
	public Element renderAsXMLElement(Document doc);
}
