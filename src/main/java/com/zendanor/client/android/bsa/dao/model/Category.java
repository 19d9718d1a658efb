/*
 * Holds one catalogue category as a plain bean: its id, display name, depth level and the id of
 * its parent category, all set and read through accessors with no checks.
 */
package com.zendanor.client.android.bsa.dao.model;

/**
 * A catalogue category; top-level categories have the parent id "0".
 */
public class Category {

	private String id;
	private String name;
	/**
	 * Set separately from parentCategoryId; nothing here checks that the two agree.
	 */
	private int level;
	private String parentCategoryId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getParentCategoryId() {
		return parentCategoryId;
	}

	public void setParentCategoryId(String parentCategoryId) {
		this.parentCategoryId = parentCategoryId;
	}
}
