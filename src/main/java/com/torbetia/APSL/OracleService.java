/*
 * Implements the portal service directly for an Oracle portal using the v1 provider API, and keeps
 * its own config, user, log file and parameter map. The constructor takes the render request from
 * a request attribute, then its session and portlet. Only when the portlet is present does it load
 * the portlet's config file, build the user and set up logging, in that order because the log file
 * is named after the user. getParameter and readConfigParameter both read this portlet's entries
 * in the config file, falling back to the map filled by putParameter or to a caller default. The
 * server getters build connection details from per-server host and port keys with IDOL-wide
 * fallbacks.
 */
package com.torbetia.APSL;

import com.torbetia.aci.AciConnection;
import com.torbetia.aci.AciConnectionDetails;
import com.torbetia.aci.services.IDOLService;
import com.torbetia.portlet.AutonomyPortlet;
import com.torbetia.portlet.PortletUtils;
import com.torbetia.utilities.LogFile;
import com.torbetia.utilities.StringUtils;

import java.io.FileNotFoundException;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import oracle.portal.provider.v1.PortletRenderRequest;
import oracle.portal.provider.v1.ProviderSession;
import oracle.portal.provider.v1.http.HttpPortletRendererUtil;

class OracleService
	implements PortalService
{
	private static String	cm_sFileSeparator	= System.getProperty("file.separator");

	private LogFile				m_logFile			= null;
	/**
	 * Holds values added by putParameter; getParameter consults it only after the config file
	 * yields nothing.
	 */
	private HashMap				m_hMap				= null;
	private AutonomyPortalUser	m_autonomyUser		= null;

	private HttpServletRequest	m_request = null;
	private ProviderSession		m_session = null;

	private PortletConfigFile	m_cfConfig	= null;
	private String				m_szPortletName	= "";

	/**
	 * Set only when the portlet is present; getSecurityString passes it to the user-security
	 * lookup.
	 */
	private String sUserName = null;
	
	OracleService(HttpServletRequest request, String portletName)
	{
		m_hMap = new HashMap();
		m_request = request;
		m_szPortletName = portletName;

		PortletRenderRequest prRequest = (PortletRenderRequest) m_request.getAttribute("oracle.portal.PortletRenderRequest");
		AutonomyPortlet portlet = (AutonomyPortlet)(Object)prRequest.getPortlet();

		m_session = prRequest.getSession();

		if (portlet != null)
		{
			// read cfg file
			readCfgFromFile(portlet.getCfgFilePath());

			sUserName = prRequest.getUser().getName();
			m_autonomyUser	= new AutonomyPortalUser(sUserName);

			setupLogging();
		}
	}

	protected void setupLogging()
	{
		// The DoLogging switch is read through getParameter, so a config file value outranks a
		// putParameter value.
		String doLogging = (String) getParameter("DoLogging");

		if (StringUtils.isTrue(doLogging))
		{
			String logDir = (String) getParameter("LogDirectory");
			String maxLogSize = (String) getParameter("MaxLogFileSize");

			// The path is the log directory with a separator ensured at its end followed by the
			// user name, so directory /logs and user user1 give /logs/user1.
			String logFilePath = StringUtils.ensureSeparatorAtEnd(logDir)+getUser().getName();
			// 1024 is passed to atoi as the fallback size for MaxLogFileSize.
			m_logFile = new LogFile(logFilePath, StringUtils.atoi(maxLogSize, 1024));
		}
	}

	public void log(String logLine)
	{
		if (m_logFile != null)
			m_logFile.log(logLine);
	}

	public AutonomyPortalUser getUser()
		{ return m_autonomyUser; }

	public String makeFormName(String unsafeName)
	{
		StringBuffer sb = new StringBuffer();
		String safeName = HttpPortletRendererUtil.portletParameter( m_request, unsafeName );

		// Prefixes "f" and turns dots, spaces, percent signs and plus signs into underscores, so a
		// qualified name a.b c becomes fa_b_c.
		sb.append("f").append(safeName.replace('.', '_').replace(' ', '_').replace('%', '_').replace('+', '_'));
		return sb.toString();
	}

	public String makeParameterName(String unsafeName)
	{
		StringBuffer sb = new StringBuffer();
		String safeName = HttpPortletRendererUtil.portletParameter( m_request, unsafeName );

		// Same rewriting with a "p" prefix; nothing is recorded, and getRequestParameter reads the
		// request by the key it is given, so callers read parameters under the returned name.
		sb.append("p").append(safeName.replace('.', '_').replace(' ', '_').replace('%', '_').replace('+', '_'));
		return sb.toString();
	}

	public String makeLink(String link)
	{
		return HttpPortletRendererUtil.absoluteLink(m_request, link);
	}

	public String makeFormActionLink(String link)
	{
		return HttpPortletRendererUtil.htmlFormActionLink(m_request, 0);
	}

	public String makeAbstractFormFields()
	{
		return HttpPortletRendererUtil.htmlFormHiddenFields(m_request, 0);
	}
	public String makeAbstractFormFields(String link)
	{
		return HttpPortletRendererUtil.htmlFormHiddenFields(m_request, 0);
	}


	public String getCSSClass(int nValue)
	{
		String sCSSClass = null;
		// Maps style constants to Oracle portal class names, with a single space for any other
		// value.
		switch( nValue )
		{
			case TEXT_1:  sCSSClass =  "PortletText1"; break;
			case TEXT_2:  sCSSClass =  "PortletText2"; break;
			case HEADER_TEXT_1:  sCSSClass =  "PortletHeading1"; break;
			case HEADER_TEXT_2:  sCSSClass =  "PortletHeading2"; break;
			case HEADER_COLOUR:  sCSSClass =  "PortletHeaderColor"; break;
			case SUB_HEADER_COLOUR:  sCSSClass =  "PortletSubHeaderColor"; break;
			case FIELD_TEXT:  sCSSClass =  "OraFieldText"; break;
			default: sCSSClass =  " "; break;
		}

		return sCSSClass;
	}

	public void putParameter(String key, Object value)
	{
		// A null key or null value is silently dropped, so the map never holds nulls.
		if( key != null && value != null )
			m_hMap.put( key, value );
	}

	public Object getParameter(String key)
	{
		Object obj = null;

		if( key != null && m_szPortletName != null )
		{
			if (m_cfConfig != null)
				obj = m_cfConfig.getPortletParam( m_szPortletName, key, null );

			if( obj == null && m_hMap != null )
				obj = m_hMap.get( key );
		}

		return obj;
	}

	public String getRequestParameter(String key)
	{
		String value = null;

		if( key != null )
		{
			// The key is used as is, with no translation from an original name.
			value = m_request.getParameter( key );
		}

		return value;
	}

	public String getSafeRequestParameter(String sName, String sDefaultValue)
	{
		String sValue = getRequestParameter( sName );
		if( sValue == null ) sValue = sDefaultValue;
		return sValue;
	}

	public String[] getRequestParameterValues(String key)
	{
		String[] values = null;

		if( key != null )
		{
			values = m_request.getParameterValues( key );
		}

		return values;
	}

	public Enumeration getRequestParameterNames()
	{
		return m_request.getParameterNames();
	}

	public Enumeration getSessionAttributeNames()
	{
		Enumeration values = null;

		if( m_session != null )
		{
			values = m_session.getAttributeNames();
		}

		return values;
	}

	public Object getSessionAttribute(String attribute)
	{
		Object value = null;

		if( m_session != null )
		{
			value = m_session.getAttribute( attribute );
		}

		return value;
	}

	public Object getSafeSessionAttribute(String sName, Object oDefaultValue)
	{
		Object oValue = getSessionAttribute( sName );
		if( oValue == null ) oValue = oDefaultValue;
		return oValue;
	}

	public void setSessionAttribute(String sName, Object oValue)
	{
		if( m_session != null )
			m_session.setAttribute( sName, oValue );
	}

	public PortletConfigFile getConfig()
		{ return m_cfConfig; }

	public String getTempDir()
	{
		return System.getProperty("java.io.tmpdir");
	}

	public IDOLService getIDOLService()
	{
		// Each of the three servers gets its own details, built with the same host and port
		// fallbacks as getServer.
		return new IDOLService(getServerDetails("Query"), getServerDetails("User"), getServerDetails("Category"));
	}

	public String getSecurityString()
	{
		AciConnection uaServer =  getUAServer();
		// Asks the User server for the security string of the render request's user name;
		// sUserName stays null if no portlet was found.
		return PortletUtils.getUserSecurityString(uaServer, sUserName);
	}

	// read stuff from cfg
	private void readCfgFromFile(String sCfgFilePath)
	{
		if (sCfgFilePath != null)
		{
			// A missing file is ignored, leaving m_cfConfig null so getParameter relies on the map
			// and readConfigParameter returns defaults.
			try {
				m_cfConfig	= PortletConfigFile.getInstance(sCfgFilePath);
			} catch (FileNotFoundException fe) {}
		}
	}
	

	public AciConnection getDRE()
	{
		return getServer("Query");
	}

	public AciConnection getUAServer()
	{
		return getServer("User");
	}

	public AciConnection getClassServer()
	{
		return getServer("Category");
	}

	/**
	 * Every call returns a new AciConnection to the named server's Host and Port, or else to
	 * IDOLHost and IDOLPort.
	 */
	private AciConnection getServer(String name)
	{
		return new AciConnection(getServerDetails(name));
	}

	private AciConnectionDetails getServerDetails(String name)
	{
		AciConnectionDetails details = new AciConnectionDetails();
		// For name Query the host is QueryHost, else IDOLHost, else an empty string.
		details.setHost(readConfigParameter(name+"Host", readConfigParameter("IDOLHost", "")));
		// The port follows the same chain through QueryPort and IDOLPort, with 0 passed to atoi as
		// the fallback.
		details.setPort(StringUtils.atoi(readConfigParameter(name+"Port", readConfigParameter("IDOLPort", "")), 0));
		return details;
	}

	/**
	*
	* Looks up the key in the Portal Configuration file, returns the value or the default value if there was an error
	*
	*/
	public String readConfigParameter(String key, String defaultValue)
	{
		if (m_cfConfig == null)
			return defaultValue;
		return getConfig().getPortletParam(m_szPortletName, key, defaultValue);
	}

}
