package com.torbetia.APSL;

/**
 * APSLException represents
 * any errors that occur when constructing an instance of APSL.
 *
 */
public class APSLException extends Exception
{
/**
 * Constructs a new APSLException wrapping the given exception.
 * @param Exception The exception that caused the error.
 */
	public APSLException(Exception Exception)
	{
		// The given exception becomes the cause, so its stack trace stays in the chain.
		super(Exception);
	}

/**
 * Constructs a new APSLException with the specified detail message.
 * @param szReason A string explaining the reason for the exception.
 */
	public APSLException(String szReason)
	{
		// Use this form when there is no underlying exception to carry.
		super(szReason);
	}
}
