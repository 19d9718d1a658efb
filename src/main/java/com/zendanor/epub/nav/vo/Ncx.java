package com.zendanor.epub.nav.vo;

import java.io.Serializable;

/**
 * Parsed NCX file: its navigation map.
 */
public class Ncx implements Serializable {

	private static final long serialVersionUID = 1L;

	private NavMap navMap = new NavMap();

	public NavMap getNavMap() {
		return navMap;
	}
}
