/*
 * Adapts BaseService to plain servlet requests. The constructor takes the user name from the
 * request's remote user and reads the config file path from the CfgFilePath init parameter of the
 * /AutonomyPortlets context. It then loads that config and sets up logging. The make* methods
 * build form names, parameter names and links, with links pointing into the AutonomyPortlets web
 * app under "Autonomy" plus the portlet name. Parameter and session access delegate to the stored
 * request and session, and makeParameterName records each escaped name against its original in the
 * shared m_hMap.
 */
package com.torbetia.APSL;

import com.torbetia.utilities.StringUtils;

import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUtils;

class SybaseService extends BaseService
{
	private static String cm_sFileSeparator = System.getProperty("file.separator");

	private HttpServletRequest m_request = null;
	private HttpServletResponse m_response = null;
	private HttpSession m_session = null;

	// Constants used to read the config file path from the (simulated) deployment descriptor
	private String sWebAppName = "AutonomyPortlets";
	/**
	 * Set in the constructor and read again only by toString.
	 */
	private String sCfgFilePath = null;

	// PrintWriter to output to
	private PrintWriter m_pwOut = null;

	SybaseService(HttpServletRequest p_request, HttpServletResponse p_response, String p_szPortletName) throws APSLException
	{
		super(p_szPortletName);

		// A failure to get the writer is swallowed, which leaves m_pwOut null.
		try{m_pwOut = p_response.getWriter();}catch(Exception e){}

		m_request = p_request;
		m_response = p_response;
		m_session = m_request.getSession();
		String sUsername = null;

		if (m_session != null)
		{
			try{

				sUsername = m_request.getRemoteUser();
				if (sUsername != null && sUsername.length() != 0)
				{
					// Extract the value between the first '=' and the first ','
					int nBeginIndex = sUsername.indexOf("=");
					int nEndIndex = sUsername.indexOf(",");
					// A remote user such as "cn=user1,o=org" becomes "user1". A name with no '=',
					// no ',', or with the ',' before the '=', is kept whole.
					if (nBeginIndex > -1 && nEndIndex > -1 && nBeginIndex < nEndIndex)
						sUsername = sUsername.substring((nBeginIndex+1), nEndIndex);
				}
			}catch(Exception e){e.printStackTrace();}

			// We have a username, so set it now
			m_autonomyUser = new AutonomyPortalUser(sUsername);
		}

		// Read the cfgfile path from the CfgFilePath init parameter of the
		// AutonomyPortlets web app's ServletContext.
		sCfgFilePath = p_request.getSession().getServletContext().getContext(new StringBuffer().append("/").append(sWebAppName).toString()).getInitParameter("CfgFilePath");

		// Read the configuration from the cfg file
		readCfgFromFile(sCfgFilePath);

		setupLogging();
	}

	public String makeFormName(String p_name)
	{
		String sFormName = null;

		if (p_name != null)
		{
			// Prepend form_<portletName>_ to the formName.
			sFormName = new StringBuffer().append("form_").append(m_szPortletName).append("_").append(StringUtils.javaScriptEscape(p_name)).toString();
		}

		return sFormName;
	}

	public String makeParameterName(String p_name)
	{
		String sParamName = null;

		if (p_name != null)
		{
			sParamName = StringUtils.javaScriptEscape(p_name);
			// Records the escaped name against the original in m_hMap; makeFormName keeps no such
			// record.
			m_hMap.put(sParamName, p_name);
		}

		return sParamName;
	}

	public String makeLink(String p_name)
	{
		String sURL = "";
		String sWholeURL = HttpUtils.getRequestURL(m_request).toString();
		if (sWholeURL != null)
		{
			String sTempURL = sWholeURL.substring(0, sWholeURL.indexOf("/", 10));
			sURL = new StringBuffer().append(sTempURL).append("/").append(sWebAppName).append("/Autonomy").append(m_szPortletName).toString();
		}

		// Appended in every case, so if sWholeURL were null the result would be just "/" plus
		// p_name.
		sURL = new StringBuffer().append(sURL).append("/").append(p_name).toString();

		return sURL;
	}

	public String makeFormActionLink(String p_name)
	{
		return "";
	}

	/**
	 * Both overloads return a single space and add no hidden fields.
	 */
	public String makeAbstractFormFields()
	{
		return " ";
	}

	public String makeAbstractFormFields(String p_szHiddenFieldID)
	{
		return " ";
	}

	/**
	 * TEXT_1, TEXT_2 and FIELD_TEXT map to "normal", the header and colour ids map to
	 * "normalbold", and any other id gives a single space.
	 */
	public String getCSSClass(int p_nCSSEnumID)
	{
		String sCSSClassName = null;

		switch (p_nCSSEnumID)
		{
		case TEXT_1:

			sCSSClassName = "normal";
			break;

		case TEXT_2:

			sCSSClassName = "normal";
			break;

		case HEADER_TEXT_1:

			sCSSClassName = "normalbold";
			break;

		case HEADER_TEXT_2:

			sCSSClassName = "normalbold";
			break;

		case HEADER_COLOUR:

			sCSSClassName = "normalbold";
			break;

		case SUB_HEADER_COLOUR:

			sCSSClassName = "normalbold";
			break;

		case FIELD_TEXT:

			sCSSClassName = "normal";
			break;

		default:

			sCSSClassName = " ";
			break;
		}

		return sCSSClassName;
	}

	public String getRequestParameter(String p_name)
	{
		String sParamValue = null;

		if (p_name != null)
		{
			sParamValue = m_request.getParameter(p_name);
		}

		return sParamValue;
	}

	/**
	 * Falls back to the default only when the parameter is absent; an empty submitted value is
	 * returned as is.
	 */
	public String getSafeRequestParameter(String p_name, String p_defaultValue)
	{
		String sParamValue = getRequestParameter(p_name);

		if (sParamValue == null)
		{
			sParamValue = p_defaultValue;
		}

		return sParamValue;
	}

	public Enumeration getRequestParameterNames()
	{
		return m_request.getParameterNames();
	}

	public String[] getRequestParameterValues(String p_name)
	{
		String[] arrsParamValue = null;

		if (p_name != null)
		{
			arrsParamValue = m_request.getParameterValues(p_name);
		}

		return arrsParamValue;
	}

	public Object getSessionAttribute(String p_name)
	{
		Object objAttribute = null;

		if (m_session != null)
		{
			objAttribute = m_session.getAttribute(p_name);
		}

		return objAttribute;
	}

	/**
	 * Returns null rather than an empty enumeration when there is no session.
	 */
	public Enumeration getSessionAttributeNames()
	{
		Enumeration enumerationOfSessionAttributeNames = null;

		if (m_session != null)
		{
			enumerationOfSessionAttributeNames = m_session.getAttributeNames();
		}

		return enumerationOfSessionAttributeNames;
	}

	public Object getSafeSessionAttribute(String p_name, Object p_defaultValue)
	{
		Object objAttribute = getSessionAttribute(p_name);

		if (objAttribute == null)
		{
			objAttribute = p_defaultValue;
		}

		return objAttribute;
	}

	public void setSessionAttribute(String p_name, Object p_value)
	{
		// Without a session the value is dropped without notice.
		if (m_session != null)
		{
			m_session.setAttribute(p_name, p_value);
		}
	}

	public String toString()
	{
		// Reports the user name, portlet name and config path captured at construction.
		return new StringBuffer().append("UserName: ").append(getUser().getName()).append(", PortletName: ").append(m_szPortletName).append(", CfgFilePath: ").append(sCfgFilePath).toString();
	}
}
