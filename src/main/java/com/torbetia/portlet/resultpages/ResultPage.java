package com.torbetia.portlet.resultpages;

import java.util.List;

/**
 * Description:  ResultPage
 *
 * A single page of results.
 * Intended for use with Batched ResultPages that implement the BatchedResultPages interface
 */
public interface ResultPage
{
	/**
	 * Sets the <code>List</code> of <code>Document</code>s for this page.
	 *
	 * @param results the <code>List</code> of <code>Document</code>s for this page
	 */
	public void setResults(List results);

	/**
	 * Returns the <code>List</code> of <code>Document</code>s for this page.
	 *
	 * @return a <code>List</code> of <code>Document</code>s
	 */
	public List getResults();

	/**
	 * Sets the error message for this ResultPage
	 *
	 * @param error the error message
	 */
	public void setErrorMessage(String error);

	/**
	 * Returns the error message for this ResultPage, or null if no error occurred.
	 *
	 * @return the error message
	 */
	public String getErrorMessage();
}
