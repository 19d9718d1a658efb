/*
 * Holds one guide entry's href, type and title. Each is set through its own setter, and no getter
 * is declared.
 */
package com.zendanor.epub.vo;

import java.io.Serializable;

/**
 * A reference of the package guide.
 */
public class GuideReference implements Serializable {

	private static final long serialVersionUID = 1L;

	private String href;
	private String type;
	private String title;

	public void setHref(String href) {
		this.href = href;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
