package com.zendanor.epub.vo;

import java.io.Serializable;

/**
 * A metadata value (title, language, subject...) with its id, xml:lang and dir attributes.
 */
public class GenericAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String lang;
	private String dir;
	private String content;

	public GenericAttributes(String id, String lang, String dir, String content) {
		this.id = id;
		this.lang = lang;
		this.dir = dir;
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
