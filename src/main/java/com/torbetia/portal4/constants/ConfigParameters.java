package com.torbetia.portal4.constants;

/**
 * Section and parameter names looked up in the portal configuration file. Changing a value changes
 * the key that is read, so existing configuration files would no longer match.
 */
public class ConfigParameters {

	// Section Names
	public static final String PORTAL_SECTION = "Portal";
	public static final String LANGUAGE_SECTION = "Language";
	/**
	 * UserPageInfo reads this section through the literal "StyleDefaults". Renaming the constant's
	 * value alone would not move those reads. Its keys are DefaultBackground, DefaultPageStyle,
	 * DefaultButtonStyle and DefaultPageImage.
	 */
	public static final String STYLEDEFAULTS_SECTION = "StyleDefaults";
	public static final String LOG_SECTION = "Log";
	public static final String ADMIN_SECTION = "Admin";
	/**
	 * Section names are distinct from parameter names. A parameter such as AdminRole is only found
	 * in the section its reader passes.
	 */
	public static final String SECURITY_SECTION = "Security";

	//Parameter Names
	/** Version of the portal (not the name) */
	public static final String VERSION = "Version";

	/** Name of the organization that owns the running instance */
	public static final String ORGANIZATION = "OrganizationName";

	/** Language types that the portal supports, separated by comma "," */
	public static final String LANGUAGE_TYPES = "LanguageTypes";

	/** Display names of the supported language types */
	public static final String LANGUAGE_DISPLAY_NAMES = "LanguageTypesDisplayNames";


	/** This value is used to decide what type of banner to display */
	public static final String BANNER_TYPE = "BannerType";

	/** The URL of the stylesheet applied to page */
	public static final String DEFAULT_STYLESHEET = "DefaultStyleSheet";

	/** File name of the default page stylesheet
	 * <p>
	 * The stylesheet used when at last one of page settings is not set. */
	public static final String DEFAULT_PAGESTYLE = "DefaultPageStyle";

	/** Path used for logging all portal ouput */
	public static final String LOGFILE_PATH = "LogFilePath";

	/** Maximum size of the log file */
	public static final String LOGFILE_MAXSIZE = "LogFileMaxSize";

	/** Maximum users to display in Admin Users section */
	public static final String USERS_TO_DISPLAY = "UsersToDisplay";

	/**Used to initially set 'setup' user
	 * <p>
	 * This account is used the first time the portal is used so that no prune codes/ license files need to be recognised before any login can happen */
	public static final String DEFAULT_SETUP_USER = "DefaultSetupUser";

	/** Maximum length allowable for username */
	public static final String MAX_USERNAME_LENGTH = "MaxUserNameLength";

	/** If this is set to yes, then basic authentication gives defaults rights to user */
	public static final String ALLOW_USER_REGISTRATION = "AllowUserRegistration";

	/** Maximum URLs to display in Admin Default URLs section */
	public static final String URL_TO_DISPLAY = "URLToDisplay";

	/** Maximum bookmarks users may save */
	public static final String MAX_BOOKMARKS = "MaxBookmarks";

	/** List of security roles of portal administrator.
	 * <p>
	 * User having any of this roles can access the settings.
	 * Format: comma separated values */
	public static final String ADMIN_ROLE = "AdminRole";

	/** List of security roles of basic portal user (non administrator).
	 * <p>
	 * User having any of this roles can login to the portal.
	 * This is required only when application is using users configured in IdOL server (for desktop users).
	 * Format: comma separated values */
	public static final String BASE_ROLE = "BaseRole";

	/** List of security roles of portal guest user.
	 * <p>
	 * User having any of this roles can get default 'guest' settings.
	 * This is required only when application is using users configured in IdOL server (for desktop users).
	 * Format: comma separated values */
	public static final String GUEST_ROLE = "GuestRole";

	/** The login method type the application is used.
	 * <p>
	 * 0 - Desktop type
	 * <br>
	 * 1 - Implicit signon using application server security (e.g., eAutonomy in Weblogic).
	 * <br>
	 * 2 - (static) Login screen */
	public static final String LOGIN_METHOD = "LoginMethod";

	/**
	 * 0 - Use fast authentication, this is autn, which only validates session id.(no login screen even for first time access).
	 * <p>
	 * 1 - Use slow authentication: if session-id validation fails: it will display the login screen
	 * <p>
	 * */
	public static final String AUTHENTICATION_METHOD = "Authentication";

}
