package com.torbetia.portlet.resultpages;

import com.torbetia.APSL.PortalService;
import com.torbetia.aci.ActionParameter;
import com.torbetia.aci.businessobjects.ResultList;
import com.torbetia.aci.businessobjects.User;
import com.torbetia.aci.exceptions.AciException;
import com.torbetia.aci.exceptions.SecurityInfoExpiredException;
import com.torbetia.aci.services.IDOLService;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:  QueryResultPages
 *<p>
 * Typically this class implementation will handle queries to the IDOL server
 * and manage the list of Documents sent back from the engine.
 * <p>
 * This class is intended for use with queries to an IDOL server.
 */
public class QueryResultPages extends BaseBatchedResultPages
{
	protected PortalService _portalService;
	protected IDOLService _idol;

	//* Should consist of type ArrayList<ActionParameter>
	protected ArrayList _queryParameters = new ArrayList();
	private List _initialQuerySummaries = new ArrayList();
	/**
	 * Zero or negative means no limit on total hits.
	 */
	private int _maxAllowedResults = -1;
	/**
	 * Set while a query is sent again after a SecurityInfo refresh, so that it is retried once.
	 */
	protected boolean _securityInfoRetry = false;

	// Creates an empty paged object
	public QueryResultPages()
	{
		super();
	}

	/**
	 * Create QueryResultPages and run the initial query
	 *
	 * @param portalService      portal service providing the IDOL service
	 * @param queryParams        IDOL query parameters
	 * @param batchSize          number of results to request per call to the IDOL server
	 * @param maxAllowedResults  maximum number of hits overall, or not positive for no limit
	 */
	public QueryResultPages(PortalService portalService, List queryParams, int batchSize, int maxAllowedResults)
	{
		_portalService = portalService;
		_idol = portalService.getIDOLService();
		_queryParameters.addAll(queryParams);
		_maxAllowedResults = maxAllowedResults;
		setBatchSize(batchSize);
		setTitle("Matching documents from IDOL");
		// The query runs inside the constructor, so subclass overrides of sendIDOLCommand are
		// called before the subclass's own fields are set.
		queryForInitialBatch();
	}


	/**
	 * Create QueryResultPages and run the initial query
	 *
	 * @param portalService  portal service providing the IDOL service
	 * @param queryParams    IDOL query parameters
	 * @param batchSize      number of results to request per call to the IDOL server
	 */
	public QueryResultPages(PortalService portalService, List queryParams, int batchSize)
	{
		this(portalService, queryParams, batchSize, -1);
	}

	/**
	 * Updates the current search params so that they contain new SECURITYINFO details
	 * A subsequent request would need to be made after this to get the user authorised details.
	 */
	protected void updateSecurityInfo()
	{
		try
		{
			String currentUserName = _portalService.getUser().getName();
			User currentUser = _portalService.getIDOLService().useUserFunctionality().getUser(currentUserName);

			//* renew Security info Param
			ArrayList currentQueryParams = new ArrayList();
			ActionParameter outputParam = null;
			// Rebuilds the list with a fresh SecurityInfo for the current user, keeping other
			// parameters in order. A list without SecurityInfo gets none added.
			for (int i = 0; (_queryParameters != null) && (i < _queryParameters.size()) && (outputParam == null); i++)
			{
				ActionParameter pCurrent = (ActionParameter) _queryParameters.get(i);
				if (pCurrent.getName().equalsIgnoreCase("SecurityInfo"))
				{
					// refresh the SecurityInfo
					currentQueryParams.add(new ActionParameter("SecurityInfo", currentUser.getSecurityInfo()));
				}
				else currentQueryParams.add(pCurrent);
			}
			_queryParameters = currentQueryParams;
		}
		catch (AciException ex)
		{
			// On failure the old parameters are kept and the error is only printed.
			log(ex.getMessage());
		}
	}


	public List getInitialQuerySummaries()
	{
		return _initialQuerySummaries;
	}


	/**
	 * Query the ACI server getting the first batch of results and the new QuerySummary details
	 */
	protected void queryForInitialBatch()
	{
		// get first results and initialise resultpages array
		ArrayList queryParams = copyQueryParameters();

		// An empty parameter list sends no query and leaves zero pages.
		if (queryParams.size() > 0)
		{
			// These are added to the copy, so paging parameters never accumulate in
			// _queryParameters.
			queryParams.add(new ActionParameter("Start", getCurrentBatchStart()));
			queryParams.add(new ActionParameter("MaxResults", isMaxAllowedResultsSet() ? Math.min(_maxAllowedResults, getBatchSize()) : getBatchSize()));
			// TotalResults asks for the overall hit count, which is used to size the page array.
			queryParams.add(new ActionParameter("TotalResults", true));

			try
			{
				ResultList resultList = sendIDOLCommand(queryParams);

				_initialQuerySummaries = resultList.getQuerySummary();

				// This must run before page 0 is stored, because it replaces the array and resets
				// the index.
				initialiseResultPageArray(resultList.getTotalHits());

				// Only the first batch is fetched now; getCurrentPage fetches the other pages
				// lazily.
				_resultPages[0] = new QueryResultPage(resultList);
			}
			catch (SecurityInfoExpiredException ex)
			{
				// Retries once after refreshing SecurityInfo; an expiry on the retry leaves a
				// single page that holds the error.
				initialiseResultPageArray(0);
				_resultPages[0] = new QueryResultPage(ex);
				if (!_securityInfoRetry)
				{
					_securityInfoRetry = true;
					updateSecurityInfo();
					queryForInitialBatch();
					_securityInfoRetry = false;
				}
			}
			catch (AciException ex)
			{
				// This leaves a single page that holds the error.
				initialiseResultPageArray(0);
				_resultPages[0] = new QueryResultPage(ex);
			}
		}
	}

