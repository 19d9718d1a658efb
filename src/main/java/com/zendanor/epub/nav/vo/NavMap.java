package com.zendanor.epub.nav.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The NCX navMap: its top-level nav points in document order.
 */
public class NavMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<NavPoint> navPoint = new ArrayList<NavPoint>();

	public List<NavPoint> getNavPoint() {
		return navPoint;
	}
}
