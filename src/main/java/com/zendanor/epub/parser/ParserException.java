package com.zendanor.epub.parser;

/**
 * Failure to unpack or parse an EPUB. The message holds the reason text callers look for, such as
 * "NCX File Not Available".
 */
public class ParserException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParserException(Throwable cause) {
		super(cause);
	}

	public ParserException(String message, Throwable cause) {
		super(message, cause);
	}
}
