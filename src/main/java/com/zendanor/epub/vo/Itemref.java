/*
 * Models one spine entry: the idref naming a manifest item, the linear flag, its own id,
 * properties and a reading-order index. Equality and hashing go by idref only, so two references
 * to the same manifest item are equal.
 */
package com.zendanor.epub.vo;

import com.zendanor.android.commons.log.Logger;

import java.io.Serializable;

public class Itemref implements Serializable {

	private String idref;
	private String linear;
	private String id;
	private String properties;
	/**
	 * Reading-order position set from outside; Spine.getSpineItemFromIndex looks entries up by
	 * this value.
	 */
	private Integer index;

	public String getIdref() {
		return idref;
	}

	public String getLinear() {
		return linear;
	}

	public String getId() {
		return id;
	}

	public String getProperties() {
		return properties;
	}

	public void setIdref(String idref) {
		this.idref = idref;
	}

	public void setLinear(String linear) {
		this.linear = linear;
	}

	public void setId(String id) {
		this.id = id;

	}

	public void setProperties(String properties) {
		this.properties = properties;
	}
	
	public void setIndex(Integer index){
		Logger.debug(getClass(),"Inedx set is "+index);
		this.index = index;
	}
	public Integer getIndex(){
		return this.index;
	}

	
	/**
	 * Requires idref to be set before the entry is hashed or compared.
	 */
	@Override
	public int hashCode() {
		return idref.hashCode();
	}

	@Override
	public boolean equals(Object object) {
		boolean contains = false;
		if (object instanceof Itemref) {
			Itemref other = (Itemref) object;
			contains = (idref.equals(other.idref));
		} else {
			contains = super.equals(object);
		}

		return contains;
	}

	

}
