/*
 * Holds a parsed EPUB book as one serializable object: the root-file list, the OPF package
 * document, NCX and nav navigation, a table of contents and fixed-layout settings. Most accessors
 * return stored references. getSpine, getAllBookContent and getBookListContent reach through the
 * OPF document, so setContent must be called before them. The table of contents is built lazily
 * from the NCX navigator and then cached.
 */
package com.zendanor.epub.vo;

import com.zendanor.epub.nav.vo.Nav;
import com.zendanor.epub.nav.vo.Ncx;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EPub implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<RootFile> rootFiles;

    private OPFDocument oPFDocument;

    private Ncx navigator;
    
    private Nav nav;

    private TOC toc;
    
    private FixedLayout fixedLayout;

    /**
     * Only the first root file's folder counts; with no root files the book path falls back to
     * "/".
     */
    public String getBookPath() {
        return rootFiles == null || rootFiles.isEmpty() ? "/" : rootFiles.get(0)
                .getRootFolderPath();
    }

    /**
     * Creates the list on first call, so callers can add root files to the returned list directly
     * and never get null.
     */
    public List<RootFile> getRootFiles() {
        if (rootFiles == null) {
            rootFiles = new ArrayList<RootFile>();
        }
        return rootFiles;
    }

    public OPFDocument getContent() {
        return oPFDocument;
    }


    public void setContent(OPFDocument oPFDocument) {
        this.oPFDocument = oPFDocument;
    }
    
    public Spine getSpine(){
    	return oPFDocument.getSpine();
    }

    public List<Item> getAllBookContent(){
    	return oPFDocument.getManifest().getBookcontentsItems();
    }
    
	public Ncx getNavigator() {
		return navigator;
	}

	public void setNavigator(Ncx navigator) {
		this.navigator = navigator;
	}

	public Nav getNav() {
		return nav;
	}

	public void setNav(Nav nav) {
		this.nav = nav;
	}
	
    /**
     * Built once from the navigator's nav points and cached, so a later setNavigator does not
     * rebuild it; returns null while no navigator is set.
     */
    public TOC getTableOfContents() {
    	if(toc == null && navigator != null)
    			toc = new TOC(navigator.getNavMap().getNavPoint());
        return toc;
    }
    
    public String getFirstTitle() {
        if (oPFDocument == null || oPFDocument.getMetadata() == null ||
            oPFDocument.getMetadata().getTitles() == null ||
            oPFDocument.getMetadata().getTitles().isEmpty()) {
            return null;
        }
        return oPFDocument.getMetadata().getTitles().get(0).getContent();
    }

    /**
     * Appends a newline after every title, so titles A and B give "A\nB\n".
     */
    public String getAllTitles() {
        if (oPFDocument == null || oPFDocument.getMetadata() == null ||
            oPFDocument.getMetadata().getTitles() == null ||
            oPFDocument.getMetadata().getTitles().isEmpty()) {
            return null;
        }
        StringBuilder allTitles = new StringBuilder();
        for (GenericAttributes title : oPFDocument.getMetadata().getTitles()) {
        	allTitles.append(title.getContent());
        	allTitles.append("\n");
        }
        return allTitles.toString();
    }

	public FixedLayout getFixedLayout() {
		return fixedLayout;
	}

	public void setFixedLayout(FixedLayout fixedLayout) {
		this.fixedLayout = fixedLayout;
	}

	/**
	 * Returns the same list as getAllBookContent.
	 */
	public List<Item> getBookListContent() {
		return this.oPFDocument.getManifest().getBookcontentsItems();
		
	}
}
