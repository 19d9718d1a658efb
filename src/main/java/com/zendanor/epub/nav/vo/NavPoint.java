/*
 * Holds one table-of-contents entry as a tree node. Its id and play order are fixed at
 * construction, its label and target src are set later, and its list of children is changed
 * directly by callers.
 */
package com.zendanor.epub.nav.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One NCX navPoint: id, playOrder, label text, content src and nested points.
 */
public class NavPoint implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String playOrder;
	private String label;
	private String src;
	/**
	 * Never null; getChildren returns this same list, so callers edit the tree in place.
	 */
	private List<NavPoint> children = new ArrayList<NavPoint>();

	public NavPoint(String id, String playOrder) {
		this.id = id;
		this.playOrder = playOrder;
	}

	public String getId() {
		return id;
	}

	public String getPlayOrder() {
		return playOrder;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public List<NavPoint> getChildren() {
		return children;
	}
}
