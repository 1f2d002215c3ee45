package com.torbetia.portlet.resultpages;

import com.torbetia.APSL.PortalService;
import com.torbetia.webapps.utils.resultclustering.ResultCluster;

/**
 * Description:  ResultClusterResultPages
 *<p>
 * A convenience version of QueryResultPages that is tailored for using to sub-set
 * from a larger ResultClusters.
 */
public class ResultClusterResultPages extends QueryExpansionResultPages
{
	public ResultClusterResultPages(PortalService portalService, ResultCluster nodeCluster)
	{
		// Pages come from the cluster's documents via populatePages, so no query is sent on
		// construction. _idol is set for the lazy queries the parent class may make.
		_idol = portalService.getIDOLService();
		_queryParameters.addAll(buildQueryExpansionParameters(portalService));
		// This gives queryForInitialBatch the document count it sizes the pages from.
		_selectedNodeDocuments = nodeCluster.getDocuments();
		setBatchSize(batchSize(portalService));
		populatePages(nodeCluster.getDocuments());
		setTitle(nodeCluster.getName());
	}

	private static void log(String message)
	{
		System.out.println("ResultClusterResultPages: " + message);
	}
}
