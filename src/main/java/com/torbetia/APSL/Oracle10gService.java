/*
 * Adapts the shared portal service to an Oracle portal that hands each request a v2
 * PortletRenderRequest. The constructor takes that render request from a request attribute. Only
 * when it is present does the constructor take the provider session, read the config file named by
 * the application's CfgFilePath init parameter and build the portal user from the render request's
 * user name; logging setup runs in either case. Parameter names are made portlet-qualified by the
 * provider library, and makeParameterName records each original-to-qualified pair in the inherited
 * map so the request getters can translate back later. Session access goes through the provider
 * session and yields null, or does nothing, when no render request was found.
 */
package com.torbetia.APSL;

import com.torbetia.utilities.StringUtils;
import com.evermind.server.http.HttpApplication;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import oracle.portal.provider.v2.ProviderSession;
import oracle.portal.provider.v2.render.PortletRenderRequest;
import oracle.portal.provider.v2.render.http.HttpPortletRendererUtil;

class Oracle10gService
	extends BaseService
{
	private static String	cm_sFileSeparator	= System.getProperty("file.separator");

	private HttpServletRequest	m_request = null;
	private ProviderSession		m_session = null;
	private PortletRenderRequest	m_prRequest	= null;

	Oracle10gService(HttpServletRequest request, String portletName) throws APSLException
	{
		super(portletName);

		m_request = request;

		m_prRequest = (PortletRenderRequest) m_request.getAttribute("oracle.portal.PortletRenderRequest");

		if (m_prRequest != null)
		{
			m_session = m_prRequest.getSession();

			// read cfg file
			HttpApplication applicationObj = (HttpApplication) m_prRequest.getAttribute("oracle.portal.ServletContext");

			if (applicationObj != null)
			{
				readCfgFromFile(applicationObj.getInitParameter("CfgFilePath"));
			}

			String sUserName = m_prRequest.getUser().getName();
			m_autonomyUser	= new AutonomyPortalUser(sUserName);
		}
		
		setupLogging();
	}

	public String makeFormName(String unsafeName)
	{
		String safeName = HttpPortletRendererUtil.portletParameter(m_request, unsafeName);

		StringBuffer sb = new StringBuffer();
		// Prefixes "f" and swaps dots for underscores, so a qualified name such as a.b becomes
		// fa_b.
		sb.append("f").append(safeName.replace('.', '_'));

		return sb.toString();
	}
	public String makeParameterName(String unsafeName)
	{
		String safeName = HttpPortletRendererUtil.portletParameter(m_request, unsafeName);

		// Must run before getRequestParameter or getRequestParameterValues is asked for the same
		// original name, since those read the request under the qualified name stored here.
		m_hMap.put(unsafeName, safeName);
		return safeName;
	}

	public String makeLink(String link)
	{
		// When StringUtils.strValid rejects the link, "." is made absolute instead.
		if (!StringUtils.strValid(link))
			link = ".";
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
		// Maps the style constants to Oracle portal CSS class names; any other value gives a
		// single space.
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


	public String getRequestParameter(String unsafeName)
	{
		String value = null;

		if( unsafeName != null )
		{
			// A name never passed to makeParameterName has no entry here, so the request lookup is
			// made with null.
			String safeName = (String)m_hMap.get( unsafeName );
			value = m_request.getParameter( safeName );
		}

		return value;
	}

	public String getSafeRequestParameter(String sName, String sDefaultValue)
	{
		String sValue = getRequestParameter( sName );
		// Falls back to the default only when the parameter is absent, not when it is empty.
		if( sValue == null ) sValue = sDefaultValue;
		return sValue;
	}

	public String[] getRequestParameterValues(String unsafeName)
	{
		String[] values = null;

		if( unsafeName != null )
		{
			String safeName = (String)m_hMap.get( unsafeName );

			values = m_request.getParameterValues( safeName );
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
}
