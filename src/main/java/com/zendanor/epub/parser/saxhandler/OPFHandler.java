/*
 * Builds an OPFDocument from an OPF package file as a SAX handler. startElement stores the
 * element's attributes in attributeTable; at top level it also marks a section (metadata,
 * manifest, spine, guide, bindings) in childTagId. endElement passes each closing tag to that
 * section's parser, which reads attributeTable and the gathered text in value. When a section
 * closes, its result is attached to the document, childTagId goes back to 0 and the table is
 * cleared. The package element must start first, because every section writes into the oPFDocument
 * created there.
 */
package com.zendanor.epub.parser.saxhandler;

import com.zendanor.android.commons.StringUtil;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.epub.vo.GenericAttributes;
import com.zendanor.epub.vo.GuideReference;
import com.zendanor.epub.vo.Identifier;
import com.zendanor.epub.vo.Item;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.epub.vo.Manifest;
import com.zendanor.epub.vo.Meta;
import com.zendanor.epub.vo.Metadata;
import com.zendanor.epub.vo.OPFDocument;
import com.zendanor.epub.vo.Spine;

import java.util.Hashtable;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One instance parses one document; its fields carry state between callbacks.
 */
public class OPFHandler extends DefaultHandler {

	private OPFDocument oPFDocument;

	private Metadata metadata;

	private Manifest manifest;

	private Spine spine;

	private static final int TAG_METADATA = 1;

	private static final int TAG_MANIFEST = 2;

	private static final int TAG_SPINE = 3;

	private static final int TAG_GUIDE = 4;

	private static final int TAG_BINDINGS = 5;

	private String value;

	/**
	 * 0 means outside any section. While it is set, start tags with section names are not checked
	 * again, so sections do not nest.
	 */
	private int childTagId;

	/**
	 * Cleared only at end tags, so an end tag can still see attributes of an ancestor that started
	 * after the last clear, unless a child attribute with the same name overwrote them.
	 */
	private Hashtable<String, String> attributeTable = new Hashtable<String, String>();

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Text is gathered per element, starting fresh at each start tag.
		value = null;
		int length = attributes.getLength();

		/* Get the attributes */

		for (int i = 0; i < length; i++) {
			if (Logger.isDebugLevel())
				Logger.debug(getClass(), "Attributes :-" + attributes.getQName(i)
						+ " " + attributes.getValue(i));
			// A repeated name replaces the earlier value.
			attributeTable.put(attributes.getQName(i), attributes.getValue(i));
		}

