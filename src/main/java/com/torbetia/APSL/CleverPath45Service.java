/*
 * Adapts one servlet request, response and session to the BaseService operations. The constructor
 * checks all three and takes the user name and settings-file path from the "user" and "config"
 * request parameters. It then loads the settings, calls getDRE and sets up logging, in that order.
 * Later calls build names, links and hidden form fields, and read request and session values
 * through the stored objects. makeAbstractFormFields writes "user" and "config" back as hidden
 * inputs, so a form posted from the page carries both values to the next constructor.
 */
package com.torbetia.APSL;

import com.torbetia.utilities.StringUtils;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUtils;

class CleverPath45Service extends BaseService
{
	private HttpServletRequest	m_request					= null;
	private HttpServletResponse	m_response				= null;
	private HttpSession			m_session					= null;
	private String				sCfgFilePath			= null;
	private String				sUserName					= null;

	CleverPath45Service(HttpServletRequest request,HttpServletResponse response, String strPortletName) throws APSLException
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

		// Passing true makes the container create a session when the request has none yet, unlike
		// getSession(false).
		HttpSession session = request.getSession(true);
		if (null == session)
		{
			throw new APSLException("Cannot construct service - session read from request is null.");
		}
		m_request = request;
		m_response = response;
		m_session = session;

		// A missing "user" parameter leaves sUserName null, and that null is handed to
		// AutonomyPortalUser as it is.
		sUserName = request.getParameter("user");
		m_autonomyUser = new AutonomyPortalUser(sUserName);
		
		sCfgFilePath = request.getParameter("config");
		// The settings file named in the request must lie inside the web application's folder
		String sAppDir = session.getServletContext().getRealPath("/");
		// Any of the three conditions stops construction before a file is read. getRealPath
		// returns null when the container cannot map the context root to a file system path.
		if (null == sCfgFilePath || null == sAppDir || !isInFolder(sCfgFilePath, sAppDir))
		{
			throw new APSLException("Cannot construct service - config parameter names no file inside the web application's folder.");
		}
		readCfgFromFile(sCfgFilePath);
		
		getDRE();

		setupLogging();
	}

	public String getUserName()
	{
		return sUserName;
	}

	public String getConfigPath()
	{
		return sCfgFilePath;
	}
	
	public String makeFormName(String strFormName)
	{
		String strFormattedName = null;
		if (null != strFormName)
		{
			// Example: portlet "news" and form "search" give "form_news_" followed by the escaped
			// "search", which is "form_news_search" when escaping changes nothing.
			strFormattedName = new StringBuffer().append("form_").append(m_szPortletName).append("_").append(StringUtils.javaScriptEscape(strFormName)).toString();
		}
		return strFormattedName;
	}
	
	public String makeParameterName(String strParameterName)
	{
		String strFormattedName = null;
		if (null != strParameterName)
		{
			strFormattedName = StringUtils.javaScriptEscape(strParameterName);
			// Keeps the escaped name mapped to the caller's original name in the inherited m_hMap.
			// Calling again with the same name replaces the entry.
			m_hMap.put(strFormattedName, strParameterName);
		}
		return strFormattedName;
	}
	
	public String makeLink(String strPath)
	{
		String strBase = "";
		String strURL = HttpUtils.getRequestURL(m_request).toString();
		if(null != strURL){
			   // base is the server part followed by the first two path segments of the request URL
			   int iIndex = strURL.indexOf("/", 10);
			   String strServer = strURL.substring(0, iIndex);
			   String strAppendPath = strURL.substring(iIndex+1);
			   // iToolIndex is counted within the text after the server slash, so iIndex +
			   // iToolIndex + 2 steps past both slashes. The URL needs two more slashes after the
			   // server, or indexOf yields -1 and substring throws.
			   int iToolIndex = strURL.substring(iIndex+1).indexOf("/");
			   String strToolName = strAppendPath.substring(0, iToolIndex);
			   strAppendPath = strURL.substring(iIndex + iToolIndex + 2);
			   int iPortletIndex = strURL.substring(iIndex + iToolIndex + 2).indexOf("/");
			   String strPortletName = strAppendPath.substring(0, iPortletIndex);
			   strBase = new StringBuffer().append(strServer).append("/").append(strToolName).append("/").append(strPortletName).toString(); 
		}
		
		return new StringBuffer().append(strBase).append("/").append(strPath).toString();
	}
	
	public String makeFormActionLink(String szFormName)
	{
		return "";
	}
	
	public String makeAbstractFormFields()
	{
		StringBuffer ret = new StringBuffer();

		ret.append("<input type=hidden name=user value=\"");
		// Values are XML-escaped so a quote in the name or path cannot end the attribute value
		// early.
		ret.append(StringUtils.XMLEscape(sUserName));
		ret.append("\">");
		
		ret.append("<input type=hidden name=config value=\"");
		ret.append(StringUtils.XMLEscape(sCfgFilePath));
		ret.append("\">");

		return ret.toString();
	}
	
	public String makeAbstractFormFields(String frm)
	{
		return " ";
	}
	
	/**
	 * Maps the BaseService style constants onto "normal" for text and "normalbold" for headers and
	 * colours. Any other index gets a single space.
	 */
	public String getCSSClass(int iStyleIndex)
	{
		String szStyle = null;
		switch(iStyleIndex)
		{
			case TEXT_1:
				szStyle = "normal";
				break;
			case TEXT_2:
				szStyle = "normal";
				break;
			case HEADER_TEXT_1:
				szStyle = "normalbold";
				break;
			case HEADER_TEXT_2:
				szStyle = "normalbold";
				break;
			case HEADER_COLOUR:
				szStyle = "normalbold";
				break;
			case SUB_HEADER_COLOUR:
				szStyle = "normalbold";
				break;
			case FIELD_TEXT:
				szStyle = "normal";
				break;
			default:
				szStyle = " ";
				break;
		}

		return szStyle;
	}
	
	public String getRequestParameter(String param)
	{
		String szParam = null;
		// A null name returns null without consulting the request.
		if (null != param)
			szParam = m_request.getParameter(param);

		return szParam;
	}

	public String getSafeRequestParameter(String param, String szDef)
	{
		// Only a null result is replaced by szDef, so an empty parameter value is returned as it
		// is.
		String szParam = getRequestParameter(param);
		if (null == szParam)
			szParam = szDef;
		return szParam;
	}

	public Enumeration getRequestParameterNames()
	{
		return m_request.getParameterNames();
	}
	
	public String[] getRequestParameterValues(String param)
	{
		String sValues[] = null;
		if (null != param)
			sValues = m_request.getParameterValues(param);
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
		// A stored null and a missing attribute look the same here, and both yield szDefault.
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
	
	public PortletConfigFile getConfig()
	{
		return m_cfConfig;
	}

	public String toString()
	{
		// The name comes through the inherited getUser() rather than from sUserName.
		return new StringBuffer().append("UserName: ").append(getUser().getName()).append(", PortletName: ").append(m_szPortletName).append(", CfgFilePath: ").
		append(sCfgFilePath).toString();
	}
}
