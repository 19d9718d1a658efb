/*
 * A SAX handler that builds an Ncx tree as a parser walks an NCX file; getNcx is read after
 * parsing. A stack of open navPoints decides where each new point goes: with an empty stack it is
 * top-level in the NavMap, otherwise it becomes a child of the point on top. Text inside a text
 * element is gathered across characters calls and stored as the label when its end tag arrives.
 */
package com.zendanor.epub.parser.saxhandler;

import com.zendanor.epub.nav.vo.NavMap;
import com.zendanor.epub.nav.vo.NavPoint;
import com.zendanor.epub.nav.vo.Ncx;

import java.util.ArrayDeque;
import java.util.Deque;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the NCX navMap: nested navPoints with their label text and content src. The NavMap is
 * always present, empty when the file has none.
 */
public class NCXHandler extends DefaultHandler {

	private Ncx ncx = new Ncx();
	private Deque<NavPoint> openPoints = new ArrayDeque<NavPoint>();
	private StringBuilder text;
	/**
	 * navPoint elements outside navMap are not added.
	 */
	private boolean inNavMap;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("navMap".equals(qName)) {
			inNavMap = true;
		} else if (inNavMap && "navPoint".equals(qName)) {
			NavPoint point = new NavPoint(attributes.getValue("id"),
					attributes.getValue("playOrder"));
			if (openPoints.isEmpty())
				ncx.getNavMap().getNavPoint().add(point);
			else
				openPoints.peek().getChildren().add(point);
			openPoints.push(point);
		} else if (!openPoints.isEmpty() && "text".equals(qName)) {
			// Starting a buffer here means only text inside text elements is collected; characters
			// drops all other text while the buffer is null.
			text = new StringBuilder();
		} else if (!openPoints.isEmpty() && "content".equals(qName)) {
			openPoints.peek().setSrc(attributes.getValue("src"));
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (text != null)
			text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("navMap".equals(qName)) {
			inNavMap = false;
		} else if ("navPoint".equals(qName) && !openPoints.isEmpty()) {
			openPoints.pop();
		} else if ("text".equals(qName) && text != null) {
			// only the first label of a navPoint is kept
			if (openPoints.peek().getLabel() == null)
				openPoints.peek().setLabel(text.toString().trim());
			text = null;
		}
	}

	public Ncx getNcx() {
		return ncx;
	}
}
