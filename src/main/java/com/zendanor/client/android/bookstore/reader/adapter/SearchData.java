/*
 * Holds one search-result row: a chapter's id, display name, spine reference and hit count. It is
 * filled through setters and read by SearchAdapter for its rows.
 */
package com.zendanor.client.android.bookstore.reader.adapter;

import com.zendanor.epub.vo.Itemref;

/**
 * One row of the book search: a chapter with hits and their count.
 */
public class SearchData {

	private String chapterId;
	private String chapterName;
	private Itemref ref;
	/**
	 * This is the number of hits in the chapter, which SearchAdapter shows as text.
	 */
	private int count;

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public Itemref getRef() {
		return ref;
	}

	public void setRef(Itemref ref) {
		this.ref = ref;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
