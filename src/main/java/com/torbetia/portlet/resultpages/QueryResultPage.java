/*
 * Holds one page of results as a ResultList, or an error message when built from an AciException.
 * The List constructor wraps a copy of the documents it is given. setResults and getResults work
 * on the wrapped ResultList.
 */
package com.torbetia.portlet.resultpages;

import com.torbetia.aci.businessobjects.ResultList;
import com.torbetia.aci.exceptions.AciException;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:  QueryResultPage
 */
public class QueryResultPage implements ResultPage
{
	private ResultList _resultList;
	private List _pageResults;
	private AciException _exception;
	private String _error;

	public QueryResultPage(ResultList resultList)
	{
		setResultList(resultList);
	}

	public QueryResultPage(List pageResults)
	{
		// Copying detaches the page from the list passed in, which populatePages supplies as a
		// subList view of a larger list.
		_resultList = new ResultList(new ArrayList(pageResults));
	}

	public QueryResultPage(AciException aciEx)
	{
		// Only the message is kept, and _resultList stays null on this path.
		setErrorMessage(aciEx.getMessage());
	}

	public void setResults(List pageDocuments)
	{
		_resultList.setDocuments(new ArrayList(pageDocuments));
	}

	public List getResults()
	{
		return _resultList.getDocuments();
	}

	public void setErrorMessage(String errorMessage)
	{
		_error = errorMessage;
	}

	public String getErrorMessage()
	{
		return _error;
	}

	private void setResultList(ResultList resultList)
	{
		_resultList = resultList;
	}

	public ResultList getResultList()
	{
		return _resultList;
	}
}
