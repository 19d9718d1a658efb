/*
 * Holds an identifier's element id and text value, both fixed at construction, with no getters.
 */
package com.zendanor.epub.vo;

import java.io.Serializable;

/**
 * A dc:identifier of the package metadata.
 */
public class Identifier implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String value;

	public Identifier(String id, String value) {
		this.id = id;
		this.value = value;
	}
}
