/*
 * Holds the fixed names the Agent portlet uses: JSP page file names, session attribute keys,
 * request parameter names and form names, plus the labels and values for an "Age of Results" menu.
 * The two menu methods wrap their private arrays with Arrays.asList, so each returned list is
 * fixed-size and backed by its array: a set() on either list changes the static array that every
 * caller shares. Both arrays hold twelve entries, and they pair by index.
 */
package com.torbetia.portlet.constants;

import java.util.Arrays;
import java.util.List;

/**
 * Agent constants.
 */
public class AgentConstants extends CommonConstants {

	/**
	 * Each session key below starts with this name, so SESSION_ATTRIB_RESULT_HITS is
	 * "AgentResultHits". That keeps it apart from RetrievalConstants' key with the same suffix,
	 * which is "RetrievalResultHits".
	 */
	public static final String PORTLET_NAME = "Agent";
	
	/* The JSP pages */
	public static final String JSP_PAGE_GET_AGENT_RESULTS 		= "getAgentResults.jsp";
	public static final String JSP_PAGE_RETRAIN_AGENT 				= "retrainAgent.jsp";
	public static final String JSP_PAGE_NEW_AGENT 						= "newAgent.jsp";
	public static final String JSP_PAGE_EDIT_AGENT 						= "editAgent.jsp";
	public static final String JSP_PAGE_SHOW_AGENT 						= "showAgent.jsp";
	public static final String JSP_PAGE_DELETE_AGENT 					= "deleteAgent.jsp";
	public static final String JSP_PAGE_UPDATE_AGENT 					= "updateAgent.jsp";
	public static final String JSP_PAGE_CONTRACT_TREE 					= "contractTree.jsp";
	public static final String JSP_PAGE_EXPAND_TREE 					= "expandTree.jsp";
	public static final String JSP_PAGE_LOAD_CLUSTER_DOCS 		= "loadResultClusterDocs.jsp";

	/* Session attributes */
	public static final String SESSION_ATTRIB_QUERY_EXPANSION 	= PORTLET_NAME + "QueryExpansion";    
	public static final String SESSION_ATTRIB_RESULT_HITS 			= PORTLET_NAME + "ResultHits";
	public static final String SESSION_ATTRIB_SELECTED_CLUSTER 	= PORTLET_NAME + "SelectedResultCluster";
	public static final String SESSION_ATTRIB_SELECTED_AGENT 	  = PORTLET_NAME + "SelectedAgent";
	public static final String SESSION_ATTRIB_AGENT_LIST 	      = PORTLET_NAME + "AgentList";
	public static final String SESSION_ATTRIB_SHOW_EDIT_FORM 	  = PORTLET_NAME + "ShowEditFormFlag";
	public static final String SESSION_ATTRIB_PREPROCESS_FLAG 	  = PORTLET_NAME + "PreprocessFlag";

	/* Request parameters */
	public static final String REQUEST_PARAM_TRAINING_TEXT 		= "TrainingText";
	public static final String REQUEST_PARAM_RETRAIN_DOCS 		= "SuggestDocuments";
	public static final String REQUEST_PARAM_AGENT_IDX 				= "AgentIndex";
	public static final String REQUEST_PARAM_MAX_AGE 					= "MaxAge";
	public static final String REQUEST_PARAM_AGENT_NAME 			= "AgentName";
	public static final String REQUEST_PARAM_TRAINING_FILES 	= "AgentFiles";
	public static final String REQUEST_PARAM_SHOWN_IN_COMMUNITY = "ShownInCommunity";

	/* Form names */
	public static final String AGENT_FORM_NAME 				= "AgentForm";
	public static final String RETRAIN_FORM_NAME 			= "RetrainForm";
	public static final String BATCH_FORM_NAME 				= "BatchForm";
	public static final String NEW_AGENT_FORM_NAME 		= "NewAgentForm";
	public static final String EDIT_AGENT_FORM_NAME 	= "EditAgentForm";
	public static final String DELETE_AGENT_FORM_NAME 	= "DeleteAgentForm";
	public static final String VIEW_AGENT_RESULTS_FORM_NAME = "ViewAgentForm";
	public static final String CANCEL_EDIT_FORM_NAME 	= "CancelEditForm";

	
	/** The options to use in selecting an "Age of Results" menu */  
	private static String[] AGE_OF_RESULTS_OPTIONS = {
	  "-- no limit --", "today", "1 day", "2 days", "3 days", "4 days", "5 days", 
	  "6 days", "1 week", "2 weeks", "3 weeks", "4 weeks"
	};

  /** The values to use in selecting an "Age of Results" menu */
  private static String[] AGE_OF_RESULTS_VALUES = {
    "0", "1", "2", "3", "4", "5", "6", "7", "8", "15", "22", "29"
  };

  /**
   * Returns the options to use in a TImeInterval MenuChoiceField,
   * such as "Age of Results".
   */
  public static List maxAgeOptions() {
    // The label at index i goes with the value at index i of maxAgeValues. For example, index 8 "1
    // week" pairs with "8", and index 9 "2 weeks" pairs with "15".
    return Arrays.asList(
        AGE_OF_RESULTS_OPTIONS
    );
  }

  /**
   * Returns the values to use in a TimeInterval MenuChoiceField,
   * such as "Age of Results". Must match the values returned by
   * maxAgeOptions.
   */
  public static List maxAgeValues() {
    // A menu built from both lists depends on equal length and matching order. Adding a label
    // without adding a value at the same index shifts every later pair. For example, index 0 "--
    // no limit --" pairs with "0".
    return Arrays.asList(
        AGE_OF_RESULTS_VALUES
    );
  }
  
 
	
}
