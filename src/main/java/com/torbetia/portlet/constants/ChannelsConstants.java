/*
 * Holds the names the Channels portlet uses: two JSP page names, the "expand" and "contract"
 * action values, session keys prefixed with the portlet name, and request parameter names.
 */
package com.torbetia.portlet.constants;

/**
 * Channels constants.
 */
public class ChannelsConstants extends CommonConstants {

	/**
	 * This name prefixes every session key below. For example, SESSION_ATTRIB_SELECTED_CAT becomes
	 * "ChannelsSelectCategory", which differs from CATConstants' "CategoryAdminSelectCategory".
	 */
	public static final String PORTLET_NAME = "Channels";

	/* The JSP pages */
	public static final String JSP_PAGE_MAIN = "start.jsp";
	public static final String JSP_PAGE_CAT_VIEW = "categoryView.jsp";
	
	/* Category Actions */
	public static final String 				CAT_ACTION_EXPAND 							= "expand";
	public static final String 				CAT_ACTION_CONTRACT 						= "contract";

	/* Session attributes */
	public static final String SESSION_ATTRIB_ERROR_MESSAGE = PORTLET_NAME + "ErrorMessage";
	public static final String SESSION_ATTRIB_MESSAGE = PORTLET_NAME + "Message";
	public static final String SESSION_ATTRIB_CAT_HIERARCHY = PORTLET_NAME + "CategoryHierarchy";
	public static final String SESSION_ATTRIB_SELECTED_CAT = PORTLET_NAME + "SelectCategory";
	/**
	 * The value ends in "ExpandedCategoryID" and reads "ChannelsExpandedCategoryID" after the
	 * prefix.
	 */
	public static final String SESSION_ATTRIB_EXPANDED_CAT_IDS = PORTLET_NAME + "ExpandedCategoryID";

	/* Request parameters */
	public static final String REQUEST_PARAM_ACTION = "Action";
	public static final String REQUEST_PARAM_PAGE = "Page";	
	public static final String REQUEST_PARAM_SELECTED_ID = "SelectedCatID";
	public static final String REQUEST_PARAM_EXPAND_CONTRACT_ID = "ExpandContractID";
}
