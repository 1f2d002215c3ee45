/*
 * Adapts a request handled inside the Epicentric portal framework to the BaseService operations.
 * The constructor needs an existing session and wraps the request and response in the framework's
 * filtered types. It then reads the PortalBean placed on the request, loads the settings file
 * named by the bean's cfgFilePath property, takes the user name from the session's current user
 * and sets up logging. Names are prefixed with the portlet name, and hidden form fields carry the
 * bean's ID. Request and session values are read through the stored objects.
 */
package com.torbetia.APSL;

import com.torbetia.utilities.StringUtils;
import com.epicentric.common.website.SessionUtils;
import com.epicentric.portalbeans.PortalBean;
import com.epicentric.servlets.FilteredHttpServletRequest;
import com.epicentric.servlets.FilteredHttpServletResponse;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

class EpicentricService extends BaseService
{
	private FilteredHttpServletRequest	m_request		= null;
	private FilteredHttpServletResponse	m_response		= null;
	private HttpSession					m_session		= null;
	private PortalBean					m_portalBean	= null;

	EpicentricService(HttpServletRequest request,HttpServletResponse response, String strPortletName) throws APSLException
	{
		super(strPortletName);

		if (null == request)
		{
			throw new APSLException("Cannot construct service - request parameter is null.");
		}

		if (null == response)
		{
			throw new APSLException("Cannot construct service - response parameter is null.");
		}

		// getSession(false) never creates a session, so a request without one stops construction
		// here.
		HttpSession session = request.getSession(false);
		if (null == session)
		{
			throw new APSLException("Cannot construct service - session read from request is null.");
		}
		m_request = new FilteredHttpServletRequest(request);
		try
		{
			// The writer is fetched now so the filtered response can wrap it. An IOException from
			// getWriter is rethrown as an APSLException.
			m_response = new FilteredHttpServletResponse(response,response.getWriter());
		}
		catch (IOException e)
		{
			throw new APSLException(e);
		}
		m_session = session;

		// getPortalBean must run before readCfgFileLocation, which reads its property from
		// m_portalBean.
		getPortalBean();

		readCfgFileLocation();

		readUsername();

		setupLogging();
	}

	private void getPortalBean() throws APSLException
	{
		// The bean has to be on the request under the "bean" attribute; without it construction
		// fails.
		m_portalBean = (PortalBean) m_request.getAttribute("bean");
		if (null == m_portalBean)
			throw new APSLException("No PortalBean object found on request.");
	}

	private void readCfgFileLocation() throws APSLException
	{
		String szCfgFilePath = m_portalBean.getProperty("cfgFilePath");
		// An unusable path stops construction instead of falling back to another file.
		if (StringUtils.strValid(szCfgFilePath))
		{
			readCfgFromFile(szCfgFilePath);
		}
		else
		{
			throw new APSLException("The 'CfgFilePath' property is not set for this component.");
		}
	}

	private void readUsername() throws APSLException
	{
		if (null != m_session)
		{
			// The "logon" property of the session's current user becomes the user name. An invalid
			// value stops construction.
			String szUsername = (String) SessionUtils.getCurrentUser(m_session).getProperty("logon");
			if (StringUtils.strValid(szUsername))
			{
				m_autonomyUser = new AutonomyPortalUser(szUsername);
			}
			else
			{
				throw new APSLException("No username found.");
			}
		}
		else
		{
			throw new APSLException("Can't read username - null session object.");
		}
	}

	public String makeFormName(String szFormName)
	{
		String szFormattedName = null;
		if (null != szFormName)
		{
			// Portlet name and form name are joined with no separator and escaped together.
			// Example: portlet "news" with form "search" gives the escaped "newssearch".
			szFormattedName = StringUtils.javaScriptEscape(new StringBuffer().append(m_szPortletName).append(szFormName).toString());
		}
		return szFormattedName;
	}

	public String makeParameterName(String szParameterName)
	{
		String szFormattedName = null;
		if (null != szParameterName)
		{
			// Uses the same prefixing as makeFormName and records no mapping back to the original
			// name.
			szFormattedName = StringUtils.javaScriptEscape(new StringBuffer().append(m_szPortletName).append(szParameterName).toString());
		}
		return szFormattedName;
	}

