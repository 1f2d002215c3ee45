/*
 * Backs the portal service with plain servlet objects for the PiB portal, taking its portlet,
 * portal and user from a PortletInfo stored in the HTTP session. The constructor rejects a null
 * request, response or session, then runs its setup steps in a fixed order. The portlet info is
 * read before the portal is taken from its current user, the portal is known before its backend
 * settings file is loaded and overwritten, and the user is set before logging is configured. Any
 * missing piece throws APSLException, so a constructed service always has a session, portlet,
 * portal and user. Form and parameter names embed the portlet key, which makes them distinct per
 * portlet.
 */
package com.torbetia.APSL;

import com.torbetia.portal4.PortalInfo;
import com.torbetia.portal4.PortletInfo;
import com.torbetia.portal4.UserInfo;
import com.torbetia.utilities.StringUtils;

import java.io.FileNotFoundException;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

class PiBService
	extends BaseService
	implements PiB4ServiceInterface
{
	public static final String SESSION_ATTRIB_NAME = "APSLTransferIAmPiB4";

	protected HttpServletRequest _request = null;
	protected HttpServletResponse _response = null;
	protected HttpSession _session = null;
	protected PortletInfo _portlet = null;
	protected PortalInfo _portal = null;

	PiBService(HttpServletRequest request, HttpServletResponse response, String portletName) throws APSLException
	{
		super(portletName);
		if (request==null)
			throw new APSLException("Cannot construct service - request parameter is null.");
		if (response==null)
			throw new APSLException("Cannot construct service - response parameter is null.");
		HttpSession session = request.getSession();
		if (session==null)
			throw new APSLException("Cannot construct service - session read from request is null.");

		_request = request;
		_response = response;
		_session = session;

		getPortletInfo();
		getPortalInfo();
		readCfgFileLocation();
		readUsername();
		setupLogging();
	}
	
	private void getPortletInfo() throws APSLException
	{
		_portlet = (PortletInfo) _session.getAttribute("APSLTransferPortlet");
		if (_portlet==null)
			throw new APSLException("No PortletInfo found in session.");
	}
	
	private void getPortalInfo() throws APSLException
	{
		// A missing current user is treated the same as a user without a portal.
		_portal = _portlet.CurrentUser==null ? null : _portlet.CurrentUser.CurrentPortal;
		if (_portal==null)
			throw new APSLException("No PortalInfo found for user.");
	}
	
	private void readUsername() throws APSLException
	{
		UserInfo user = _portlet.CurrentUser;
		if (user!=null)
		{
			String username = user.getUserName();
			if (StringUtils.strValid(username))
				m_autonomyUser = new AutonomyPortalUser(username);
			else
				throw new APSLException("No username found");
		}
		else
			throw new APSLException("Could not read UserInfo object from portlet");
	}
	
	private void readCfgFileLocation() throws APSLException
	{
		// Loads portletSettings.cfg from the portal's backend location, then lets the portal's own
		// settings overwrite what was read.
		readCfgFromFile(StringUtils.ensureSeparatorAtEnd(_portal.PORTAL_BACKEND_LOCATION)+"portletSettings.cfg");
		ConfigOverWriter overWriter = new ConfigOverWriter(_portal);
		overWriter.overwrite(this);

		String charset = _portal.readString("Language", "CharacterEncoding", "");
		if (StringUtils.strValid(charset))
		{
			// Only a non-empty CharacterEncoding under Language sets the response charset, giving
			// for example text/html; charset=UTF-8.
			_response.setContentType("text/html; charset="+charset);
		}
	}

	public String makeFormName(String unsafeName)
	{
		StringBuffer sb = new StringBuffer();
		if (unsafeName!=null)
		{
			// Key 12 and name search give form_12_search when escaping leaves the name unchanged;
			// a null name gives an empty string.
			sb.append("form_").append(_portlet.getPortletKey()).append("_").append(StringUtils.javaScriptEscape(unsafeName));
		}
		return sb.toString();
	}

	public String makeParameterName(String unsafeName)
	{
		StringBuffer sb = new StringBuffer();
		if (unsafeName!=null)
		{
			// Built like form names but with a param_ prefix; the request getters take the key as
			// is, so callers read parameters under this returned name.
			sb.append("param_").append(_portlet.getPortletKey()).append("_").append(StringUtils.javaScriptEscape(unsafeName));
		}
		return sb.toString();
	}

	public String makeLink(String unsafeName)
		{ return _request.getContextPath()+"/portlets/"+unsafeName; }

	public String makeFormActionLink(String link)
	{
		// The form posts to the home page anchored on this portlet's key, for example
		// /ctx/user/home/home.jsp#12.
		return _request.getContextPath()+"/user/home/home.jsp#"+_portlet.getPortletKey();
	}

	/**
	 * Both overloads return a single space rather than hidden fields.
	 */
	public String makeAbstractFormFields()
		{ return " "; }
	public String makeAbstractFormFields(String link)
		{ return " "; }

	public String getCSSClass(int nValue)
	{
		String sCSSClass = null;
		// Collapses the style constants onto two classes: headings and colours use normalbold,
		// text uses normal, anything else gets a single space.
		switch( nValue )
		{
			case TEXT_1:  sCSSClass =  "normal"; break;
			case TEXT_2:  sCSSClass =  "normal"; break;
			case HEADER_TEXT_1:  sCSSClass =  "normalbold"; break;
			case HEADER_TEXT_2:  sCSSClass =  "normalbold"; break;
			case HEADER_COLOUR:  sCSSClass =  "normalbold"; break;
			case SUB_HEADER_COLOUR:  sCSSClass =  "normalbold"; break;
			case FIELD_TEXT:  sCSSClass =  "normal"; break;
			default: sCSSClass =  " "; break;
		}

		return sCSSClass;
	}

	public String getRequestParameter(String key)
		{ return _request.getParameter( key ); }
	public String getSafeRequestParameter(String sName, String sDefaultValue)
	{
		String sValue = getRequestParameter( sName );
		if( sValue == null ) sValue = sDefaultValue;
		return sValue;
	}

	public Object getSafeRequestParameter(String sName, Object oDefaultValue)
	{
		// Same fallback as the String overload, picked when the caller's default has a static type
		// other than String.
		Object oValue = getRequestParameter( sName );
		if( oValue == null ) oValue = oDefaultValue;
		return oValue;
	}
	public Enumeration getRequestParameterNames()
		{ return _request.getParameterNames(); }

	public String[] getRequestParameterValues(String key)
		{ return _request.getParameterValues( key ); }

	public Object getSessionAttribute(String attribute)
	{
		Object value = null;

		if( _session != null )
		{
			// getValue is the older servlet name for getAttribute.
			value = _session.getValue(attribute);
		}

		return value;
	}

	public String[] getSessionValueNames()
	{
		String names[] = null;

		if( _session != null )
		{
			// Returns the names as an array, unlike the Enumeration from getSessionAttributeNames.
			names = _session.getValueNames();
		}

		return names;
	}

	public Enumeration getSessionAttributeNames()
	{
		Enumeration values = null;

		if( _session != null )
		{
			values = _session.getAttributeNames();
		}

		return values;
	}

	public Object getSafeSessionAttribute(String sName, Object oDefaultValue)
	{
		Object oValue = getSessionAttribute( sName );
		if( oValue == null ) oValue = oDefaultValue;
		return oValue;
	}

	public void setSessionAttribute(String sName, Object oValue)
	{
		if( _session != null )
		{
			_session.setAttribute(sName, oValue);
		}
	}

	protected void readCfgFromFile(String sCfgFilePath)
	{
		if (sCfgFilePath != null)
		{
			try {
				// A missing file is ignored and leaves m_cfConfig as it was.
				m_cfConfig	= PortletConfigFile.getInstance(sCfgFilePath);
			} catch (FileNotFoundException fe) {}
		}
	}
}
