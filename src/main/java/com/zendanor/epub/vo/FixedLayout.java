package com.zendanor.epub.vo;

import java.io.Serializable;

/**
 * Fixed-layout settings of a book; not parsed, only held as a type by EPub.
 */
public class FixedLayout implements Serializable {

	private static final long serialVersionUID = 1L;
}
