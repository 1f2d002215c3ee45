/*
 * Holds the names the Retrieval portlet uses: JSP page names, session keys prefixed with the
 * portlet name, request parameter names, form names and the names of portlet configuration
 * parameters. Unlike the session keys, the request parameter and form names carry no portlet
 * prefix. So BATCH_FORM_NAME has the same value, "BatchForm", as in AgentConstants.
 */
package com.torbetia.portlet.constants;

/**
 *  Retrieval constants.
 */
public class RetrievalConstants extends CommonConstants {

	/**
	 * Each session key below starts with this name. For example, SESSION_ATTRIB_BROWSING_TREE is
	 * "RetrievalBrowsingTree".
	 */
	public static final String PORTLET_NAME = "Retrieval";

	/* The JSP pages */
	public static final String JSP_PAGE_DO_QUERY 				= "doQuery.jsp";
	public static final String JSP_PAGE_REFINE_QUERY 		= "refineQuery.jsp";
	public static final String JSP_PAGE_CONTRACT_TREE 	= "contractTree.jsp";
	public static final String JSP_PAGE_EXPAND_TREE 		= "expandTree.jsp";
	public static final String JSP_PAGE_LOAD_CLUSTER_DOCS = "loadResultClusterDocs.jsp";
	public static final String JSP_PAGE_UPDATE_PARAMETRIC = "updateParametricFields.jsp";
	public static final String JSP_PAGE_CHANGE_BATCH 			= "changeBatch.jsp";
	public static final String JSP_PAGE_LOAD_NODE		 			= "loadBrowsingNode.jsp";

	/* Session attributes */
	public static final String SESSION_ATTRIB_RESULT_HITS 			= PORTLET_NAME + "ResultHits";
	/**
	 * Federated results are held under "RetrievalFederatedResults", a key separate from the
	 * result-hits key above.
	 */
	public static final String SESSION_ATTRIB_FEDERATED_RESULTS = PORTLET_NAME + "FederatedResults";
	public static final String SESSION_ATTRIB_SELECTED_CLUSTER 	= PORTLET_NAME + "SelectedResultCluster";
	public static final String SESSION_ATTRIB_PARAMETRIC_INFO 	= PORTLET_NAME + "ParametricFieldInfo";
	public static final String SESSION_ATTRIB_LAST_QUERY_PARAMS = PORTLET_NAME + "LastQueryParameters";
	public static final String SESSION_ATTRIB_BROWSING_UTIL 		= PORTLET_NAME + "BrowsingUtil";
	public static final String SESSION_ATTRIB_BROWSING_TREE 		= PORTLET_NAME + "BrowsingTree";
	
	/* Request parameters */
	public static final String REQUEST_PARAM_QUERY_TEXT 				= "QueryText";
	public static final String REQUEST_PARAM_USE_FEDERATED			= "UseFederated";
	public static final String REQUEST_PARAM_FED_ENGINES			 	= "FederatedEngine";
	public static final String REQUEST_PARAM_MODIFIED_FIELD       = "ModifiedField";
	/**
	 * Only the text "ParametricField" is stored here. Any longer parameter name built from it is
	 * assembled outside this class.
	 */
	public static final String REQUEST_PARAM_PARAM_FIELD_PREFIX   = "ParametricField";
	public static final String REQUEST_PARAM_PARAM_VALUE 					= "ParametricBrowsingValue";
	public static final String REQUEST_PARAM_NUM_CLUSTERED_DOCS 	= "NumDocsToCluster";

	/*  Form names */
	public static final String QUERY_FORM_NAME 			= "QueryForm";
  /**
   * This line and the next three are indented with spaces rather than tabs, but they are ordinary
   * constants of the same class.
   */
  public static final String SUGGEST_FORM_NAME      = "SuggestForm";
  public static final String BATCH_FORM_NAME 				= "BatchForm";
  public static final String SPELL_CHECK_FORM_NAME  = "SpellCheckForm";
	
	/* Values for portlet configuration parameters */
	public static final String CONFIG_PARAM_QUERY_SUMMARY = "QuerySummary";
	/**
	 * These values are the names of portlet configuration parameters, such as "Summary" or
	 * "Sentences". They are not the settings' values.
	 */
	public static final String CONFIG_PARAM_SUMMARY       = "Summary";
	public static final String CONFIG_PARAM_SENTENCES     = "Sentences";
	public static final String CONFIG_PARAM_CHARACTERS    = "Characters";
	public static final String CONFIG_PARAM_PRINT     		= "Print";
	public static final String CONFIG_PARAM_PRINT_FIELDS 	= "PrintFields";
	public static final String CONFIG_PARAM_XML_META 			= "XMLMeta";
	public static final String CONFIG_PARAM_COMBINE 		  = "Combine";
	public static final String CONFIG_PARAM_OUTPUT_ENCODING = "OutputEncoding";
  public static final String CONFIG_PARAM_ANY_LANGUAGE  = "ResultsInAnyLanguage";
  /**
   * This is the only configuration name here that begins with a lower-case letter
   * ("useSpellCheck"), so any lookup that matches it exactly must use that spelling.
   */
  public static final String CONFIG_PARAM_SPELL_CHECK  	= "useSpellCheck";

}
