/*
 * A SAX handler. For each rootfile element, it adds a RootFile holding that element's full-path
 * and media-type attributes to the root files of the EPub given at construction; the book's list
 * is changed in place and never cleared first.
 */
package com.zendanor.epub.parser.saxhandler;

import com.zendanor.epub.vo.EPub;
import com.zendanor.epub.vo.RootFile;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads META-INF/container.xml and adds each rootfile to the book's root files.
 */
public class ContainerHandler extends DefaultHandler {

	private EPub epub;

	public ContainerHandler(EPub epub) {
		this.epub = epub;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("rootfile".equals(qName)) {
			epub.getRootFiles().add(new RootFile(attributes.getValue("full-path"),
					attributes.getValue("media-type")));
		}
	}
}
