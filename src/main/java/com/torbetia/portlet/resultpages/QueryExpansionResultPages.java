package com.torbetia.portlet.resultpages;

import com.torbetia.APSL.PortalService;
import com.torbetia.aci.ActionParameter;
import com.torbetia.aci.businessobjects.ResultList;
import com.torbetia.aci.exceptions.AciException;
import com.torbetia.aci.exceptions.SecurityInfoExpiredException;
import com.torbetia.utilities.StringUtils;
import com.torbetia.webapps.utils.queryexpansion.QueryExpansionNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:  QueryExpansionResultPages
 *
 * A convenience version of QueryResultPages that is tailored for using to sub-set
 * from a larger QueryExpansionNode.
 */
public class QueryExpansionResultPages extends QueryResultPages
{
	protected List _selectedNodeDocuments = new ArrayList();

	// Creates an empty paged object
	public QueryExpansionResultPages()
	{
		super();
	}

	/**
	 * The no-argument superclass constructor runs, so no IDOL query is sent here. populatePages
	 * fills every page, so getCurrentPage never falls back to queryForCurrentBatch for these
	 * pages.
	 */
	public QueryExpansionResultPages(PortalService portalService, QueryExpansionNode selectedNode)
	{
		_portalService = portalService;
		setBatchSize(batchSize(portalService));
		populatePages(selectedNode.getDocuments());
		setTitle(selectedNode.getName());
		// The parameters are added after the pages are built; they are only used if a page is
		// queried again.
		_queryParameters.addAll(buildQueryExpansionParameters(portalService));
	}

	private static void log(String message)
	{
		System.out.println("QueryExpansionResultPages: " + message);
	}

	/**
	 * Get the batch size to be used max num results if set, otherwise default value
	 *
	 * @param portalService used to read the request parameter
	 * @return  appropriate batch size
	 */
	protected static int batchSize(PortalService portalService)
	{
		return StringUtils.atoi(getRequestParam(portalService, "NumResults"), BaseBatchedResultPages.DEFAULT_BATCH_SIZE);
	}

	/**
	 * Creates a valid set us IDOL query parameters used to reference the current
	 * original query responses documents
	 *
	 * @param portalService used to get match results for session attribute RetrievalLastQueryParameters
	 * @return the query parameters specially composed for a query expansion query
	 */
	protected static ArrayList buildQueryExpansionParameters(PortalService portalService)
	{
		ArrayList lastParams = (ArrayList) portalService.getSessionAttribute("RetrievalLastQueryParameters");
		ArrayList queryParams = new ArrayList();

		// A name absent from the last query, or a missing last query, adds a null entry to the
		// list.
		queryParams.add(extractQueryParameter(lastParams, "Text"));
		queryParams.add(extractQueryParameter(lastParams, "MinScore"));
		queryParams.add(extractQueryParameter(lastParams, "SecurityInfo"));
		queryParams.add(extractQueryParameter(lastParams, "Combine"));
		queryParams.add(extractQueryParameter(lastParams, "OutputEncoding"));
		queryParams.add(extractQueryParameter(lastParams, "AnyLanguage"));
		queryParams.add(extractQueryParameter(lastParams, "Highlight"));
		queryParams.add(extractQueryParameter(lastParams, "Summary"));
		queryParams.add(extractQueryParameter(lastParams, "LanguageType"));
		queryParams.add(extractQueryParameter(lastParams, "Sentences"));
		queryParams.add(extractQueryParameter(lastParams, "Characters"));

		// These two are fixed values added to every query expansion parameter list, whatever the
		// last query held.
		queryParams.add(new ActionParameter("Print", "None"));
		queryParams.add(new ActionParameter("XMLMeta", true));

		return queryParams;
	}


	/**
	 * Initialise the result pages from the selected node documents and query the current batch
	 */
	protected void queryForInitialBatch()
	{
		// The hit count comes from the locally held node documents, not from a server total.
		initialiseResultPageArray(_selectedNodeDocuments.size());
		queryForCurrentBatch();
	}

	/**
	 * Query the ACI server to get the next ResultPage to display.
	 */
	protected ResultPage queryForCurrentBatch()
	{
		ResultPage resultPage = null;

		try
		{
			ArrayList queryParams = copyQueryParameters();

			// MaxResults is the absolute number of the last result, not a count. Example: page 2
			// at batch 6 sends Start 7 and MaxResults 12.
			queryParams.add(new ActionParameter("Start", getCurrentBatchStart()));
			queryParams.add(new ActionParameter("MaxResults", getCurrentBatchEnd()));

			ResultList resultList = sendIDOLCommand(queryParams);
			resultPage = new QueryResultPage(resultList);
		}
		catch (SecurityInfoExpiredException ex)
		{
			// The first expiry triggers a refresh and one retry; an expiry on the retry gives a
			// page carrying the error.
			resultPage = new QueryResultPage(ex);
			if (!_securityInfoRetry)
			{
				_securityInfoRetry = true;
				updateSecurityInfo();
				resultPage = queryForCurrentBatch();
				_securityInfoRetry = false;
			}
		}
		catch (AciException ex)
		{
			// Errors become a page carrying the message instead of propagating to the caller.
			resultPage = new QueryResultPage(ex);
		}
		return resultPage;
	}

	/**
	 * Extracts a named query parameter from a list of common query parameters
	 */
	private static ActionParameter extractQueryParameter(ArrayList lastParams, String name)
	{
		ActionParameter outputParameter = null;
		if (lastParams != null)
		{

			// The first name match wins, ignoring case. The result is null when nothing matches or
			// lastParams is null.
			for (int i = 0; (i < lastParams.size()) && (outputParameter == null); i++)
			{

				ActionParameter pCurrent = (ActionParameter) lastParams.get(i);

				if (pCurrent.getName().equalsIgnoreCase(name))
				{
					outputParameter = pCurrent;
				}
			}
		}

		return outputParameter;
	}

	//* Convenience method to obtain a param from post/request
	private static String getRequestParam(PortalService portalService, String paramName)
	{
		return portalService.getSafeRequestParameter(portalService.makeParameterName(paramName), "").trim();
	}
}
