// Replacement for the maker's ACI client library (written for this project): runs a user's agent.
package com.torbetia.aci.services;

import com.torbetia.aci.AciConnectionDetails;
import com.torbetia.aci.ActionParameter;
import com.torbetia.aci.businessobjects.Agent;
import com.torbetia.aci.businessobjects.ResultList;
import com.torbetia.aci.exceptions.AciException;
import java.util.ArrayList;

public class AgentFunctionality extends AciCaller {
    AgentFunctionality(AciConnectionDetails queryDetails) {
        super(queryDetails);
    }

    /** Sends AgentGetResults for the agent's owner and name, plus the query parameters. */
    public ResultList getAgentResults(Agent agent, ArrayList queryParams) throws AciException {
        if (agent == null) {
            throw new AciException("No agent given");
        }
        return toResultList(send("AgentGetResults", queryParams,
            new ActionParameter("UserName", agent.getUsername()), new ActionParameter("AgentName", agent.getAgentname())));
    }
}
