/*
 * Represents one manifest entry of the package document as a mutable bean holding id, href, media
 * type, fallback, properties and media overlay. Identity rests on the id alone: equals and
 * hashCode compare only id, so two entries with the same id but different hrefs count as equal in
 * sets and lists.
 */
package com.zendanor.epub.vo;

import com.zendanor.android.commons.log.Logger;

import java.io.Serializable;

public class Item implements Serializable {

	private String id;
	private String href;
	private String mediaType;
	private String fallback;
	private String properties;
	private String mediaOverlay;

	public String getId() {
		return id;
	}

	public String getHref() {
		return href;
	}

	public String getMediaType() {
		return mediaType;
	}

	public String getFallback() {
		return fallback;
	}

	public String getProperties() {
		return properties;
	}

	public String getMediaOverlay() {
		return mediaOverlay;
	}

	public void setId(String id) {

		this.id = id;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public void setFallback(String fallback) {
		this.fallback = fallback;
	}

	public void setProperties(String properties) {
		this.properties = properties;
	}
	
	public void setMediaOverlay(String mediaOverlay) {
		this.mediaOverlay = mediaOverlay;
	}

	/**
	 * Resolves a spine entry to a file: returns this item's href when its id matches the itemref's
	 * idref, else null; id must be set before the call.
	 */
	public String ifIdRefValidReturnHrefElseNull(Itemref itemref) {

		if (id.equals(itemref.getIdref())) {

			Logger.debug(getClass(), "Href returned is" + href);
			return href;

		} else
			return null;

	}

	/**
	 * Hashes id only, matching equals, so id must be set before the item goes into a hash-based
	 * collection.
	 */
	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public boolean equals(Object object) {
		boolean contains = false;
		if (object instanceof Item) {
			Item other = (Item) object;
			contains = (id != null ? id.equals(other.id) : other.id == null);
		} else {
			// Objects that are not Items fall back to Object's identity comparison.
			contains = super.equals(object);
		}

		return contains;
	}

	
}
