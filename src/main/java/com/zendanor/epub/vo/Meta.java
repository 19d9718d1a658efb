package com.zendanor.epub.vo;

import java.io.Serializable;

/**
 * An EPUB 3 meta element of the package metadata: its property and text.
 */
public class Meta implements Serializable {

	private static final long serialVersionUID = 1L;

	private String property;
	private String value;

	public void setProperty(String property) {
		this.property = property;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
