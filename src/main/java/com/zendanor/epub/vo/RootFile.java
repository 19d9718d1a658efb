package com.zendanor.epub.vo;

import java.io.Serializable;

/**
 * One rootfile of container.xml: the package (OPF) file path relative to the book root.
 */
public class RootFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fullPath;
	private String mediaType;

	public RootFile(String fullPath, String mediaType) {
		this.fullPath = fullPath;
		this.mediaType = mediaType;
	}

	public String getFullPath() {
		return fullPath;
	}

	/**
	 * The folder part of the full path ("OEBPS" for "OEBPS/content.opf"); "" when the package file
	 * sits at the book root.
	 */
	public String getRootFolderPath() {
		int slash = fullPath == null ? -1 : fullPath.lastIndexOf('/');
		return slash < 0 ? "" : fullPath.substring(0, slash);
	}
}
