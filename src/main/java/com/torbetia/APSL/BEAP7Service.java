package com.torbetia.APSL;

import com.torbetia.utilities.StringUtils;
import com.bea.p13n.usermgmt.SessionHelper;
import com.bea.p13n.usermgmt.profile.ProfileWrapper;

import java.security.Principal;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import weblogic.servlet.internal.ServletRequestImpl;

/**
 * BEAP7Service implements the PortalService interface, enabling
 * the Autonomy application helper classes to access services on a BEA Portal version 7 system.
 *
 */
class BEAP7Service extends BaseService
{
	private   static final String USER_PROFILE_NAME = "AutonomyPortletSettings";
	private   HttpServletRequest  m_request         = null;
	private   HttpSession         m_session         = null;

	/**
	 * Builds a service for one request. Any missing request, session, profile value, config file
	 * or user principal aborts construction.
	 */
	public BEAP7Service(ServletRequestImpl request, String PortletName) throws APSLException
	{
		super(PortletName);

		if (request == null)
			throw new APSLException("Cannot construct service - request parameter is null.");

		// With false, no new session is created, so a request without an existing session is
		// rejected below.
		HttpSession session = request.getSession(false);

		if (session == null)
			throw new APSLException("Cannot construct service - session read from request is null.");

		m_request = request;
		m_session = session;

		// The order matters. The config file must be loaded first because setupLogging reads its
		// settings through getParameter. The user name must be read before logging, because the
		// log file is named after the user.
		this.readCfgFileLocation();
		this.readUsername();
		this.setupLogging();
	}

	private void readCfgFileLocation()
	throws APSLException
	{
		// This profile key is "ConfigFilePath", while the version 8 service reads "CfgFilePath".
		String szCfgFilePath = readFromProfile("ConfigFilePath");

		if (StringUtils.strValid(szCfgFilePath))
			this.readCfgFromFile(szCfgFilePath);
		else
			throw new APSLException("The 'cfgFilePath' property is not set for this component.");
	}

	/**
	 * Builds an escaped form name from the portlet name and the supplied start text.
	 */
	public String makeFormName(String cStart)
	{
		// The "f" prefix keeps form names apart from parameter names, which start with "p". For
		// example, portlet "Search" and start "Query" give "fSearchQuery" before escaping.
		return StringUtils.javaScriptEscape("f" + m_szPortletName + cStart);
	}

	/**
	 * Builds an escaped parameter name from the portlet name and the supplied start text.
	 */
	public String makeParameterName(String cStart)
	{
		return StringUtils.javaScriptEscape("p" + m_szPortletName + cStart);
	}

	/**
	 * Makes a link to the resource relative to the directory of the current request URI.
	 */
	public String makeLink(String szAppResource)
	{
		String szAppContext    = null;
		// When the page is included, this attribute holds the included page's URI, so links
		// resolve beside that page rather than the outer request.
		String szRequestURI    = (String)m_request.getAttribute("javax.servlet.include.request_uri");
		if (szRequestURI == null || szRequestURI.trim().length() == 0)
			szRequestURI = m_request.getRequestURI();
		try
		{
			// For "/portal/app/page.jsp" and "img/a.gif" the result is "/portal/app/img/a.gif".
			// With no '/' in the URI, substring throws and the context stays null.
			int StartPos = szRequestURI.lastIndexOf('/');
			szAppContext = szRequestURI.substring(0, StartPos);
		}
		catch (Exception E)
		{
		}

		return szAppContext + "/" + szAppResource;
	}

	/**
	 * currently no - op
	 * @param cLinkURL String
	 * @return String
	 */
	public String makeFormActionLink(String cLinkURL)
	{
		return "";
	}

	/**
	 * currently no - op
	 * @return String
	 */
	public String makeAbstractFormFields()
	{
		return "";
	}

	/**
	 * currently no - op
	 * @param cFormName String
	 * @return String
	 */
	public String makeAbstractFormFields(String cFormName)
	{
		return "";
	}

