/*
 * Collects the package metadata of a book: identifiers, titles, languages, creators and other
 * descriptive lists, single date, source, type and cover id values, meta and link entries, and two
 * open-ended maps. Every list getter creates an empty list on first call and returns that same
 * live list afterwards, so parsers add entries by appending to it rather than through setters.
 * additionalInfo keeps the first value stored for each key, while extras is a plain map handed out
 * for any use.
 */
package com.zendanor.epub.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Metadata implements Serializable {

	private List<Identifier> identifiers;
	
	private List<GenericAttributes> titles;
	
	private List<GenericAttributes> language;
	
	private List<GenericAttributes> contributors;
	
	private List<GenericAttributes> coverages;
	
	private List<GenericAttributes> creators;
	
	private List<GenericAttributes> descriptions;
	
	private List<GenericAttributes> publishers;
	
	private List<GenericAttributes> relations;
	
	private String date;
	
	private List<GenericAttributes> rights;
	
	private List<GenericAttributes> subjects;
	
	private String source;
	
	private String type;
	
	private String coverId;
	
	private List<Meta> metas;
	
	private List<Link> links;
	
	/**
	 * Stays null until the first setAdditionalInfo call, so getAdditionalInfo returns null before
	 * then.
	 */
	private HashMap<String, String> additionalInfo;
	
	/**
	 * Created lazily by getExtras; values are untyped, so readers must cast what they take out.
	 */
	private Map<String,Object> extras;
	public List<Identifier> getIdentifiers() {
		if(identifiers == null)
			identifiers = new ArrayList<Identifier>();
		return identifiers;
	}
	
	/**
	 * EPub.getFirstTitle reads the first entry of this list and EPub.getAllTitles joins all of
	 * them.
	 */
	public List<GenericAttributes> getTitles() {
		if(titles == null)
			titles = new ArrayList<GenericAttributes>();
		return titles;
	}
	
	public List<GenericAttributes> getLanguage() {
		if(language == null)
			language = new ArrayList<GenericAttributes>();
		return language;
	}

	public List<GenericAttributes> getContributors() {
		if(contributors == null)
			contributors = new ArrayList<GenericAttributes>();
		return contributors;
	}

	public List<GenericAttributes> getCoverages() {
		if(coverages == null)
			coverages = new ArrayList<GenericAttributes>();
		return coverages;
	}

	public List<GenericAttributes> getCreators() {
		if(creators == null)
			creators = new ArrayList<GenericAttributes>();
		return creators;
	}

	public List<GenericAttributes> getDescriptions() {
		if(descriptions == null)
			descriptions = new ArrayList<GenericAttributes>();
		return descriptions;
	}

	public List<GenericAttributes> getPublishers() {
		if(publishers == null)
			publishers = new ArrayList<GenericAttributes>();
		return publishers;
	}

	public List<GenericAttributes> getRelations() {
		if(relations == null)
			relations = new ArrayList<GenericAttributes>();
		return relations;
	}

	public List<GenericAttributes> getRights() {
		if(rights == null)
			rights = new ArrayList<GenericAttributes>();
		return rights;
	}

	public List<GenericAttributes> getSubjects() {
		if(subjects == null)
			subjects = new ArrayList<GenericAttributes>();
		return subjects;
	}

	public String getDate() {
		return date;
	}

	public String getSource() {
		return source;
	}

	public String getType() {
		return type;
	}

	public List<Meta> getMetas() {
		if(metas == null)
			metas = new ArrayList<Meta>();
		return metas;
	}

	public List<Link> getLinks() {
		if(links == null)
			links = new ArrayList<Link>();
		return links;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Map<String,Object> getExtras(){
    	if(extras == null)
    		extras = new HashMap<String, Object>();
    	return extras;
    }

	public void setCoverId(String content) {
		this.coverId = content;
		
	}

	public String getCoverId() {
		return coverId;
	}
	
	/**
	 * Keeps only the first value for a key: calling with ("k","a") and then ("k","b") leaves "a"
	 * stored. The map is created on the first call.
	 */
	public void setAdditionalInfo(String key,String value){
		if(additionalInfo == null)
			additionalInfo = new HashMap<String, String>();
		if(!additionalInfo.containsKey(key))
			additionalInfo.put(key, value);
	}
	
	/**
	 * Returns the live map itself, or null if nothing was ever stored.
	 */
	public Map<String,String> getAdditionalInfo(){
		return additionalInfo;
	}

	
	
}
