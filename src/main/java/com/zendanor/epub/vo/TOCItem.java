/*
 * Describes one table-of-contents entry: id, optional play order, label, target href and nesting
 * level. Fields are set only by the constructors, so an entry does not change after creation.
 * Equality and hashing use the id alone, so the id must be non-null.
 */
package com.zendanor.epub.vo;

import java.io.Serializable;

public class TOCItem implements Serializable {

    private static final long serialVersionUID = 7569938916906506012L;

    private String id;

    private String playOrder;

    private String label;

    private String href;

    private int level;

    /**
     * Leaves playOrder null, for sources that carry no play order.
     */
    public TOCItem(String id, String label, String href, int level) {
        this.id = id;
        this.label = label;
        this.href   = href;
        this.level = level;
    }
    
    public TOCItem(String id, String playOrder, String label, String href, int level) {
        this.id = id;
        this.playOrder = playOrder;
        this.label = label;
        this.href   = href;
        this.level = level;
    }
    

    public String getId() {
        return id;
    }

    public String getPlayOrder() {
        return playOrder;
    }

    /**
     * Returns the label passed to the constructor.
     */
    public String getTitle() {
        return label;
    }
    
    /**
     * Returns href exactly as given to the constructor, without resolving it against any base
     * path.
     */
    public String getCompleteHref() {
        return href;
    }    
    
    public int getLevel() {
        return level;
    }    

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        boolean contains = false;
        if (object instanceof TOCItem) {
            TOCItem other = (TOCItem) object;
            contains = (id.equals(other.id));
        } else {
            contains = super.equals(object);
        }
        return contains;
    }

}
