package com.torbetia.portal4.listeners;

/**
 * Checked exception raised when a user definition file cannot be turned into a User.
 */
class ParsingException extends Exception {

	/**
	 * Constructor for ParsingException.
	 * @param e the underlying exception
	 */
	public ParsingException(Exception e) {
		super(e);
	}
	
	public ParsingException(String msg) {
		super(msg);
	}

}
