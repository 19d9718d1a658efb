/*
 * Holds the package manifest: every item in items, plus a separate bookcontents list that callers
 * fill with the reading content. The four lookup methods each scan items in order and return the
 * href of the first match, or null when the list is missing, empty or has no match. Two of them
 * match on media type and two on a fixed id.
 */
package com.zendanor.epub.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Manifest implements Serializable {

	private static final long serialVersionUID = -8603755998745625078L;
	private String id;
	private List<Item> items;
	
	/**
	 * Filled by callers through getBookcontentsItems; EPub hands this list out as the book
	 * content.
	 */
	private List<Item> bookcontents; 

	public String getId() {
		return id;
	}

	public List<Item> getItems() {
		if(items == null)
			items = new ArrayList<Item>();
		return items;
	}
	
	public List<Item> getBookcontentsItems() {
		if(bookcontents == null)
			bookcontents = new ArrayList<Item>();
		return bookcontents;
	}
	public void setId(String id) {
		this.id = id;
	}

	
	/**
	 * Media type is matched ignoring case, so "Application/X-DTBNCX+XML" also matches.
	 */
	public String getNCXFilename(){
		if (items == null || items.isEmpty())
			return null;
		
		for (Item item : items) {
			if (item.getMediaType().equalsIgnoreCase("application/x-dtbncx+xml")) {
				return item.getHref();
			}
		}
		return null;
	}

	public String getAdvanceTocNCXFileName() {
		if (items == null || items.isEmpty())
			return null;
		for (Item item : items) {
			if ("application/x-ipcncx+xml".equalsIgnoreCase(item.getMediaType())) {
				return item.getHref();
			}
		}
		return null;
	}

	public String getNAVFilename() {
		if (items == null || items.isEmpty())
			return null;
		
		for (Item item : items) {
			// The id is matched exactly, including case, so "TOC" does not match.
			if ("toc".equals(item.getId())) {
				return item.getHref();
			}
		}
		return null;
	}

	public String getAdvanceTocFileName() {
		if (items == null || items.isEmpty())
			return null;
		
		for (Item item : items) {
			if ("advancetoc".equals(item.getId())) {
				return item.getHref();
			}
		}
		return null;
	}

	
}
