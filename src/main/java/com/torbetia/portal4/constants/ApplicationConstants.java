package com.torbetia.portal4.constants;

/**
 * This class defines all constants that are usually defined
 * in web.xml of portal, like those used in servletContext.
 */

public class ApplicationConstants {

    /** This is the context parameter name for
     * defining the relative location of the ini file for the
     * application. Use as key to get the ini file name */
	public static final String CONTEXT_PARAM_PORTAL_CONFIG_PATH = "PortalConfigFile";

	// below is list of keys for application context values.
	// Here we use servlet context as a way to pass parameters to the application.


	/** Version of the portal */
    public static final String SERVLET_CONTEXT_KEY_VERSION = "Version";
	/** Organization the installation will be installed in */
	public static final String SERVLET_CONTEXT_KEY_ORGANIZATION = "Organ";
	/** This is the relative path where the PiB_Config.ini is for the portal */
	public static final String SERVLET_CONTEXT_KEY_PORTAL_CFG_DIR = "PiBConfig";

	/** This is used to decide the banner text/image
	 * IDOL uses it to determine company logo */
	public static final String SERVLET_CONTEXT_KEY_BANNER_TYPE = "Banner";

	/** This is the default stylesheet url that will be applied for all pages */
	public static final String SERVLET_CONTEXT_KEY_STYLESHEET = "Stylesheet";

	/** This is the default stylesheet to apply to pages */
	public static final String SERVLET_CONTEXT_KEY_DEFAULT_PAGESTYLE = "PageStyle";

	/** Maximum users to display */
	public static final String SERVLET_CONTEXT_KEY_MAX_USERS_DISPLAY = "MaxUsersDisplay";

	/** Maximum username length as defined in Licensing manager and prune */
	public static final String SERVLET_CONTEXT_KEY_MAX_USERNAME_LENGTH = "MaxUsername";

	/** This is the default username to be used in HumanMachine calls when
	 * no username is passed in */
	public static final String SERVLET_CONTEXT_KEY_DEFAULT_USERNAME = "DefaultUsername";

	/** The setup user used to configure things before header is updated */
	public static final String SERVLET_CONTEXT_KEY_DEFAULT_SETUP_USER = "DefaultSetup";

	/** This is used by Personalize to decide where to show the 'new user' link: */
	public static final String SERVLET_CONTEXT_KEY_ALLOW_REGISTRATION = "AllowReg";

	/** Comma separated list of ISO codes for languages that the portal implements */
	public static final String SERVLET_CONTEXT_KEY_LANG_TYPES = "LanguageTypes";

	/** Comma separated list of full names of ISO languages.<br>
	 * Used in conjunction with LanguageTypes. must be in same order */
	public static final String SERVLET_CONTEXT_KEY_LANG_DISPLAY_NAMES = "LanguageNames";

	/** This is the full path to the logfile for the application */
	public static final String SERVLET_CONTEXT_KEY_LOGFILE = "LogFile";

	/** This method of login to application (eg. desktop, single login portlet) */
    public static final String SERVLET_CONTEXT_KEY_LOGIN_METHOD = "LoginMethod";

	/** How the system authenticates users (fast, friendly etc) */
    public static final String SERVLET_CONTEXT_KEY_AUTHENTICATION_METHOD = "AutnMethod";

	/** Role to determine if user has admin rights */
	public static final String SERVLET_CONTEXT_KEY_ADMIN_ROLE = "AdminRole";


	/** Role to determine if a user has base rights */
	public static final String SERVLET_CONTEXT_KEY_BASE_ROLE = "BaseRole";

	/** Role of a guest user in the system */
    public static final String SERVLET_CONTEXT_KEY_GUEST_ROLE = "GuestRole";

}
