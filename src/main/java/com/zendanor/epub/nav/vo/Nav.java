package com.zendanor.epub.nav.vo;

import java.io.Serializable;

/**
 * EPUB 3 navigation document; not parsed, only held as a type by EPub.
 */
public class Nav implements Serializable {

	private static final long serialVersionUID = 1L;
}
