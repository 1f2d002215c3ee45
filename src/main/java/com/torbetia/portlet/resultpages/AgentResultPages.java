package com.torbetia.portlet.resultpages;

import com.torbetia.APSL.PortalService;
import com.torbetia.aci.businessobjects.Agent;
import com.torbetia.aci.businessobjects.ResultList;
import com.torbetia.aci.exceptions.AciException;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:  AgentResultPages
 */
public class AgentResultPages extends QueryResultPages
{
	private Agent _agent = new Agent();

	public AgentResultPages(PortalService portalService, Agent agent, List queryParams) throws AciException
	{
		// The superclass constructor already runs the initial query, but _agent is not assigned
		// while it runs. The query is therefore repeated below, once the agent is in place.
		super(portalService, queryParams, agent.getNumResults());
		_agent = agent;
		setTitle("Matching documents for agent " + agent.getAgentname());
		queryForInitialBatch();
	}

	/**
	 * Sends specific agent results query to IDOL.
	 * @param queryParams list of action paramters containing relevant action information
	 * @return list of Document objects matching the agent results query
	 * @throws AciException Message has not return expected results
	 */
	protected ResultList sendIDOLCommand(ArrayList queryParams) throws AciException
	{
		// Overrides the plain query, so every batch, including later pages, is fetched as results
		// for this agent.
		return _idol.useAgentFunctionality().getAgentResults(_agent, queryParams);
	}
}
