/*
 * A single shared parser builds a DOM from a file or a string with external entities switched off,
 * then flattens its leaf elements into a map from tag to text. ParseXmlFile or ParseXmlString must
 * run before ParseXmlNodes, since they set doc and nodes_List (the root's child nodes) that it
 * walks. A failed parse is only printed and leaves the earlier doc and node list in place.
 */
package com.zendanor.ioffline.sdk.eservice.xmlparser;

import com.zendanor.android.commons.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLParser {

	private static XMLParser parseXML = null;

	private Document doc = null;

	private Map<String, String> node_Value = new HashMap<String, String>();

	private NodeList nodes_List = null;

	private XMLParser() {

	}

	/**
	 * Every caller gets this one instance, so its doc and nodes_List hold whatever the last parse
	 * produced.
	 */
	public static synchronized XMLParser newInstance() {

		if (parseXML == null) {

			parseXML = new XMLParser();
		}

		return parseXML;
	}

	// Turns off external entities and external DTD loading where the parser supports it
	private static void disableExternalEntities(DocumentBuilderFactory dbFactory) {
		// The three calls share one try, so once one feature is rejected, the features after it
		// are not set.
		try {
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// the parser does not support these features
		}
	}

	public void ParseXmlFile(String xml_filePath) {

		try {

			File xml_File = new File(xml_filePath);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			disableExternalEntities(dbFactory);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			doc = dBuilder.parse(xml_File);

			// normalize merges adjacent text nodes, so each run of text counts as one child in
			// read_Nodes.
			doc.getDocumentElement().normalize();
			nodes_List = doc.getDocumentElement().getChildNodes();

		} catch (Exception e) {
			System.out.println("parse xml file " + e);
		}

	}

	public void ParseXmlString(String m_XMLString) {

		try {
			
			Logger.debug(getClass(), "Parse XML String");
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			disableExternalEntities(dbFactory);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(m_XMLString));
			doc = dBuilder.parse(is);
			doc.getDocumentElement().normalize();
			nodes_List = doc.getDocumentElement().getChildNodes();
			
			Logger.debug(getClass(), "Parse XML String size of the nodes are "+nodes_List.getLength());

		} catch (Exception e) {
			System.out.println("String parser error  " + e);
		}

	}

	/**
	 * Unlike ParseXmlString, this returns the Document, or null on failure, and does not update
	 * nodes_List. A later ParseXmlNodes therefore walks the old node list while looking up text in
	 * this new doc.
	 */
	public Document parseXmlString(String m_XmlString) {

		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			disableExternalEntities(dbFactory);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(m_XmlString));
			doc = dBuilder.parse(is);

			doc.getDocumentElement().normalize();

			return doc;
		} catch (ParserConfigurationException ParserException) {
			System.out.println(" parser exception " + ParserException);
		} catch (IOException IoException) {
			System.out.println(" IO exception " + IoException);
		} catch (SAXException SaxException) {
			System.out.println(" SAX exception " + SaxException);
		}

		return null;
	}

	// Collects the text of leaf elements, descending into elements with several children
	private Map<String, String> read_Nodes(Map<String, String> m_nodeValue,
			NodeList nodes, Document doc) {
		for (int temp = 0; temp < nodes.getLength(); temp++) {

			Node n_node_name = nodes.item(temp);

			if (n_node_name.getNodeType() == Node.ELEMENT_NODE) {

				NodeList element_chilenode = n_node_name.getChildNodes();

				// An element with more than one child node is descended into; zero or one child
				// makes it a leaf. An element a holding only text x stores x under a. If a holds
				// just one element b with text x, x is also stored under a. If whitespace
				// surrounds b, a has three children and x is stored under b.
				if (element_chilenode.getLength() > 1) {

					read_Nodes(m_nodeValue, element_chilenode, doc);

				} else {

					// The text comes from the first element in the whole document with this tag
					// name, so repeated tags all map to that first text; empty text is stored as
					// the string "null".
					m_nodeValue.put(
							n_node_name.getNodeName(),
							doc.getElementsByTagName(n_node_name.getNodeName())
									.item(0).getTextContent().equals("") ? "null"
									: doc.getElementsByTagName(
											n_node_name.getNodeName()).item(0)
											.getTextContent());

					Logger.debug(getClass(),
							doc.getElementsByTagName(n_node_name.getNodeName())
							.item(0).getTextContent());
				}

			}
		}

		return m_nodeValue;
	}

	public Map<String, String> ParseXmlNodes() {
		// nodes_List stays null until a parse has succeeded once, so calling this earlier throws a
		// NullPointerException.
		Logger.debug(getClass(), "ParseXmlNodes:: " + nodes_List.getLength());
		return read_Nodes(new HashMap<String, String>(), nodes_List, doc);
	}

	public String ReadNodeValue(String m_node_Name) {

		return node_Value.get(m_node_Name);
	}

	public Map<String, String> getNodeValues() {

		return node_Value;
	}

}
