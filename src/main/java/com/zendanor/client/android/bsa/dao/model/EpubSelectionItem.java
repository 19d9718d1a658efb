/*
 * Carries one stored reader selection between the database layer and the reading views as a
 * mutable bean. Its fields fall into three groups: where the selection sits in the book (range,
 * OPF id, spine index, page and page tag), what it shows (text, colour, notes, media path, title),
 * and bookkeeping for syncing with the server (status, updated flag, server id). Accessors only
 * copy values in and out, and no field is checked or derived from another.
 */
package com.zendanor.client.android.bsa.dao.model;

/**
 * A bookmark, highlight, note or last read page of an EPUB (a row of epubSelections).
 */
public class EpubSelectionItem {

	/**
	 * Boxed, so an unsaved row can hold no id at all instead of 0.
	 */
	private Integer selectionId;
	private String bookId;
	private String selectionRange;
	private String selectionDisplayText;
	private String selectionColor;
	private String selectionNotes;
	private String selectionMediaPath;
	private String selectionDisplayTitle;
	private String selectionCreationDate;
	/**
	 * Boxed, so it is null until a type is set; unboxing that null into an int would throw a
	 * NullPointerException.
	 */
	private Integer selectionType;
	private int selectionTagId;
	private String opfId;
	private int spineIndex;
	/**
	 * A float, kept apart from pageDisplayNo, which is a String, so the numeric position and the
	 * shown label can differ.
	 */
	private float page;
	private String pageTag;
	/**
	 * Java's default of 0 is the deleted value described at getStatus, so a new item must have its
	 * status set to 1 to be stored as live.
	 */
	private int status;
	/**
	 * Defaults to false, which getUpdated describes as a local change still to push.
	 */
	private boolean updated;
	private String pageDisplayNo;
	/**
	 * Java's default of 0 already means not yet on the server, so a new item needs no explicit
	 * set.
	 */
	private int serverId;
	private boolean selected;

	/**
	 * Null for a new row, so the database assigns the id.
	 */
	public Integer getSelectionId() {
		return selectionId;
	}

	public void setSelectionId(Integer selectionId) {
		this.selectionId = selectionId;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getSelectionRange() {
		return selectionRange;
	}

	public void setSelectionRange(String selectionRange) {
		this.selectionRange = selectionRange;
	}

	public String getSelectionDisplayText() {
		return selectionDisplayText;
	}

	public void setSelectionDisplayText(String selectionDisplayText) {
		this.selectionDisplayText = selectionDisplayText;
	}

	public String getSelectionColor() {
		return selectionColor;
	}

	public void setSelectionColor(String selectionColor) {
		this.selectionColor = selectionColor;
	}

	public String getSelectionNotes() {
		return selectionNotes;
	}

	public void setSelectionNotes(String selectionNotes) {
		this.selectionNotes = selectionNotes;
	}

	public String getSelectionMediaPath() {
		return selectionMediaPath;
	}

	public void setSelectionMediaPath(String selectionMediaPath) {
		this.selectionMediaPath = selectionMediaPath;
	}

	public String getSelectionDisplayTitle() {
		return selectionDisplayTitle;
	}

	public void setSelectionDisplayTitle(String selectionDisplayTitle) {
		this.selectionDisplayTitle = selectionDisplayTitle;
	}

	public String getSelectionCreationDate() {
		return selectionCreationDate;
	}

	public void setSelectionCreationDate(String selectionCreationDate) {
		this.selectionCreationDate = selectionCreationDate;
	}

	/**
	 * 1 highlight, 2 note, 3 bookmark, 4 last read page.
	 */
	public Integer getSelectionType() {
		return selectionType;
	}

	public void setSelectionType(Integer selectionType) {
		this.selectionType = selectionType;
	}

	public int getSelectionTagId() {
		return selectionTagId;
	}

	public void setSelectionTagId(int selectionTagId) {
		this.selectionTagId = selectionTagId;
	}

	public String getOpfId() {
		return opfId;
	}

	public void setOpfId(String opfId) {
		this.opfId = opfId;
	}

	public int getSpineIndex() {
		return spineIndex;
	}

	public void setSpineIndex(int spineIndex) {
		this.spineIndex = spineIndex;
	}

	public float getPage() {
		return page;
	}

	public void setPage(float page) {
		this.page = page;
	}

	public String getPageTag() {
		return pageTag;
	}

	public void setPageTag(String pageTag) {
		this.pageTag = pageTag;
	}

	/**
	 * 1 live, 0 deleted on the device and not yet deleted on the server.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * True when in step with the server, false for a local change to push.
	 */
	public boolean getUpdated() {
		return updated;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}

	public String getPageDisplayNo() {
		return pageDisplayNo;
	}

	public void setPageDisplayNo(String pageDisplayNo) {
		this.pageDisplayNo = pageDisplayNo;
	}

	/**
	 * 0 until the server has the selection.
	 */
	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	/**
	 * Marked in a list for deletion; not stored.
	 */
	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