		if (childTagId <= 0) {
			if (StringUtil.equals("package", qName)) {
				oPFDocument = new OPFDocument();
				oPFDocument.setUniqueIdentifier(attributeTable
						.get("unique-identifier"));
				oPFDocument.setVersion(attributeTable.get("version"));
			} else if (StringUtil.equals("metadata", qName)) {
				childTagId = TAG_METADATA;
				metadata = new Metadata();
			} else if (StringUtil.equals("manifest", qName)) {
				childTagId = TAG_MANIFEST;
				manifest = new Manifest();
				manifest.setId(attributeTable.get("id"));
			} else if (StringUtil.equals("spine", qName)) {
				childTagId = TAG_SPINE;
				spine = new Spine();
			} else if (StringUtil.equals("guide", qName)) {
				childTagId = TAG_GUIDE;
				metadata = new Metadata();
			}  else if (StringUtil.equals("bindings", qName)) {
				// Bindings has no case in the endElement switch, so its children are only skipped
				// until it closes.
				childTagId = TAG_BINDINGS;
			} 
		}
		super.startElement(uri, localName, qName, attributes);

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text may come in several chunks; they are joined until the next start tag resets value.
		value = value == null ? new String(ch, start, length) : value + new String(ch, start, length);
		super.characters(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The section's own end tag also comes through here before childTagId is reset below; each
		// parser ignores names it does not handle.
		switch (childTagId) {
		case TAG_METADATA: {
			/* Parsing for Metadata Tag */
			parseMetaTag(qName, value);
			break;
		}
		case TAG_MANIFEST: {
			parseManifestTag(qName, value);
			break;
		}
		case TAG_SPINE: {
			parseSpineTag(qName, value);
			break;
		}
		case TAG_GUIDE: {
			parseGuideTag(qName, value);
			break;
		}
		}

		if (StringUtil.equals("metadata", qName)) {
			System.out.println("Parsed Meta tag  ");
			// Relies on package having started earlier, because oPFDocument is created only there.
			oPFDocument.setMetadata(metadata);
			childTagId = 0;
		} else if (StringUtil.equals("manifest", qName)) {
			System.out.println("Parsed Manifest  ");
			oPFDocument.setManifest(manifest);
			childTagId = 0;
		} else if (StringUtil.equals("spine", qName)) {
			System.out.println("Parsed spine  ");
			oPFDocument.setSpine(spine);
			childTagId = 0;
		} else if (StringUtil.equals("guide", qName)) {
			System.out.println("Parsed guide  ");
			childTagId = 0;
		}	 else if (StringUtil.equals("bindings", qName)) {
			System.out.println("Parsed bindings  ");
			childTagId = 0;
		} 
		// Runs after the section parsers, so they still see this element's attributes.
		attributeTable.clear();
		super.endElement(uri, localName, qName);

	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	/**
	 * Adds one reference for each closing reference tag met inside guide.
	 */
	private void parseGuideTag(String qName, String value) {
		// Called for every end tag inside guide, including guide's own.
		if (!qName.equals("reference"))
			return;
		GuideReference reference = new GuideReference();
		reference.setHref(attributeTable.get("href"));
		reference.setType(attributeTable.get("type"));
		reference.setTitle(attributeTable.get("title"));
		oPFDocument.getGuide().add(reference);
	}

	private void parseSpineTag(String qName, String value) {

		if (qName.equals("itemref")) 
		{
			Itemref itemref = new Itemref();
			itemref.setIdref(attributeTable.get("idref"));
			itemref.setLinear(attributeTable.get("linear"));
			itemref.setId(attributeTable.get("id"));
			itemref.setProperties(attributeTable.get("properties"));
			List<Itemref> itemrefs = spine.getItemrefs();
			// First set to the position in the full spine, then replaced by the linear or
			// non-linear list position. For example, with a (no linear), b ("no") and c ("yes"),
			// the indices become a 0, b 0 and c 1.
			itemref.setIndex(itemrefs.size());
			itemrefs.add(itemref);
			
			createLinearSpineList(spine, itemref);
			createNonLinearSpineList(spine, itemref);
		}

	}
	
	private void createLinearSpineList(Spine spine, Itemref itemref) 
	{
		// A missing linear attribute counts as linear. The test is case-sensitive, so a value such
		// as "YES" fits neither list and keeps its full-spine index.
		if (itemref.getLinear() == null
				|| itemref.getLinear().equals("yes")) 
		{
			List<Itemref> linearItems = spine.getLinearItemRefs();
			Logger.debug(getClass(), "adding to linear spine"
					+ itemref.getLinear() + itemref.getIdref());
			itemref.setIndex(linearItems.size());
			linearItems.add(itemref);
		}
	}
	
	private void createNonLinearSpineList(Spine spine, Itemref itemref) {
		
		if (itemref.getLinear() != null
				&& itemref.getLinear().equals("no")) 
		{
			List<Itemref> nonLinearItems = spine.getNonLinearItemRefs();			
			itemref.setIndex(nonLinearItems.size());
			nonLinearItems.add(itemref);
		}
	}
		

	private void parseManifestTag(String qName, String value) {
		// only item elements: the manifest's own end tag comes here too
		if (!qName.equals("item"))
			return;
		Item item = new Item();
		item.setId(attributeTable.get("id"));
		item.setHref(attributeTable.get("href"));
		item.setMediaOverlay(attributeTable.get("media-overlay"));
		item.setMediaType(attributeTable.get("media-type"));
		item.setFallback(attributeTable.get("fallback"));
		item.setProperties(attributeTable.get("properties"));
		manifest.getItems().add(item);
		
		// Only XHTML items, matched without regard to case, also go into the book contents list;
		// all other media types stay only in items.
		if(item.getMediaType() != null && item.getMediaType().equalsIgnoreCase("application/xhtml+xml"))
		{
			manifest.getBookcontentsItems().add(item);
		}


	}

	/**
	 * Called for every end tag inside metadata. value is null for an element with no text.
	 */
	private void parseMetaTag(String qName, String value) {

		if (StringUtil.equals("dc:identifier", qName)) {
			metadata.getIdentifiers().add(
					new Identifier(attributeTable.get("id"), value));
			// Each Dublin Core element is added to its list and also recorded under a fixed label.
			// For repeated elements, every one is added to the list.
			metadata.setAdditionalInfo("Identifier", value);
		}

		if (StringUtil.equals("dc:title", qName)) {
			String id = attributeTable.get("id");
			String lang  = attributeTable.get("xml:lang");
			String dir = attributeTable.get("dir");
			metadata.getTitles().add(new GenericAttributes(id, lang, dir,value));
			metadata.setAdditionalInfo("Title", value);
		}

		if (StringUtil.equals("dc:language", qName)) {
			String id = attributeTable.get("id");
			String lang  = attributeTable.get("xml:lang");
			String dir = attributeTable.get("dir");
			metadata.getLanguage().add(new GenericAttributes(id, lang, dir,value));
			metadata.setAdditionalInfo("Language", value);
		}

		if (StringUtil.equals("dc:date", qName)) {
			metadata.setDate(value);
			metadata.setAdditionalInfo("Date", value);
		}

		if (StringUtil.equals("dc:source", qName)) {
			metadata.setSource(value);
			metadata.setAdditionalInfo("Source", value);
		}
		if (StringUtil.equals("dc:subject", qName)) {
			String id = attributeTable.get("id");
			String lang  = attributeTable.get("xml:lang");
			String dir = attributeTable.get("dir");
			metadata.getSubjects().add(new GenericAttributes(id, lang, dir,value));
			metadata.setAdditionalInfo("Subject", value);
		}
		if (StringUtil.equals("dc:rights", qName)) {
			String id = attributeTable.get("id");
			String lang  = attributeTable.get("xml:lang");
			String dir = attributeTable.get("dir");
			metadata.getRights().add(new GenericAttributes(id, lang, dir,value));
			metadata.setAdditionalInfo("Rights", value);
		}
		if (StringUtil.equals("dc:publisher", qName)) {
			String id = attributeTable.get("id");
			String lang  = attributeTable.get("xml:lang");
			String dir = attributeTable.get("dir");
			metadata.getPublishers().add(new GenericAttributes(id, lang, dir,value));
			metadata.setAdditionalInfo("Publisher", value);
		}
		if (StringUtil.equals("dc:description", qName)) {
			String id = attributeTable.get("id");
			String lang  = attributeTable.get("xml:lang");
			String dir = attributeTable.get("dir");
			metadata.getDescriptions().add(new GenericAttributes(id, lang, dir,value));
			metadata.setAdditionalInfo("Description", value);
		}
		// The version test is a substring check, so "3.2" takes this version-2 branch. Only the
		// meta named cover sets coverId, from its content attribute.
		if (StringUtil.equals("meta", qName) && oPFDocument.getVersion().contains("2")) {
			if (StringUtil.equals("cover", attributeTable.get("name")))
				metadata.setCoverId(attributeTable.get("content"));
		}
		else if (StringUtil.equals("meta", qName) && oPFDocument.getVersion().contains("3")) {
			Meta meta = new Meta();
			meta.setProperty(attributeTable.get("property"));
			meta.setValue(value);
			metadata.getMetas().add(meta);
		}

	}

	/**
	 * Null until a package element has been parsed.
	 */
	public OPFDocument getContent() {
		return oPFDocument;
	}

}