	/**
	 * Query the ACI server to get the next ResultPage to display.
	 */
	protected ResultPage queryForCurrentBatch()
	{
		// get copy of ACI query parameters
		ArrayList queryParams = copyQueryParameters();

		queryParams.add(new ActionParameter("Start", getCurrentBatchStart()));
		queryParams.add(new ActionParameter("MaxResults", getCurrentBatchEnd()));

		ResultPage resultPage = null;

		try
		{
			ResultList resultList = sendIDOLCommand(queryParams);
			resultPage = new QueryResultPage(resultList);
		}
		catch (SecurityInfoExpiredException ex)
		{
			// get new SECURITYINFO and retry once; an expiry on the retry gives a page carrying
			// the error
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
			resultPage = new QueryResultPage(ex);
		}

		return resultPage;
	}

	/**
	 * Populates each <code>ResultPage</code> with its respective <code>Document</code>s.
	 * Invokes the <code>initialiseResultPageArray()</code> method to prepare the results.
	 *
	 * @param resultsList the <code>List</code> of <code>Document</code>s to display
	 */
	public void populatePages(List resultsList)
	{
		// With a maximum set, _totalHits can be below the list size, and only the first _totalHits
		// documents are paged. Example: 20 documents at batch 6 give [0,6), [6,12), [12,18) and
		// [18,20).
		initialiseResultPageArray(resultsList.size());

		for (int resultPage = 0; resultPage < _resultPages.length; resultPage++)
		{
			int start = (resultPage * _batchSize);
			int end = start + _batchSize;

			if (end > _totalHits) end = _totalHits;

			_resultPages[resultPage] = new QueryResultPage(resultsList.subList(start, end));
		}
	}

	/**
	 * Returns the current <code>ResultPage</code>
	 *
	 * @return  the current <code>ResultPage</code>
	 */
	public ResultPage getCurrentPage()
	{
		// A missing page is fetched from the server once and cached in the array.
		if (_resultPages[getCurrentPageIndex()] == null)
		{
			_resultPages[getCurrentPageIndex()] = queryForCurrentBatch();
		}
		return _resultPages[getCurrentPageIndex()];
	}

	protected ArrayList copyQueryParameters()
	{
		// This is a shallow copy: the ActionParameter objects are shared with _queryParameters, so
		// changing one in place changes both.
		return (ArrayList) _queryParameters.clone();
	}

	private boolean isMaxAllowedResultsSet()
	{
		return _maxAllowedResults > 0;
	}

	/**
	 * Initialise <code>ResultPage</code> array based on given number of results.
	 * <code>ResultPage</code>s are not initially created unless required by the implementing sub class.
	 * Can be overridden to refine or throttle the result set max no of hits.
	 *
	 * @param resultsSize number of results to prepare the array to hold
	 */
	protected void initialiseResultPageArray(int resultsSize)
	{
		_currentPageIndex = 0;
		// Limit to the maximum number of hits overall, if set
		if (isMaxAllowedResultsSet())
		{
			// Example: a maximum of 50 with 1200 hits gives 50.
			_totalHits = Math.min(_maxAllowedResults, resultsSize);
		}
		else
		{
			_totalHits = resultsSize;
		}

		_resultPages = new ResultPage[calculateNumBatches()];
	}

	/**
	 * Sends the query parameters to the defined IDOL service server and returns the results.
	 * <P>
	 * Subclasses can override this to provide alternative query methods for their search type.
	 *
	 * @param queryParams the action parameters of the query
	 * @return a ResultList containing <code>Document</code> objects matching the query
	 * @throws SecurityInfoExpiredException if the submitted security information has expired
	 * @throws AciException if the query generated an error
	 */
	protected ResultList sendIDOLCommand(ArrayList queryParams) throws SecurityInfoExpiredException, AciException
	{
		return _idol.useConceptRetrievalFunctionality().doQuery(queryParams);
	}

	private static void log(String message)
	{
		System.out.println("QueryResultPages: " + message);
	}
}
