package com.torbetia.APSL;

import com.torbetia.aci.AciConnection;
import com.torbetia.aci.AciConnectionDetails;
import com.torbetia.aci.services.IDOLService;
import com.torbetia.portlet.PortletUtils;
import com.torbetia.utilities.LogFile;
import com.torbetia.utilities.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

/**
 * This class implements part of the PortalService class. Common functionality which revolves around
 * dealing with the configuration file, IDOL servers and so on is performed by this class.
 *
 */
abstract class BaseService implements PortalService
{

	/**
	 * These static fields are shared by every service in the JVM. Reading a config file or
	 * resolving a connection here changes it for all portlets and users.
	 */
	protected static PortletConfigFile     m_cfConfig    = null;                    // The one true config file (our configuration)
	protected static AciConnection         m_acioDRE     = null;                    // The one true DRE server connection object
	protected static AciConnection         m_acioUA      = null;                    // The one true UA server connection object
	protected static AciConnection         m_acioClass   = null;                    // The one true Class server connection object
   protected static IDOLService           m_idolService = null;
	/**
	 * Each service starts with an unnamed, non-admin user until the subclass reads the principal.
	 */
	protected        AutonomyPortalUser    m_autonomyUser = new AutonomyPortalUser(); // Username of the user the portlet is running under
	protected        LogFile               m_logFile      = null;                    // Log file used for debugging output.
	/**
	 * Per-instance values from putParameter. getParameter consults them only after the config
	 * file.
	 */
	protected        HashMap               m_hMap         = new HashMap();           // Various settings etc.
	protected        String                m_szPortletName;                          // Name of the portlet, may be used in HTML page forms etc.
	private          String                m_sSecurityString;

	protected BaseService(String PortletName)
	{
		m_szPortletName = PortletName;
	}

	/**
	 * Return the configuration file.
	 * @return The configuration file. 
	 */
	public PortletConfigFile getConfig()
	{
		return m_cfConfig;
	}
	
	/**
	 * Return the APSLUser object representing the user the portlet is running under
	 * @return The APSLUser object for the user the portlet is running under
	 */
	public AutonomyPortalUser getUser()
	{
		return m_autonomyUser;	
	}

	/**
	 * Store a value for later recall.
	 * @param Name The name of the value to store.
	 * @param Val The Value.
	 */
	public void putParameter(String Name, Object Val)
	{
		// Null names and null values are ignored, so a stored value cannot be cleared through this
		// method.
		if ((Name!=null) && (Val!=null))
			m_hMap.put(Name,Val);
	}

	/**
	 * Read a value from the configuration file, or else one previously stored.
	 * @param Name The name of the value to read.
	 * @return The value to read. 
	 */
	public Object getParameter(String Name)
	{
		Object Val = null;

		// Without a portlet name nothing is looked up, not even values stored with putParameter.
		if ((Name != null) && (m_szPortletName != null))
		{
			if (m_cfConfig != null)
				Val = m_cfConfig.getPortletParam(m_szPortletName, Name, null);

			if (Val == null && m_hMap != null)
				Val = m_hMap.get(Name);
		}

		return Val;
	}

	/**
	 * Gets a temporary directory suitable for storing temporary files.
	 * @return Name of temp directory.
	 */
	public String getTempDir()
	{
		return System.getProperty("java.io.tmpdir");
	}

	/**
	 * Logs a message to the log destination for this service.
	 * @param Text The message to placed in the log
	 */
	public void log(String Text)
	{
		if (m_logFile != null)
			m_logFile.log(Text);
	}

	protected void debugLog(String Text)
	{
		System.err.println(Text);
	}

