package com.torbetia.portlet.constants;

/**
 * Categorization Administration constants.
 */
public class CATConstants extends CommonConstants {

	/**
	 * Prefix of every session attribute key here, for example "CategoryAdminErrorMessage".
	 * ChannelsConstants uses the same suffixes with "Channels", so the full keys stay distinct.
	 */
	public static final String PORTLET_NAME = "CategoryAdmin";

	/* The JSP pages */
	public static final String JSP_PAGE_MAIN = "start.jsp";
	public static final String JSP_PAGE_CAT_SELECTED = "categorySelected.jsp";
	public static final String JSP_PAGE_CAT_VIEW = "categoryView.jsp";
	public static final String JSP_PAGE_CAT_EDIT_1 = "categoryEdit1.jsp";
	public static final String JSP_PAGE_CAT_EDIT_2 = "categoryEdit2.jsp";
	/**
	 * By JSP convention the .jspf suffix marks a fragment that is included into another page
	 * rather than shown on its own, unlike the .jsp entries around it.
	 */
	public static final String JSP_PAGE_CAT_EDIT_3 = "categoryEdit3_include.jspf";
	public static final String JSP_PAGE_CAT_EDIT_4 = "categoryEdit4.jsp";
    public static final String JSP_PAGE_CAT_EDIT_5 = "categoryEdit5_include.jspf";
	public static final String JSP_PAGE_CAT_CREATE_SUB_1 = "categoryCreateSubCat1.jsp";
	public static final String JSP_PAGE_CAT_CREATE_SUB_2 = "categoryCreateSubCat2_include.jspf";
	public static final String JSP_PAGE_CAT_IMPORT = "categoryImport.jsp";
	public static final String JSP_PAGE_CAT_IMPORT_XML_1 = "categoryImportXML1.jsp";
	public static final String JSP_PAGE_CAT_IMPORT_XML_2 = "categoryImportXML2_include.jspf";
	public static final String JSP_PAGE_CAT_IMPORT_DIR_1 = "categoryImportDir1.jsp";
	public static final String JSP_PAGE_CAT_IMPORT_DIR_2 = "categoryImportDir2_include.jspf";
	public static final String JSP_PAGE_CAT_DELETE = "categoryDelete_include.jspf";
	public static final String JSP_PAGE_CAT_MOVE = "categoryMove.jsp";
	public static final String JSP_PAGE_RELOAD_CATS = "categoryReload_include.jspf";

	/* Category Actions */
	public static final String 				CAT_ACTION_EXPAND 							= "expand";
	public static final String 				CAT_ACTION_CONTRACT 						= "contract";

	/* Session attributes */
	public static final String SESSION_ATTRIB_ERROR_MESSAGE = PORTLET_NAME + "ErrorMessage";
	public static final String SESSION_ATTRIB_MESSAGE = PORTLET_NAME + "Message";
	public static final String SESSION_ATTRIB_CAT_HIERARCHY = PORTLET_NAME + "CategoryHierarchy";
	public static final String SESSION_ATTRIB_SELECTED_CAT = PORTLET_NAME + "SelectCategory";
	public static final String SESSION_ATTRIB_EXPANDED_CAT_IDS = PORTLET_NAME + "ExpandedCategoryID";
	public static final String SESSION_ATTRIB_SAMPLE_RESULTS = PORTLET_NAME + "Sample";

	/* Request parameters */
	public static final String REQUEST_PARAM_ACTION = "Action";
	/**
	 * Request parameter names carry no portlet prefix. "Action", "Page" and "SelectedCatID" are
	 * the same strings that ChannelsConstants defines separately, so changing one here leaves the
	 * other as it is.
	 */
	public static final String REQUEST_PARAM_PAGE = "Page";
	public static final String REQUEST_PARAM_SELECTED_ID = "SelectedCatID";
	public static final String REQUEST_PARAM_EXPAND_CONTRACT_ID = "ExpandContractID";
	public static final String REQUEST_PARAM_MOVE_FROM = "MoveFrom";
	public static final String REQUEST_PARAM_MOVE_TO = "MoveTo";
	public static final String REQUEST_PARAM_SUB_CAT_NAME = "NewCatName";
	public static final String REQUEST_PARAM_CAT_NAME = "CatName";
	public static final String REQUEST_PARAM_CAT_LANGUAGE = "CatLanguage";	
	public static final String REQUEST_PARAM_RETRAIN_DOC_REFS = "RetrainDocRefs";
	public static final String REQUEST_PARAM_CAT_THRESHOLD = "Threshold";
	public static final String REQUEST_PARAM_CAT_NUM_RESULTS = "NumResults";
	public static final String REQUEST_PARAM_CAT_DATABASES = "Databases";
	public static final String REQUEST_PARAM_TRAINING_TEXT = "TrainingText";
	public static final String REQUEST_PARAM_TRAINING_BOOLEAN = "BooleanExpr";
	public static final String REQUEST_PARAM_TRAINING_FILES = "TrainingFiles";		
	public static final String REQUEST_PARAM_TRAINING_TYPES = "TrainingTypes";
	public static final String REQUEST_PARAM_WEIGHTS = "Terms";
	public static final String REQUEST_PARAM_TERMS = "Weights";
	public static final String REQUEST_PARAM_IMPORT_FILE = "ImportFile";
	public static final String REQUEST_PARAM_IMPORT_DIRECTORY = "ImportDirectory";

	/** The fields to query from the content, and to display in the Sample */
	public static final String CAT_QUERY_FIELDS_CSV =  "conceptsummary,contextsummary,FILEEXTENSION";

    /** The threshold options */
    public static final int[] THRESHOLD_OPTIONS = new int[] { 10, 20, 30, 40, 50, 60, 70, 80, 90};
    
    /** The number of results options */
    public static final int[] NUM_RESULTS_OPTIONS = new int[] { 1, 2, 3, 4, 6, 8, 10, 15, 25, 50};

    /** The max number of rows in a BooleanText */
    public static final int BOOLEAN_MAX_ROWS = 4;

    /** The max number of columns in a BooleanText */
    public static final int BOOLEAN_MAX_COLS = 5;
    
    /** the logic operators in a BooleanText */
    public static final String[] BOOLEAN_LOGIC_TERMS = 
    	new String[]{"AND", "OR", "NOT", "XOR", "EOR", "BEFORE", "AFTER"};
    
    /** The color to display Changed items */
    public static final String CHANGEDCOLOR = "#54E457";
    
    /** The color to display Original items */
    public static final String ORIGINALCOLOR = "#CBE0FF";
  
    /** The top bar color */
    public static final String TOPBARCOLOR = "#3159A5";
    
    /** The number of New Terms to show in TrainCategory */
    public static final int NUM_NEW_TERMS = 3;
    
    /** The maximum slider width in TrainCategory */
    public static final int MAX_SLIDER_WIDTH = 123;
      
    /**	The target indexer stored in the configuration files */
    public static final String CONFIG_INDEXER_HOST = "AutoIndexerHost";    
    /**
     * These are key names read from the configuration files, alongside CONFIG_INDEXER_HOST.
     * Renaming one means existing files no longer supply that setting.
     */
    public static final String CONFIG_INDEXER_PORT = "AutoIndexerPort";
    public static final String CONFIG_INDEXER_RETRIES = "AutoIndexerRetries";
    public static final String CONFIG_INDEXER_TIMEOUT = "AutoIndexerTimeout";

    /** The category "action" parameter value for Import */
    public static final String IMPORT_ACTION = "Import";

    /** The category "filename" parameter value for new category being imported */
    public static final String IMPORT_FILENAME_PARAM = "Filename";

}
