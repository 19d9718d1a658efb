/*
 * Holds the spine of the package document: its id, toc reference, page progression direction and
 * the reading-order itemrefs. Alongside the full itemrefs list it keeps separate linear and
 * non-linear lists that callers fill, and nothing here keeps the three lists in step. The getters
 * create empty lists on demand, while the setters replace the two split lists outright.
 */
package com.zendanor.epub.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Spine implements Serializable {

	private String id;
	private String toc;
	private String pageProgressionDirection;
	private List<Itemref> itemrefs;
	private List<Itemref> linearItemRefs;
	private List<Itemref> nonLinearItemRefs;

	public List<Itemref> getLinearItemRefs() {
		if(linearItemRefs == null)
			linearItemRefs = new ArrayList<Itemref>();
		return linearItemRefs;
	}

	public void setLinearItemRefs(List<Itemref> linearitemRefs) {
		this.linearItemRefs = linearitemRefs;
	}

	public List<Itemref> getNonLinearItemRefs() {
		if(nonLinearItemRefs == null)
			nonLinearItemRefs = new ArrayList<Itemref>();
		return nonLinearItemRefs;
	}

	public void setNonLinearItemRefs(List<Itemref> nonLinearitemRefs) {
		this.nonLinearItemRefs = nonLinearitemRefs;
	}

	public String getId() {
		return id;
	}

	public String getToc() {
		return toc;
	}

	public String getPageProgressionDirection() {
		return pageProgressionDirection;
	}

	public List<Itemref> getItemrefs() {
		if(itemrefs == null)
			itemrefs = new ArrayList<Itemref>();
		return itemrefs;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setToc(String toc) {
		this.toc = toc;
	}

	public void setPageProgressionDirection(String pageProgressionDirection) {
		this.pageProgressionDirection = pageProgressionDirection;
	}

	/**
	 * Walks itemrefs in order and returns the first entry whose index equals the argument, or null
	 * if none does; with entries indexed 0, 1 and 2, asking for 1 returns the second. Each entry
	 * checked must have an index set, because the Integer is unboxed for the comparison.
	 */
	public Itemref getSpineItemFromIndex(int index){
		Itemref item = null;
		for(int i = 0; i < itemrefs.size();i++){
			if(itemrefs.get(i).getIndex() == index){
				item = itemrefs.get(i);
				break;
			}
		}
		return item;
	}

	
}
