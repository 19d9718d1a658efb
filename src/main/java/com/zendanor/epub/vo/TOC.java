package com.zendanor.epub.vo;

import com.zendanor.epub.nav.vo.NavPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Table of contents: the NCX nav points flattened depth-first, each with its nesting level (0 for
 * top-level points). Hrefs are kept exactly as written in the NCX.
 */
public class TOC implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<TOCItem> items = new ArrayList<TOCItem>();

	public TOC(List<NavPoint> navPoints) {
		addItems(navPoints, 0);
	}

	private void addItems(List<NavPoint> navPoints, int level) {
		for (NavPoint point : navPoints) {
			items.add(new TOCItem(point.getId(), point.getPlayOrder(), point.getLabel(),
					point.getSrc(), level));
			addItems(point.getChildren(), level + 1);
		}
	}

	public List<TOCItem> getItems() {
		return items;
	}

	/**
	 * Index of the first item whose href contains fileName, or 0 when none does.
	 */
	public int getPageNumber(String fileName) {
		for (int i = 0; i < items.size(); i++) {
			String href = items.get(i).getCompleteHref();
			if (href != null && href.contains(fileName))
				return i;
		}
		return 0;
	}
}
