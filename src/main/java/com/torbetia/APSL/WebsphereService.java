/*
 * Adapts BaseService to the Jetspeed portlet API. Construction checks the request, response and
 * session, then runs three steps in order: it reads the config file named by the CfgFilePath
 * portlet setting, takes the user ID from the request's user, and sets up logging. Form and
 * parameter names are namespaced through the response's encodeNamespace before JavaScript
 * escaping. Links are encoded with encodeURI relative to a "jsp/" folder. Parameter and session
 * access delegate to the stored request and session.
 */
package com.torbetia.APSL;

import com.torbetia.utilities.StringUtils;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;
import org.apache.jetspeed.portlet.PortletSession;
import org.apache.jetspeed.portlet.PortletSettings;

class WebsphereService extends BaseService
{
	private PortletRequest m_request = null;
	private PortletResponse m_response = null;
	private PortletSession m_session = null;

	WebsphereService(PortletRequest p_request, PortletResponse p_response, String p_szPortletName) throws Exception
	{
		super(p_szPortletName);
		if (p_request == null)
			throw new APSLException("Cannot construct service - portlet request parameter is null.");

		if (p_response == null)
			throw new APSLException("Cannot construct service - portlet response parameter is null.");

		// A null request or response raises APSLException, but a null session raises a plain
		// Exception, which is why the constructor declares Exception.
		PortletSession session = (PortletSession) p_request.getSession();
		// The members are assigned only inside this branch and before the read steps, because
		// readCfgFileLocation and readUsername both read m_request. As a result, m_session is
		// never null on a constructed instance.
		if (session != null)
		{
			// Copy member variable values
			m_request = p_request;
			m_response = p_response;
			m_session = session;

			// Read in the portlet settings for this component instance.
			readCfgFileLocation();

			// Read the username from the request user
			readUsername();

			// Setup the logging context
			setupLogging();
		}
		else
		{
			throw new Exception("Cannot construct service - portlet session read from request is null.");
		}
	}

	private void readUsername() throws APSLException
	{
		// A null or empty user ID fails construction; there is no fallback default user.
		String sUsername = m_request.getUser().getUserID();

		if (StringUtils.strValid(sUsername))
		{
			// We have a username, so set it now
			m_autonomyUser = new AutonomyPortalUser(sUsername);
		}
		else
		{
			throw new APSLException("Could not read username from portlet request user object.");
		}
	}

	private void readCfgFileLocation() throws APSLException
	{
		String sCfgFilePKey = "CfgFilePath";

		PortletSettings portletSettings = m_request.getPortletSettings();
		// A missing or blank setting fails construction with a message that names the key.
		String sCfgFilePath = portletSettings.getAttribute(sCfgFilePKey);

		if (StringUtils.strValid(sCfgFilePath))
		{
			// Okay, now we should be able to read the
			// configuration out of the cfg file.
			readCfgFromFile(sCfgFilePath);
		}
		else
		{
			throw new APSLException("Could not open configuration file, the '" + sCfgFilePKey + "' property is not set for this portlet.");
		}        
	}

	public String makeFormName(String p_name)
	{
		String sFormName = null;

		// The name is namespaced by the response before escaping, so the same p_name gives
		// different form names under different namespaces.
		if (p_name != null)
		{
			// Prepend form_<portletName>_ to the formName.
			sFormName = new StringBuffer().append("form_").append(m_szPortletName).append("_").append(StringUtils.javaScriptEscape(m_response.encodeNamespace(p_name))).toString();
		}

		return sFormName;
	}

	public String makeParameterName(String p_name)
	{
		String sParamName = null;

		if (p_name != null)
		{
			sParamName = StringUtils.javaScriptEscape(m_response.encodeNamespace(p_name));
			// Records the namespaced, escaped name against the original p_name in m_hMap.
			m_hMap.put(sParamName, p_name);
		}

		return sParamName;
	}

	public String makeLink(String p_name)
	{
		String sUri = null;

		if (p_name != null)
		{
			// For p_name "results.jsp" the encoded path is "jsp/results.jsp"; a null p_name gives
			// null.
			String sNonEncUri = new StringBuffer().append("jsp/").append(p_name).toString();
			sUri = m_response.encodeURI(sNonEncUri);
		}

		return sUri;
	}

	public String makeFormActionLink(String p_name)
	{
		// Ignores p_name, so every form posts back to a URI created by the portlet response.
		return m_response.createURI().toString();
	}

	/**
	 * Both overloads return a single space and emit no hidden fields.
	 */
	public String makeAbstractFormFields()
	{
		return " ";
	}

	public String makeAbstractFormFields(String p_szViewID)
	{
		return " ";
	}

	/**
	 * HEADER_TEXT_1 and HEADER_TEXT_2 share a class. Any id outside 0 to 6 gives a single space.
	 */
	public String getCSSClass(int p_nCSSEnumID)
	{
		String sCSSClassName = null;

		switch (p_nCSSEnumID)
		{
		case TEXT_1:

			sCSSClassName = "wpsPortletText";
			break;

		case TEXT_2:

			sCSSClassName = "wpsPortletSmText";
			break;

		case HEADER_TEXT_1:

			sCSSClassName = "wpsPortletHead";
			break;

		case HEADER_TEXT_2:

			sCSSClassName = "wpsPortletHead";
			break;

		case HEADER_COLOUR:

			sCSSClassName = "wpsPortletTitle";
			break;

		case SUB_HEADER_COLOUR:

			sCSSClassName = "wpsPortletColorBack";
			break;

		case FIELD_TEXT:

			sCSSClassName = "wpsPortletSmText";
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
			// m_request is cast to HttpServletRequest for the parameter lookups here and in the
			// two methods below.
			sParamValue = ((HttpServletRequest)m_request).getParameter(p_name);
		}

		return sParamValue;
	}

	/**
	 * The default is used only when the parameter is absent; an empty value is returned as is.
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
		return ((HttpServletRequest)m_request).getParameterNames();
	}

	public String[] getRequestParameterValues(String p_name)
	{
		String[] arrsParamValue = null;

		if (p_name != null)
		{
			arrsParamValue = ((HttpServletRequest)m_request).getParameterValues(p_name);
		}

		return arrsParamValue;
	}

	public Object getSessionAttribute(String p_name)
	{
		Object objAttribute = null;

		// Since construction always sets m_session, the null checks in the session methods always
		// pass.
		if (m_session != null)
		{
			objAttribute = m_session.getAttribute(p_name);
		}

		return objAttribute;
	}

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
		if (m_session != null)
		{
			m_session.setAttribute(p_name, p_value);
		}
	}
}