	/**
	 * Whether the file sPath lies inside the folder sFolder, both made canonical; a path that
	 * cannot be resolved does not.
	 */
	static boolean isInFolder(String sPath, String sFolder)
	{
		try
		{
			return new File(sPath).getCanonicalPath().startsWith(new File(sFolder).getCanonicalPath() + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * The service is built once from the config present at the first call and then shared
	 * statically. Later config changes do not reach it. It is built under a lock shared by all
	 * services, so no other thread meets it before its connections are set.
	 */
	public IDOLService getIDOLService()
	{
		synchronized (BaseService.class)
		{
			if  (m_idolService == null)
			{
				m_idolService = new IDOLService();
				m_idolService.setUserConnectionDetails(getUserConnection());
				m_idolService.setCategoryConnectionDetails(getCategoryConnection());
				m_idolService.setQueryConnectionDetails(getQueryConnection());
				m_idolService.setCallDocsByReference(
						!StringUtils.isTrue(readConfigParameter("UseDocumentIDs", "false")));
			}
		}
		return m_idolService;
	}

	protected AciConnectionDetails getUserConnection()
	{
		String Host = readIDOLParameter("UserHost", "IDOLHost");
		String Port = readIDOLParameter("UserPort", "IDOLPort");
		String Protocol = readIDOLParameter("UserProtocol", "IDOLProtocol");
		String Retries = readIDOLParameter("UserRetries", "IDOLRetries");
		String Timeout = readIDOLParameter("UserTimeout", "IDOLTimeout");
		String Encoding = readConfigParameter("CharacterEncoding", "UTF-8");

		AciConnectionDetails ConnDetails = new AciConnectionDetails();
		ConnDetails.setHost(Host);
		// A missing or non-numeric port, retry count or timeout becomes 0 rather than failing.
		ConnDetails.setPort(StringUtils.atoi(Port, 0));
		ConnDetails.setProtocol(StringUtils.strValid(Protocol) ? Protocol : "http");
		ConnDetails.setRetries(StringUtils.atoi(Retries, 0));
		ConnDetails.setTimeout(StringUtils.atoi(Timeout, 0));
		ConnDetails.setCharacterEncoding(Encoding);

		return ConnDetails;
	}

	protected AciConnectionDetails getQueryConnection()
	{
		String Host     = readIDOLParameter("QueryHost", "IDOLHost");
		String Port     = readIDOLParameter("QueryPort", "IDOLPort");
		String Protocol = readIDOLParameter("QueryProtocol", "IDOLProtocol");
		String Retries  = readIDOLParameter("QueryRetries", "IDOLRetries");
		String Timeout  = readIDOLParameter("QueryTimeout", "IDOLTimeout");
		String Encoding = readConfigParameter("CharacterEncoding", "UTF-8");

		AciConnectionDetails ConnDetails = new AciConnectionDetails();
		ConnDetails.setHost(Host);
		ConnDetails.setPort(StringUtils.atoi(Port, 0));
		ConnDetails.setProtocol(StringUtils.strValid(Protocol) ? Protocol : "http");
		ConnDetails.setRetries(StringUtils.atoi(Retries, 0));
		ConnDetails.setTimeout(StringUtils.atoi(Timeout, 0));
		ConnDetails.setCharacterEncoding(Encoding);

		return ConnDetails;
	}

	protected AciConnectionDetails getCategoryConnection()
	{
		String Host     = readIDOLParameter("CategoryHost", "IDOLHost");
		String Port     = readIDOLParameter("CategoryPort", "IDOLPort");
		String Protocol = readIDOLParameter("CategoryProtocol", "IDOLProtocol");
		String Retries  = readIDOLParameter("CategoryRetries", "IDOLRetries");
		String Timeout  = readIDOLParameter("CategoryTimeout", "IDOLTimeout");
		String Encoding = readConfigParameter("CharacterEncoding", "UTF-8");

		AciConnectionDetails ConnDetails = new AciConnectionDetails();
		ConnDetails.setHost(Host);
		ConnDetails.setPort(StringUtils.atoi(Port, 0));
		ConnDetails.setProtocol(StringUtils.strValid(Protocol) ? Protocol : "http");
		ConnDetails.setRetries(StringUtils.atoi(Retries, 0));
		ConnDetails.setTimeout(StringUtils.atoi(Timeout, 0));
		ConnDetails.setCharacterEncoding(Encoding);

		return ConnDetails;
	}

	private String readIDOLParameter(String ServerSpecificName, String IDOLName)
	{
		// The server-specific name wins, then the shared IDOL name, then "". For example,
		// QueryHost unset and IDOLHost "h" give "h".
		return readConfigParameter(ServerSpecificName, readConfigParameter(IDOLName, ""));
	}

	/**
	 * Get a value from the configuration file.
	 * @param Name The value to read.
	 * @param defaultValue The value to use if it is not set.
	 * @return The value to read
	 */
	public String readConfigParameter(String Name, String defaultValue)
	{
		// This requires a config file to have been read, since getConfig() is dereferenced
		// directly.
		return getConfig().getPortletParam(m_szPortletName, Name, defaultValue);
	}

	/**
	 * Gets the connection to the default DRE.
	 * @return The DRE connection, or null if the DRE is not
	 *          configured.
	 */
	public AciConnection getDRE()
	{
		// A null result is not cached, so an unconfigured server is looked up again on every call.
		if (m_acioDRE == null)
		{
			// The "Query" prefix is tried before the "DRE" prefix, so QueryHost overrides DREHost.
			m_acioDRE = getServer("Query");
			
			if (m_acioDRE == null)
				m_acioDRE = getServer("DRE");
		}

		return m_acioDRE;
	}

	/**
	 * Gets the connection to the default UA Server.
	 * @return The UA connection, or null if the UA is not
	 *          configured.
	 */
	public AciConnection getUAServer()
	{
		if (m_acioUA == null)
		{
			// The "User" prefix is tried before the "UA" prefix.
			m_acioUA = getServer("User");
			
			if (m_acioUA == null)
				m_acioUA = getServer("UA");
		}

		return m_acioUA;
	}
	
	/**
	 * Gets the connection to the default Classification Server.
	 * @return The Classification connection, or null if the
	 *          Classification Server is not configured.
	 */
	public AciConnection getClassServer()
	{
		if (m_acioClass == null)
		{
			// The "Category" prefix is tried before the "Class" prefix.
			m_acioClass = getServer("Category");
			
			if (m_acioClass == null)
				m_acioClass = getServer("Class");
		}

		return m_acioClass;
	}

	/**
	 * Retrieve a new ACIConnection object with settings
	 * read from configuration.
	 * @return New ACIConnection object, or null if host or port are missing or invalid.
	 */

	public AciConnection getServer(String Name)
	{
		AciConnection acio = null;
		PortletConfigFile cfConfig  = getConfig();

		if ((Name != null) && (cfConfig != null))
		{
			boolean bValid = true;
			acio = new AciConnection();

			if (acio != null)
			{
				String cHost = getServerParameterWithIDOLDefault(Name, "Host");

				if (StringUtils.strValid(cHost))
					acio.setAciHost(cHost);
				else
					bValid = false;

				// The connection is kept only when both a host and a numeric port are found.
				// Otherwise null is returned.
				if (bValid)
				{
					String cPort = getServerParameterWithIDOLDefault(Name, "Port");

					if (StringUtils.strValid(cPort))
					{
						try
						{
							acio.setAciPort(Integer.parseInt(cPort));
						}
						catch (NumberFormatException E)
						{
							bValid = false;
						}
					}
					else
						bValid = false;
				}

				if (bValid)
				{
					// The lookup order is NameRetries, IDOLRetries, ACIServerRetries. Unlike the
					// port, a non-numeric value throws NumberFormatException out of this method.
					String cRetries = getServerParameterWithIDOLDefault(Name, "Retries");
					if (!StringUtils.strValid(cRetries))
						cRetries = (String)getParameter("ACIServerRetries");
					if (StringUtils.strValid(cRetries))
						acio.setRetries(Integer.parseInt(cRetries));

					String cTimeout = getServerParameterWithIDOLDefault(Name, "Timeout");
					if (!StringUtils.strValid(cTimeout))
						cTimeout = (String)getParameter("ACIServerTimeout");
					if (StringUtils.strValid(cTimeout))
						acio.setTimeout(Integer.parseInt(cTimeout));

					String cProtocol = getServerParameterWithIDOLDefault(Name, "Protocol");
					if (!StringUtils.strValid(cProtocol))
						cProtocol = (String)getParameter("ACIServerProtocol");
					// The protocol always ends up set, defaulting to "http".
					if (!StringUtils.strValid(cProtocol))
						cProtocol = "http";
					if (StringUtils.strValid(cProtocol))
						acio.setProtocol(cProtocol);

					// The lookup order is NameEncoding, IDOLEncoding, CharacterEncoding,
					// ACIServerEncoding, then "utf-8".
					String cEncoding = getServerParameterWithIDOLDefault(Name, "Encoding");
					if (!StringUtils.strValid(cEncoding))
						cEncoding = (String)getParameter("CharacterEncoding");
					if (!StringUtils.strValid(cEncoding))
						cEncoding = (String)getParameter("ACIServerEncoding");

					if (!StringUtils.strValid(cEncoding))
						cEncoding = "utf-8";
					if (StringUtils.strValid(cEncoding))
						acio.setCharacterEncoding(cEncoding);
				}
			}

			if (bValid == false)
				acio = null;
		}

		return acio;
	}

	private String getServerParameterWithIDOLDefault(String engineName, String parameterSuffix)
	{
		// The result is cast to String, so a non-String stored through putParameter under this
		// name throws ClassCastException.
		String result = (String)getParameter(engineName + parameterSuffix);

		if (!StringUtils.strValid(result))
			result = (String)getParameter("IDOL" + parameterSuffix);

		return result;
	}

	public String getSecurityString()
	{
		// The string is cached per service once found. While no UA server is configured it stays
		// null and is retried.
		if (m_sSecurityString == null)
		{
			AciConnection conn = getUAServer();
			if (conn != null)
				m_sSecurityString = PortletUtils.getUserSecurityString(conn, getUser().getName());
		}
		return m_sSecurityString;
	}

	/**
	 * Sets up any logging required.
	 */
	protected void setupLogging()
	{
		String szLog = (String)getParameter("DoLogging");
		if (StringUtils.isTrue(szLog))
		{
			String LogDirectory = (String)getParameter("LogDirectory");

			String MaxSize = (String)getParameter("MaxLogFileSize");
			// The log file is the directory plus the user name, so the user must already be read.
			// MaxLogFileSize defaults to 1024 when missing or non-numeric.
			String LFile = StringUtils.ensureSeparatorAtEnd(LogDirectory) + getUser().getName();
			m_logFile = new LogFile(LFile, StringUtils.atoi(MaxSize, 1024));	
		}
	}

	/**
	 * Reads a configuration file
	 */
	protected void readCfgFromFile(String cCfgFile)
	throws APSLException
	{
		try
		{
			// This replaces the static config shared by all services, including those already
			// constructed.
			m_cfConfig = PortletConfigFile.getInstance(cCfgFile);

		}
		catch (FileNotFoundException E)
		{
			throw new APSLException("Configuration file could not be read - file not found:" + E.getMessage());
		}
	}

}
