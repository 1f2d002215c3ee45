// Replacement for the maker's ACI client library (written for this project): a user's stored agent.
package com.torbetia.aci.businessobjects;

public class Agent {
    private String agentname;
    private String username;
    private int numResults;

    public String getAgentname() { return agentname; }
    public void setAgentname(String agentname) { this.agentname = agentname; }
    /** The user who owns the agent. */
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public int getNumResults() { return numResults; }
    public void setNumResults(int numResults) { this.numResults = numResults; }
}