	public String makeLink(String szPath)
	{
		// The container sets this attribute on included requests to the URI of the included
		// resource. The method expects it to be present, since endsWith is called on it directly.
		String szRequestURI = (String) m_request.getAttribute("javax.servlet.include.request_uri");
		String szBase = "";
		if (szRequestURI.endsWith(".jsp"))
		{
			// Example: "/portal/comp/view.jsp" gives base "/portal/comp/", keeping the trailing
			// slash. A URI not ending in ".jsp" leaves the base empty.
			szBase = szRequestURI.substring(0,szRequestURI.lastIndexOf("/") + 1);
		}
		// Only one leading "../" is removed, so "../img/a.gif" becomes "img/a.gif" and the link
		// "/portal/comp/img/a.gif". szPath must not be null.
		if(szPath.startsWith("../"))
		{
			szPath = szPath.substring(3, szPath.length());
		}
		return new StringBuffer().append(szBase).append(szPath).toString();
	}

	public String makeFormActionLink(String szFormName)
	{
		return "";
	}

	public String makeAbstractFormFields()
	{
		return "";
	}

	public String makeAbstractFormFields(String szViewID)
	{
		// The bean is read again from the same "bean" request attribute that filled m_portalBean.
		PortalBean portalBean = (PortalBean) m_request.getAttribute("bean");
		int iBeanID = portalBean.getID();

		StringBuffer abstractFormFields = new StringBuffer();
		// Emits two hidden inputs, beanID and viewID, each on its own line. Example: bean 12 gives
		// value="12".
		abstractFormFields.append("<input type=\"hidden\"");
		abstractFormFields.append(" name=\"beanID\"");
		abstractFormFields.append(" value=\"");
		abstractFormFields.append(iBeanID);
		abstractFormFields.append("\">\n");
		abstractFormFields.append("<input type=\"hidden\"");
		abstractFormFields.append(" name=\"viewID\"");
		abstractFormFields.append(" value=\"");
		abstractFormFields.append(szViewID);
		abstractFormFields.append("\">\n");

		return abstractFormFields.toString();
	}

	/**
	 * Maps each style constant to its own epi- class name. Any other index gets a single space.
	 */
	public String getCSSClass(int iStyleIndex)
	{
		String szStyle = null;
		switch(iStyleIndex)
		{
			case TEXT_1:
				szStyle = "epi-fontLg";
				break;
			case TEXT_2:
				szStyle = "epi-font";
				break;
			case HEADER_TEXT_1:
				szStyle = "epi-pageTitle";
				break;
			case HEADER_TEXT_2:
				szStyle = "epi-sectionTitle";
				break;
			case HEADER_COLOUR:
				szStyle = "epi-BG1";
				break;
			case SUB_HEADER_COLOUR:
				szStyle = "epi-BG2";
				break;
			case FIELD_TEXT:
				szStyle = "epi-fontSm";
				break;
			default:
				szStyle = " ";
				break;
		}
		return szStyle;
	}

	public String getRequestParameter(String szParam)
	{
		String szValue = null;
		if (null != szParam)
			szValue = m_request.getParameter(szParam);
		return szValue;
	}

	public String getSafeRequestParameter(String szParam, String szDef)
	{
		// Only null is replaced by szDef, so an empty value is passed back unchanged.
		String szValue = getRequestParameter(szParam);
		if (null == szValue)
			szValue = szDef;
		return szValue;
	}

	public Enumeration getRequestParameterNames()
	{
		return m_request.getParameterNames();
	}

	public String[] getRequestParameterValues(String szParam)
	{
		String sValues[] = null;
		if (null != szParam)
			sValues = m_request.getParameterValues(szParam);
		return sValues;
	}

	public Object getSessionAttribute(String szAttributeName)
	{
		Object oVal = null;
		if (null != m_session)
			oVal = m_session.getAttribute(szAttributeName);
		return oVal;
	}

	public Enumeration getSessionAttributeNames()
	{
		Enumeration e = null;
		if (null != m_session)
			e = m_session.getAttributeNames();
		return e;
	}

	public Object getSafeSessionAttribute(String szAttributeName, Object szDefault)
	{
		// A stored null and a missing attribute both yield szDefault.
		Object oVal = getSessionAttribute(szAttributeName);
		if (null == oVal)
			oVal = szDefault;
		return oVal;
	}

	public void setSessionAttribute(String szAttributeName, Object oVal)
	{
		if (null != m_session)
			m_session.setAttribute(szAttributeName, oVal);
	}
}
