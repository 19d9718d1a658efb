/*
 * Extends the catalog item with per-user shelf state: reading progress, dates, rating, download
 * location, subscription dates, library-book settings and a key string. isPDF, isEPUB and
 * getFileName read the inherited format code through getFormat() and compare it with the TYPE_
 * constants, so those numbers must match the codes the format is set from. Sync state is kept in
 * the version counter. setSynced(false) adds one and setSynced(true) resets it to zero, and
 * isSynched treats any value at or below zero as synced.
 */
package com.zendanor.client.android.bsa.dao.model;

public class ShelfItem extends CatalogItem{
	
	/**
	 * This int field is separate from the Integer lastReadPage declared further down. Each has its
	 * own getter and setter pair with different capitalisation, and setting one leaves the other
	 * unchanged.
	 */
	private int lastReadpage;
	private String lastReadDate;
	
	private String lastViewedDate;
	
	private int readCount;
	private int readStatus;
	private int version;
	private int userRating;
	private String downloadDate;
	
	private String entitlementUrl;
	
	/**
	 * Codes 11 to 16 are meant for bookType and sit in a range apart from the format codes 1 to 8.
	 */
	public static final int BOOK_TYPE_LIBRARY = 11;
	public static final int BOOK_TYPE_RETAIL = 12;
	public static final int BOOK_TYPE_CP = 13;
	public static final int BOOK_TYPE_DEVICE_STORAGE = 14;
	public static final int BOOK_TYPE_DROPBOX = 15;
	
	public static final int BOOK_TYPE_CP_USER = 16;
	
	/** Content type values */
	public static final int TYPE_EBOOK = 1;
	public static final int TYPE_AUDIOBOOK = 2;
	public static final int TYPE_VIDEOBOOK = 3;
	public static final int TYPE_INTERACTIVEBOOK = 4;
	public static final int TYPE_DRMPDF = 5;
	public static final int TYPE_DRMEPUB = 6;
	
	/**
	 * isPDF and getFileName treat 5 and 8 alike as PDF. isEPUB and getFileName treat 6 and 7 alike
	 * as EPUB.
	 */
	public static final int TYPE_EPUB = 7;
	public static final int TYPE_PDF = 8;
	
	private String downloadedFileLocation;
	
	private String subEndDate;

	private String subStartDate;

	/**
	 * Java serialization compares this id when reading an instance back. Changing it makes
	 * instances written under the old id fail to load.
	 */
	private static final long serialVersionUID = 2808734103986594543L;

	private String siteId;
	
	private String institutionID;
	private String uniqueKey;
	private String userId;
	private String bookStorageUri;
	
	
	/** For LibraryBooks **/
	private Integer bookType;
	private String bookTitle;
	private String accountId;
	private String fileSize;
	private String author;
	/**
	 * The boxed fields here start as null, unlike the primitive fields above, which start at 0.
	 * Unboxing one of them before it is set throws NullPointerException.
	 */
	private Integer lastReadPage;
	private Float lastReadPercent;
	private String serverUrl;
	private String libraryBookUserName;
	private Boolean libraryBookDeleteContent;
	private Boolean libraryBookDeleteUserSelection;
	
	private String encKey;
	
	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return the downloadDate
	 */
	public String getDownloadDate() {
		return downloadDate;
	}

	/**
	 * @param downloadDate the downloadDate to set
	 */
	public void setDownloadDate(String downloadDate) {
		this.downloadDate = downloadDate;
	}

	/**
	 * @return the subscriptionStartDate
	 */
	public String getSubscriptionStartDate() {
		return subscriptionStartDate;
	}

	/**
	 * @param subscriptionStartDate the subscriptionStartDate to set
	 */
	public void setSubscriptionStartDate(String subscriptionStartDate) {
		this.subscriptionStartDate = subscriptionStartDate;
	}

	/**
	 * @return the subscriptionEndDate
	 */
	public String getSubscriptionEndDate() {
		return subscriptionEndDate;
	}

	/**
	 * @param subscriptionEndDate the subscriptionEndDate to set
	 */
	public void setSubscriptionEndDate(String subscriptionEndDate) {
		this.subscriptionEndDate = subscriptionEndDate;
	}

	/**
	 * These are the backing fields for the subscription getters and setters above, and they are
	 * distinct from subStartDate and subEndDate. Java lets a field be declared after the methods
	 * that use it.
	 */
	private String subscriptionStartDate;
	private String subscriptionEndDate;
	
	/**
	 * @return the readCount
	 */
	@Override
	public int getReadCount() {
		return readCount;
	}



