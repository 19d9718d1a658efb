/*
 * Collects the parts of one parsed package file in a mutable bean, filled through setters and read
 * through getters. Metadata, manifest and spine stay null until they are set, while the guide list
 * is made on demand.
 */
package com.zendanor.epub.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Parsed package (OPF) file: version, unique identifier, metadata, manifest, spine and guide.
 */
public class OPFDocument implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Only stored; no getter returns it.
	 */
	private String uniqueIdentifier;
	private String version;
	private Metadata metadata;
	private Manifest manifest;
	private Spine spine;
	/**
	 * Stays null until getGuide is first called, so code in this class that reads the field
	 * directly can see null.
	 */
	private List<GuideReference> guide;

	public void setUniqueIdentifier(String uniqueIdentifier) {
		this.uniqueIdentifier = uniqueIdentifier;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}

	public Metadata getMetadata() {
		return metadata;
	}

	public void setMetadata(Metadata metadata) {
		this.metadata = metadata;
	}

	public Manifest getManifest() {
		return manifest;
	}

	public void setManifest(Manifest manifest) {
		this.manifest = manifest;
	}

	public Spine getSpine() {
		return spine;
	}

	public void setSpine(Spine spine) {
		this.spine = spine;
	}

	/**
	 * Created on first call, so callers add references straight into it.
	 */
	public List<GuideReference> getGuide() {
		if (guide == null)
			guide = new ArrayList<GuideReference>();
		return guide;
	}
}