	/**
	 * Return the CSS class nearest to the specified portal styles object.
	 * @param cssStyle Style constant indicating which CSS class is required.
	 * @return Name of CSS class to use.
	 */
	public String getCSSClass(int cssStyle)
	{
		String cCSSClass = null;

		switch (cssStyle)
		{
			// TEXT_2 and FIELD_TEXT both map to "minortext".
			case TEXT_1:
				cCSSClass = "portletcontent";
				break;
			case TEXT_2:
				cCSSClass = "minortext";
				break;
			case HEADER_TEXT_1:
				cCSSClass = "contentsubheading";
				break;
			case HEADER_TEXT_2:
				cCSSClass = "reportheader";
				break;
			case HEADER_COLOUR:
				cCSSClass = "portlettitlebar";
				break;
			case SUB_HEADER_COLOUR:
				cCSSClass = "homebackgrond";
				break;
			case FIELD_TEXT:
				cCSSClass = "minortext";
				break;
			default:
				// Unknown style constants give a single space rather than null, so callers can
				// write the result straight into a class attribute.
				cCSSClass = " ";
				break;
		}

		return cCSSClass;
	}	/* getCSSClass */

	/**
	 * Read a named parameter from the users profile.
	 * @param parameterName Name of the parameter to read.
	 * @return The value of the parameter.
	 */
	private String readFromProfile(String parameterName)
	throws APSLException
	{
		// Use the session helper class to obtain a profile object.
		// Obtain a value from the profile by passing in the name of the profile application we want to read from
		// and the name of the value we want from the profile or user information.

		String returnValue = "";

		// A null or empty parameter name skips the profile and returns "".
		if (StringUtils.strValid(parameterName))
		{
			try
			{
				ProfileWrapper pw = SessionHelper.getProfile(m_request);
				
				if (pw != null)
				{
					returnValue = pw.getPropertyAsString(USER_PROFILE_NAME, parameterName);

					if (!StringUtils.strValid(returnValue))
						throw new APSLException("Could not read from user profile "+USER_PROFILE_NAME);
				}
				else
					throw new APSLException("Could not read user profile from request");
			}
			catch (Exception e)
			{
				// The APSLExceptions thrown inside the try also land here and are wrapped again,
				// becoming the cause of the new exception.
				throw new APSLException(e);
			}
		}

		return returnValue;
	}

	private void readUsername()
	throws APSLException
	{
		Principal p = m_request.getUserPrincipal();
		// ensure user logged in
		if (p != null)
		{
			String szUser = p.getName();
			if (StringUtils.strValid(szUser))
				m_autonomyUser.setName(szUser);
			else
				throw new APSLException("Could not read user name from user principle object.");
		}
		else
			throw new APSLException("Could not read user principle object from request");
	}

	public Enumeration getSessionAttributeNames()
	{
		Enumeration names = null;
		if (m_session != null)
		{
			names = m_session.getAttributeNames();
		}
		return names;
	}

	public String getRequestParameter(String Name)
	{
		String Val = null;
		if ((Name != null) && (m_request!=null))
		{
			Val = m_request.getParameter(Name);
		}
		return Val;
	}

	public String[] getRequestParameterValues(String Name)
   {
      String Vals[] = null;
      if ((Name!=null) && (m_request!=null))
      {
         Vals = m_request.getParameterValues(Name);
      }
      return Vals;
   }   	

	public Enumeration getRequestParameterNames()
	{
		Enumeration names = null;
		if (m_request != null)
			names = m_request.getParameterNames();
		return names;
	}

	public String getSafeRequestParameter(String Name,String DefaultVal)
	{
		String Val = null;
		// A null name gives null, not the default.
		if ((Name != null) && (m_request!=null))
		{
			Val = m_request.getParameter(Name);
			if (Val == null)
				Val = DefaultVal;
		}
		return Val;
	}

	public Object getSessionAttribute(String Name)
	{
		Object Val = null;
		// This tests m_request but reads m_session. The constructor sets both non-null together.
		if ((Name != null) && (m_request!=null))
		{
			Val = m_session.getAttribute(Name);
		}
		return Val;
	}

	public Object getSafeSessionAttribute(String Name,Object DefaultVal)
	{
		Object Val = getSessionAttribute(Name);
		if (Val == null)
			Val = DefaultVal;
		return Val;
	}

	public void setSessionAttribute(String Name,Object Val)
	{
		if (m_session != null)
			m_session.setAttribute(Name,Val);
	}
}
