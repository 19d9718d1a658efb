/*
 * Carries one catalogue book between the JSON parser, storage and screens. It holds plain fields
 * with getters and setters plus an ordered map of server extras. isPDF and isEPUB classify the
 * numeric format, and getExtraInfosSearch flattens the extras into one string. Being Serializable,
 * every field, the extras map included, travels with it in an intent extra.
 */
package com.zendanor.client.android.bsa.dao.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A catalogue book as the server sends it and the ebooks table stores it. Serializable, because
 * screens pass it as an intent extra. Formats: 7 EPUB, 8 PDF, 6 DRM EPUB, 5 DRM PDF.
 */
public class CatalogItem implements Serializable {

	/**
	 * A fixed value keeps serialized items readable while compatible fields change; changing it
	 * makes items serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String shortTitle;
	private String description;
	private String androidMarketId;
	private String categories;
	private int rating;
	private String publishedDate;
	private String thumbImageDownloadURL;
	private String thumbImageURI;
	private String mediumImageDownloadURL;
	private String mediumImageURI;
	private String productURL;
	/**
	 * Stays 0 until set; parserMyBookshelf sets 7 when the reply gives no status.
	 */
	private int downloadStatus;
	private int downloadPercentage;
	/**
	 * readBook leaves 0 when the reply has no format, which neither isPDF nor isEPUB accepts.
	 */
	private int format;
	private String downloadUrl;
	private String buttonStatus;
	private String downloadedFileLocation;
	/**
	 * Created with the object so getExtraInfos never returns null; entries keep the order they
	 * were added in.
	 */
	private Map<String, String> extraInfos = new LinkedHashMap<String, String>();

	public String getId() {
		return id;
	}

	/**
	 * readBook fails the whole reply when a book lacks its id, so parsed items always carry one.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShortTitle() {
		return shortTitle;
	}

	public void setShortTitle(String shortTitle) {
		this.shortTitle = shortTitle;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAndroidMarketId() {
		return androidMarketId;
	}

	public void setAndroidMarketId(String androidMarketId) {
		this.androidMarketId = androidMarketId;
	}

	/**
	 * The category ids as JSON text, e.g. ["3","7"]; the filters match '%"3"%'.
	 */
	public String getCategories() {
		return categories;
	}

	public void setCategories(String categories) {
		// Null when the server reply had no categories array.
		this.categories = categories;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	/**
	 * yyyy-MM-dd
	 */
	public String getPublishedDate() {
		return publishedDate;
	}

	public void setPublishedDate(String publishedDate) {
		this.publishedDate = publishedDate;
	}

	public String getThumbImageDownloadURL() {
		return thumbImageDownloadURL;
	}

	public void setThumbImageDownloadURL(String thumbImageDownloadURL) {
		this.thumbImageDownloadURL = thumbImageDownloadURL;
	}

	public String getThumbImageURI() {
		return thumbImageURI;
	}

	public void setThumbImageURI(String thumbImageURI) {
		this.thumbImageURI = thumbImageURI;
	}

	public String getMediumImageDownloadURL() {
		return mediumImageDownloadURL;
	}

	public void setMediumImageDownloadURL(String mediumImageDownloadURL) {
		this.mediumImageDownloadURL = mediumImageDownloadURL;
	}

	public String getMediumImageURI() {
		return mediumImageURI;
	}

	public void setMediumImageURI(String mediumImageURI) {
		this.mediumImageURI = mediumImageURI;
	}

	public String getProductURL() {
		return productURL;
	}

	public void setProductURL(String productURL) {
		this.productURL = productURL;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public int getDownloadPercentage() {
		return downloadPercentage;
	}

	public void setDownloadPercentage(int downloadPercentage) {
		this.downloadPercentage = downloadPercentage;
	}

	public int getFormat() {
		return format;
	}

	public void setFormat(int format) {
		this.format = format;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	/**
	 * The label the catalogue shows on the book's button.
	 */
	public String getbuttonStatus() {
		return buttonStatus;
	}

	public void setbuttonStatus(String buttonStatus) {
		this.buttonStatus = buttonStatus;
	}

	public String getDownloadedFileLocation() {
		return downloadedFileLocation;
	}

	public void setDownloadedFileLocation(String downloadedFileLocation) {
		this.downloadedFileLocation = downloadedFileLocation;
	}

	/**
	 * A catalogue book has not been read.
	 */
	public int getReadCount() {
		return 0;
	}

	public boolean isPDF() {
		return format == 5 || format == 8;
	}

	public boolean isEPUB() {
		return format == 6 || format == 7;
	}

	/**
	 * The extras in the order they were added; never null.
	 */
	public Map<String, String> getExtraInfos() {
		return extraInfos;
	}

	public void addAdditionalInfo(String key, String value) {
		// A repeated key replaces its value but keeps the key's first position in the order.
		extraInfos.put(key, value);
	}

	/**
	 * The extras as one text (key=value pairs), stored in the extras column so searches find the
	 * values, e.g. the author.
	 */
	public String getExtraInfosSearch() {
		// The map's own toString gives e.g. {author=Someone, pages=120}, and an empty map gives
		// {}.
		return extraInfos.toString();
	}
}
