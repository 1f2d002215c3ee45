package com.torbetia.APSL;

import com.torbetia.aci.AciConnection;
import com.torbetia.aci.services.IDOLService;

import java.util.Enumeration;

/**
 * An interface to be implemented over the top of portal specific functions by
 * the core PortletServiceClass.
 *
 * For use by service objects to poulate a page that's going to be put in a
 * portlet or frame.
 * <br><br>
 *
 * Implemented in PortletServiceClass
 *
 * @see     PortletService
 *
 */
public interface PortalService
{

	/**
	 * For use as a type in the getCSSClass() function.
	 * This refers to the most basic text that the user sees isnide the HTML frames.
	 */
	static final int TEXT_1 = 0;

	/**
	 * For use as a type in the getCSSClass() function.
	 * This refers to second most basic text that the user sees inside the HTML frames.
	 * Generally these will be alternating rows in tables or break up sections in another way.
	 */
	static final int TEXT_2 = 1;

	/**
	 * For use as a type in the getCSSClass() function.
	 * This refers to first header text that the user sees inside the HTML frames.
	 * Generally these will be big headers and titles.
	 */
	static final int HEADER_TEXT_1 = 2;

	/**
	 * For use as a type in the getCSSClass() function.
	 * This refers to second header text that the user sees inside the HTML frames.
	 * These will be smaller headers.
	 */
	static final int HEADER_TEXT_2 = 3;

	/**
	 * For use as a type in the getCSSClass() function.
	 *
	 */
	static final int HEADER_COLOUR = 4;

	/**
	 * For use as a type in the getCSSClass() function.
	 *
	 */
	static final int SUB_HEADER_COLOUR = 5;

	/**
	 * For use as a type in the getCSSClass() function.
	 * This refers to the style of the text that make up fields that the user inserts or performs actions on.
	 */
	static final int FIELD_TEXT = 6;

	/**
	 * Connection name: User Server
	 */
	static final String USER_CONNECTION_NAME = "User";

	/**
	 * Connection name: Query Server
	 */
	static final String QUERY_CONNECTION_NAME = "Query";

	/**
	 * Connection name: Category Server
	 */
	static final String CATEGORY_CONNECTION_NAME = "Category";

	/**
	 * Connection name: Idol Server (IBASE)
	 */
	static final String IDOL_CONNECTION_NAME = "IDOL";

	/**
	 * Connection name: User Admin Server (EIB)
	 */
	static final String UA_CONNECTION_NAME = "UA";

	/**
	 * Connection name: Document Retrieval Engine
	 */
	static final String DRE_CONNECTION_NAME = "DRE";

	/**
	 * Connection name: Classification Server
	 */
	static final String CLASS_CONNECTION_NAME = "Class";



	//Config keys

	String CONFIG_IDOL_HOST               = "IDOLHost";
	String CONFIG_IDOL_PORT               = "IDOLPort";
	String CONFIG_IDOL_PROTOCOL           = "IDOLProtocol";
	String CONFIG_IDOL_RETRIES            = "IDOLRetries";
	String CONFIG_IDOL_TIMEOUT            = "IDOLTimeout";

	String CONFIG_USER_HOST               = "UserHost";
	String CONFIG_USER_PORT               = "UserPort";
	String CONFIG_USER_PROTOCOL           = "UserProtocol";
	String CONFIG_USER_RETRIES            = "UserRetries";
	String CONFIG_USER_TIMEOUT            = "UserTimeout";

	String CONFIG_CATEGORY_HOST           = "CategoryHost";
	String CONFIG_CATEGORY_PORT           = "CategoryPort";
	String CONFIG_CATEGORY_PROTOCOL       = "CategoryProtocol";
	String CONFIG_CATEGORY_RETRIES        = "CategoryRetries";
	String CONFIG_CATEGORY_TIMEOUT        = "CategoryTimeout";

	String CONFIG_QUERY_HOST              = "QueryHost";
	String CONFIG_QUERY_PORT              = "QueryPort";
	String CONFIG_QUERY_PROTOCOL          = "QueryProtocol";
	String CONFIG_QUERY_RETRIES           = "QueryRetries";
	String CONFIG_QUERY_TIMEOUT           = "QueryTimeout";

	String CONFIG_ENCODING                = "CharacterEncoding";

	/**
	 * A CharcterEncoding combo used to ensure coherent strings throughout the portal.
	 * Some search engines may not accept certain groups of characters in query that they
	 * do not accept.
	 *
	 */
	String CONFIG_REFERENCE_ENCODING      = "ReferenceEncoding";

	String CONFIG_DATABASE_PRIVILEGE      = "DatabasePrivilegeName";

	String CONFIG_DATABASE_LIST_SIZE      = "DatabaseListSize";

	/**
	 * Used to set the default logo to be included with search results.
	 *
	 */
	String CONFIG_DEFAULT_LOGO            = "DefaultLogoName";

	/**
	 * Set the name of the field to be used to search for the images.
	 *
	 */
	String CONFIG_LOGO_FIELD_NAME         = "DocImageFieldName";

	/**
	 * A boolean set to true if doc reference values and unique identifiers for all doc information
	 * should be treated as one and the same.
	 *
	 */
	String CONFIG_USE_DOC_IDS             = "UseDocumentIDs";

	/**
	 * Sends text to portal defined error log.
	 *
	 */
	public void log( String szMessage );

	/**
	 * Returns the current AutonomyPortalUser object.
	 *
	 */
	public AutonomyPortalUser getUser( );

	public String makeFormName(String sServiceName);

	public String makeParameterName(String sParameterName);

	public String makeLink( String sLocalLink );

	public String makeFormActionLink( String sLocalLink );

	public String makeAbstractFormFields( );

	public String makeAbstractFormFields( String sParams );

	public String getCSSClass( int nType );

	public String getRequestParameter( String sKey );

	public String getSafeRequestParameter( String sKey, String sDefaultValue );

	public Enumeration getRequestParameterNames( );

	public String[] getRequestParameterValues( String sKey );

	public Object getSessionAttribute(String key);

	public Enumeration getSessionAttributeNames( );

	public Object getSafeSessionAttribute(String key, Object defaultValue);

	public void setSessionAttribute(String key, Object value);

	/**
	 * puts the given object into a common Hashtable so there is little that each portal has to know
	 * about how it is done. The portal should create the parameter value for the parameter name isPortlet
	 * and a value that identifies the portleService so that intra service (or servlet) data transfer
	 * can be provided.
	 *
	 */
	public void putParameter(String key, Object value);

	public Object getParameter(String key);

	public PortletConfigFile getConfig( );

	public String getTempDir( );

	public String getSecurityString( );

	public AciConnection getDRE( );

	public AciConnection getUAServer( );

	public AciConnection getClassServer( );

	public IDOLService getIDOLService();

    public String readConfigParameter(String sKey, String sPreset);
}