	/**
	 * @param readCount the readCount to set
	 */
	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}



	public int getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(int readStatus) {
		this.readStatus = readStatus;
	}

	public int getLastReadpage() {
		return lastReadpage;
	}

	public void setLastReadpage(int lastReadpage) {
		this.lastReadpage = lastReadpage;
	}

	public String getLastReadDate() {
		return lastReadDate;
	}

	public void setLastReadDate(String lastReadDate) {
		this.lastReadDate = lastReadDate;
	}

	public int getUserRating() {
		return userRating;
	}

	public void setUserRating(int userRating) {
		this.userRating = userRating;
	}

	/**
	 * For example, after two setSynced(false) calls version is 2 and this returns false. It
	 * returns true again once setSynced(true) or setVersion(0) brings the counter back to 0 or
	 * below.
	 */
	public boolean isSynched() {
		return version <= 0;
	}
	
	/**
	 * Each false call adds one to version, so the counter records how many times the item was
	 * marked unsynced since the last reset. Past Integer.MAX_VALUE the increment wraps to a
	 * negative number, which isSynched reads as synced.
	 */
	public void setSynced(boolean synched) {
		if(synched)
			version = 0;
		else
			version ++;
	}
	
	/**
	 * Sets the counter directly, and any value of 0 or less makes isSynched return true.
	 */
	public void setVersion(int version) {
		this.version = version;
	}

	@Override
	public String getDownloadedFileLocation() {
		return downloadedFileLocation;
	}

	@Override
	public void setDownloadedFileLocation(String downloadedFileLocation) {
		this.downloadedFileLocation = downloadedFileLocation;
	}

	@Override
	public boolean isPDF() {
		// Returns true only for format codes 5 and 8.
		return getFormat() == TYPE_DRMPDF || getFormat() == TYPE_PDF;
	}
	
	@Override
	public boolean isEPUB() {
		// Returns true only for format codes 6 and 7.
		return getFormat() == TYPE_DRMEPUB || getFormat() == TYPE_EPUB;
	}
	
	/**
	 * Builds the name as the id followed by an extension chosen by format. With id 42, format 7
	 * gives "42.epub" and format 5 gives "42.pdf". Any other code, such as 1, matches no case, so
	 * the default ".reader" is kept and the result is "42.reader".
	 */
	public String getFileName() {
		
		String ext = ".reader";
		
		switch (getFormat()) {
		case TYPE_PDF:
		case TYPE_DRMPDF:
			ext = ".pdf";
			break;
		case TYPE_EPUB:
		case TYPE_DRMEPUB:
			ext = ".epub";
			break;
		}
		
		return getId() + ext;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public Integer getBookType() {
		return bookType;
	}

	public void setBookType(Integer bookType) {
		this.bookType = bookType;
	}

	public String getLibraryBookUserName() {
		return libraryBookUserName;
	}

	public void setLibraryBookUserName(String libraryBookUserName) {
		this.libraryBookUserName = libraryBookUserName;
	}

	public String getBookTitle() {
		return bookTitle;
	}

	public void setBookTitle(String bookTitle) {
		this.bookTitle = bookTitle;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public Integer getLastReadPage() {
		return lastReadPage;
	}

	public void setLastReadPage(Integer lastReadPage) {
		this.lastReadPage = lastReadPage;
	}

	public Float getLastReadPercent() {
		return lastReadPercent;
	}

	public void setLastReadPercent(Float lastReadPercent) {
		this.lastReadPercent = lastReadPercent;
	}


	public String getLastViewedDate() {
		return lastViewedDate;
	}

	public void setLastViewedDate(String lastViewedDate) {
		this.lastViewedDate = lastViewedDate;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getInstitutionID() {
		return institutionID;
	}

	public void setInstitutionID(String institutionID) {
		this.institutionID = institutionID;
	}

	public String getUniqueKey() {
		return uniqueKey;
	}

	public void setUniqueKey(String uniqueKey) {
		this.uniqueKey = uniqueKey;
	}

	public String getEntitlementUrl() {
		return entitlementUrl;
	}

	public void setEntitlementUrl(String entitlementUrl) {
		this.entitlementUrl = entitlementUrl;
	}

	public String getBookStorageUri() {
		return bookStorageUri;
	}

	public void setBookStorageUri(String bookStorageUri) {
		this.bookStorageUri = bookStorageUri;
	}

	/**
	 * This returns a Boolean that may be null, so using it directly in a condition throws
	 * NullPointerException when it is unset.
	 */
	public Boolean getLibraryBookDeleteContent() {
		return libraryBookDeleteContent;
	}

	public void setLibraryBookDeleteContent(Boolean libraryBookDeleteContent) {
		this.libraryBookDeleteContent = libraryBookDeleteContent;
	}

	public Boolean getLibraryBookDeleteUserSelection() {
		return libraryBookDeleteUserSelection;
	}

	public void setLibraryBookDeleteUserSelection(
			Boolean libraryBookDeleteUserSelection) {
		this.libraryBookDeleteUserSelection = libraryBookDeleteUserSelection;
	}

	public String getEncKey() {
		return encKey;
	}

	public void setEncKey(String encKey) {
		this.encKey = encKey;
	}
	
	

}
