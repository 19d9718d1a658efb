package com.zendanor.epub.vo;

import java.io.Serializable;

/**
 * A link element of the package metadata; not parsed, only held as a type.
 */
public class Link implements Serializable {

	private static final long serialVersionUID = 1L;
}
