package com.torbetia.APSL;

import com.torbetia.utilities.StringUtils;
import com.bea.p13n.usermgmt.SessionHelper;
import com.bea.p13n.usermgmt.profile.ProfileWrapper;

import java.security.Principal;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * BEAP8Service is an implementation of PortalService, enabling the helper
 * components on top of APSL to access services on a WebLogic portal platform
 * version 8
 *
 */
class BEAP8Service extends BaseService
{
	private static final String   USER_PROFILE_NAME   = "AutonomyPortletSettings";
	private HttpServletRequest    m_request           = null;
	private HttpSession           m_session           = null;

	/**
	 * Constructor
	 * @param request - Servlet request
	 * @param PortletName - the portlet name
	 */
	BEAP8Service(HttpServletRequest request,String PortletName)
	throws APSLException
	{
		super(PortletName);

		if (request == null)
			throw new APSLException("Cannot construct service - portlet request parameter is null.");

		// getSession() creates a session when none exists, unlike the version 7 service.
		HttpSession session = request.getSession();

		if (session == null)
			throw new APSLException("Cannot construct service - portlet session read from request is null.");

		m_request = request;
		m_session = session;

		this.readCfgFileLocation();
		this.readUsername();
		// The order matters. The config must load before logging reads its settings, and the user
		// name must be known before the log file is named after it.
		this.setupLogging();
	}

	/**
	 * Reads the location of the parameters to get the name of the
	 * config file itself and then loads this config file
	 * @throws APSLException
	 */
	private void readCfgFileLocation()
	throws APSLException
	{
		// This profile key is "CfgFilePath", while the version 7 service reads "ConfigFilePath".
		String cfgLocation = readFromProfile("CfgFilePath");
		if (StringUtils.strValid(cfgLocation))
			this.readCfgFromFile(cfgLocation);
		else
			throw new APSLException("Could not open configuration file, the 'CfgFilePath' property is not set in the user settings for this portlet.");
	}

	/**
	 * Read the user name from the servlet request
	 * @throws APSLException
	 */
	private void readUsername()
	throws APSLException
	{
		Principal p = m_request.getUserPrincipal();
		// ensure user logged in
		if (p != null)
		{
			String cUser = p.getName();
			if (StringUtils.strValid(cUser))
				m_autonomyUser = new AutonomyPortalUser(cUser);
			else
				throw new APSLException("Could not read username from user principle object .");
		}
		else
			throw new APSLException("Could not read username - null user principle object read from request.");
	}

	/**
	 * Creates a combination of the portlet name and the supplied start text,
	 * and escapes this to make it valid for use as a java script form name.
	 * @param szStart - Text to start the name with
	 * @return - The form name
	 */
	public String makeFormName(String szStart)
	{
		// The "f" prefix keeps form names apart from parameter names, which start with "p". For
		// example, portlet "Search" and start "Query" give "fSearchQuery" before escaping.
		return StringUtils.javaScriptEscape("f" + m_szPortletName + szStart);
	}

	/**
	 * Creates a combination of the portlet name and the supplied start text,
	 * and escapes this to make it valid for use as a java script form parameter name.
	 * @param szStart - Text to start the parameter with
	 * @return - The form parameter name
	 */
	public String makeParameterName(String szStart)
	{
		return StringUtils.javaScriptEscape("p" + m_szPortletName + szStart);
	}

	/**
	 * Makes a link from an application resource, dropping everything up to its first '/'
	 * and placing the rest under the directory of the current request URI.
	 * @return - The link
	 */
	public String makeLink(String szAppResource)
	{
		String szAppContext = null;
		// When the page is included, this attribute holds the included page's URI, so links
		// resolve beside that page rather than the outer request.
		String szRequestURI = (String)m_request.getAttribute("javax.servlet.include.request_uri");
		if (szRequestURI == null || szRequestURI.trim().length() == 0)
			szRequestURI = m_request.getRequestURI();
		// Everything up to and including the first '/' is dropped. "images/a.gif" becomes "a.gif",
		// and "/a.gif" also becomes "a.gif".
		int indexSlash = szAppResource.indexOf("/");
		if (indexSlash >= 0)
		{
			szAppResource = szAppResource.substring(indexSlash + 1);
		}

		try
		{
			// For "/portal/app/page.jsp" and "images/a.gif" the result is "/portal/app/a.gif".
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
			case TEXT_1:
				cCSSClass = "portletcontent";
				break;
			// TEXT_2 and FIELD_TEXT both map to "minortext".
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
				// Unknown style constants give a single space rather than null.
				cCSSClass = " ";
				break;
		}

		return cCSSClass;
	}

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

		try
		{
			ProfileWrapper pw = SessionHelper.getProfile(m_request);
			// Unlike the version 7 service, an empty or null value is returned as is.
			// readCfgFileLocation is what rejects it.
			returnValue = pw.getPropertyAsString(USER_PROFILE_NAME, parameterName);
		}
		catch (Exception e)
		{
			// The original exception is not attached as a cause. Only the parameter and profile
			// names reach the message.
			throw new APSLException("Exception thrown while trying to read value of "+parameterName+" parameter from user profile "+USER_PROFILE_NAME);
		}

		return returnValue;
	}

	/**
	 * Create an enumeration of the current session attribute names.
	 * @return Enumeration of attribute names.
	 */
	public Enumeration getSessionAttributeNames()
	{
		Enumeration names = null;
		if (m_session != null)
		{
			names = m_session.getAttributeNames();
		}
		return names;
	}

	/**
	 * Get a request parameter from the current portal request.
	 * @param Name Name of the parameter to obtain.
	 * @return Value of named parameter.
	 */
	public String getRequestParameter(String Name)
	{
		String Val = null;
		if ((Name != null) && (m_request != null))
		{
			Val = m_request.getParameter(Name);
		}
		return Val;
	}

	/**
	 * Get all values of a request parameter from the current portal request.
	 * @param Name Name of the parameter to obtain.
	 * @return Values of named parameter.
	 */
	public String[] getRequestParameterValues(String Name)
   {
      String Vals[] = null;
      if ((Name != null) && (m_request != null))
      {
         Vals = m_request.getParameterValues(Name);
      }
      return Vals;
   }

	/**
	 * Create an enumeration of the current request parameter names.
	 * @return Enumeration of parameter names.
	 */
	public Enumeration getRequestParameterNames()
	{
		Enumeration names = null;
		if (m_request != null)
			names = m_request.getParameterNames();
		return names;
	}

	/**
	 * Get a request parameter from the current portal request, but if it doesn't exist, use a default value.
	 * @param Name Name of the parameter to read.
	 * @param DefaultVal Value to use if this parameter does not exist.
	 * @return Value of the named parameter.
	 */
	public String getSafeRequestParameter(String Name, String DefaultVal)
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

	/**
	 * Read the value of a session attribute.
	 * @param Name Name of the attribute to read.
	 * @return Value of the attribute.
	 */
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

	/**
	 * Read a session attribute and use a default value if it doesn't exist.
	 * @param Name Name of the attribute to read.
	 * @param DefaultVal Value to use if attribute does not exist.
	 * @return Value of the attribute.
	 */
	public Object getSafeSessionAttribute(String Name, Object DefaultVal)
	{
		Object Val = getSessionAttribute(Name);
		if (Val == null)
			Val = DefaultVal;
		return Val;
	}

	/**
	 * Set a session attribute.
	 * @param Name Attribute name.
	 * @param Val New attribute value.
	 */
	public void setSessionAttribute(String Name, Object Val)
	{
		if (m_session != null)
			m_session.setAttribute(Name,Val);
	}
}
