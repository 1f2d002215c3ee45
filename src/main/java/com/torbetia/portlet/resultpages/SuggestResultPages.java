/*
 * Uses the query paging of QueryResultPages, but sends each IDOL request as a suggest call over a
 * stored list of documents. It takes the caller's query parameters and batch size.
 */
package com.torbetia.portlet.resultpages;

import com.torbetia.APSL.PortalService;
import com.torbetia.aci.businessobjects.ResultList;
import com.torbetia.aci.exceptions.AciException;
import com.torbetia.aci.exceptions.SecurityInfoExpiredException;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:  SuggestResultPages
 * <p/>
 * ResultPages class that deals with Suggestions.
 */
public class SuggestResultPages extends QueryResultPages
{
	private ArrayList _suggestDocs = new ArrayList();

	public SuggestResultPages(PortalService portalService, List queryParams, List suggestDocs, int batchSize)
	{
		super(portalService, queryParams, batchSize);
		_suggestDocs.addAll(suggestDocs);
		// Runs the initial query again now that the suggestion documents are stored, and rebuilds
		// the page array from that result.
		queryForInitialBatch();
	}


	protected ResultList sendIDOLCommand(ArrayList queryParams) throws SecurityInfoExpiredException, AciException
	{
		// Every page request, whether the first or a later one, passes the same stored documents
		// along with that page's Start and MaxResults parameters.
		return _idol.useHyperlinkingFunctionality().doSuggest(_suggestDocs, queryParams);
	}
}
