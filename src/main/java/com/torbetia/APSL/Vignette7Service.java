package com.torbetia.APSL;

import com.torbetia.utilities.StringUtils;
import com.epicentric.common.website.SessionUtils;
import com.epicentric.entity.PropertyNotFoundException;
import com.epicentric.portalbeans.PortalBean;
import com.epicentric.portalbeans.beans.jspbean.JSPView;
import com.epicentric.user.User;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Service built around the portal bean found on the request. Construction fails with APSLException
 * if the request, session, bean or cfg path is missing.
 */
class Vignette7Service extends BaseService
{
	private HttpServletRequest m_request = null;
	private HttpSession m_session = null;
	private PortalBean m_portalBean = null;
	
	Vignette7Service(HttpServletRequest p_request, HttpServletResponse p_response, String p_szPortletName) throws APSLException
	{
		super(p_szPortletName);
		
		if (p_request == null)
			throw new APSLException("Cannot construct service - request parameter is null.");
		
		// getSession(false) does not create a session, so a request without one is rejected.
		HttpSession session = p_request.getSession(false);
		
		if (session == null)
			throw new APSLException("Cannot construct service - session read from request is null.");
		
		// Copy member variable values
		m_request = p_request;
		// m_request must be set before getPortalBean reads it. The bean must be loaded before
		// readCfgFileLocation reads the "cfgFilePath" property from it.
		m_session = session;

		// Get the portal bean object from the request
		getPortalBean();

		// Read in the cfgFilePath property from the portal bean
		// for this component instance.
		readCfgFileLocation();

		// Read the username from the session
		readUsername();

		// Setup the logging context
		setupLogging();
	}
	
	/**
	 * Despite its name, this stores into m_portalBean and returns nothing. It throws if the "view"
	 * attribute or its bean is absent.
	 */
	private void getPortalBean() throws APSLException
	{
		// Check to see if there is a portal bean value on the request
		JSPView jspView = (JSPView) m_request.getAttribute("view");
    
		if (jspView != null)
		{
			// Get the portal bean from the JSPView object.
			PortalBean bean = jspView.getBean();
      
			if (bean != null)
			{
				// Copy member variable values
				m_portalBean = bean;
			}
			else
			{
				throw new APSLException("No PortalBean object available from JSPView.");
			}
		}
		else
		{
			throw new APSLException("No 'view' attribute set on request.");
		}
	}
	
	private void readCfgFileLocation() throws APSLException
	{
		// Read the 'cfgFilePath' property from the portal bean.
		String sCfgFilePath = m_portalBean.getProperty("cfgFilePath");
      
		// A path that fails strValid throws, so no configuration is read.
		if (StringUtils.strValid(sCfgFilePath))
		{
			// Okay, now we should be able to read the
			// configuration out of the cfg file.
			readCfgFromFile(sCfgFilePath);
		}
		else
		{
			throw new APSLException("The 'cfgFilePath' property is not set for this component.");
		}        
	}
	
	private void readUsername() throws APSLException
	{
		if (m_session != null)
		{
			User user = SessionUtils.getCurrentUser(m_session);
			
			String sUsername = null;
			
			// A missing "logon" property falls back to user "default". A property that exists but
			// fails strValid throws instead.
			try
			{
				sUsername = (String) user.getProperty("logon");
				
				if (!StringUtils.strValid(sUsername))
				{
					throw new APSLException("No username found.");
				}
				else
				{
					// We have a username, so set it now
					m_autonomyUser = new AutonomyPortalUser(sUsername);
				}
			}
			catch (PropertyNotFoundException pnfe)
			{
				// No logon property, so set the username to be the default
				m_autonomyUser = new AutonomyPortalUser("default");
			}
		}
		else
		{
			throw new APSLException("Can't read username - null session object.");
		}
	}
	
	/**
	 * No separator is inserted. Portlet "News" with "search" gives the escaped form of
	 * "Newssearch".
	 */
	public String makeFormName(String p_name)
	{
		String sFormName = null;
		
		if (p_name != null)
		{
			sFormName = StringUtils.javaScriptEscape(new StringBuffer().append(m_szPortletName).append(p_name).toString());
		}
		
		return sFormName;
	}
	
	/**
	 * Uses the same prefix rule as makeFormName. Nothing is recorded in m_hMap here.
	 */
	public String makeParameterName(String p_name)
	{
		String sParamName = null;
		
		if (p_name != null)
		{
			String sName = new StringBuffer().append(m_szPortletName).append(p_name).toString();
			sParamName = StringUtils.javaScriptEscape(sName);
		}
		
		return sParamName;
	}
	
	public String makeLink(String p_name)
	{
		String sUri = null;
		
		// Read in the request_uri of the included JSP, so we can simply
		// create a path to another file in the same folder.
		String sTempUri = (String)m_request.getAttribute("javax.servlet.include.request_uri");
		if (sTempUri.endsWith(".jsp"))
		{
			// Okay, here we have the name of the jsp file, chop off the name
			int nLastSlash = sTempUri.lastIndexOf("/");
			// "/portal/jsp/main.jsp" with "results.jsp" gives "/portal/jsp/results.jsp".
			if (nLastSlash > -1)
			{
				// Okay, there is a last slash, so get up to there + one more char
				sUri = new StringBuffer().append(sTempUri.substring(0, (nLastSlash+1))).append(p_name).toString();
			}
		}
		
		// A URI that does not end in ".jsp", or has no '/', leaves sUri null, so p_name is
		// returned unchanged.
		if (!StringUtils.strValid(sUri))
		{
			// Something wrong with parsing the uri, so we'll default to
			// just the given name.
			sUri = p_name;
		}
		
		return sUri;
	}
	
	/**
	 * p_name is ignored. Every form posts to the same base view URL.
	 */
	public String makeFormActionLink(String p_name)
	{
		// For the form action of a Vignette 7 Portlet, we always go to the
		// base view URL; the form fields carry a 'beanID' and a 'viewID'
		// so that the correct view will be used.
		return m_portalBean.getBaseViewURL("MY_PORTAL_VIEW");
	}
	
	/**
	 * Empty here. Only the overload taking a view id emits the beanID and viewID fields.
	 */
	public String makeAbstractFormFields()
	{
		return "";
	}
	
	/**
	 * Bean id 42 and view "results" give two hidden inputs, beanID=42 and viewID=results.
	 */
	public String makeAbstractFormFields(String p_szViewID)
	{
		String sBeanID = String.valueOf(m_portalBean.getID());
		StringBuffer sbFields = new StringBuffer();
		
		sbFields.append("<input type=\"hidden\"");
		sbFields.append(" name=\"").append("beanID").append("\"");
		sbFields.append(" value=\"").append(sBeanID).append("\">\n");
		
		sbFields.append("<input type=\"hidden\"");
		sbFields.append(" name=\"").append("viewID").append("\"");
		sbFields.append(" value=\"").append(p_szViewID).append("\">\n");
		
		return sbFields.toString();
	}
	
	/**
	 * Maps style ids 0 to 6 to class names. Any other id gives a single space.
	 */
	public String getCSSClass(int p_nCSSEnumID)
	{
		String sCSSClassName = null;
		
		switch (p_nCSSEnumID)
		{
		case TEXT_1:
			
			sCSSClassName = "epi-fontLg";
			break;
			
		case TEXT_2:
			
			sCSSClassName = "epi-font";
			break;
			
		case HEADER_TEXT_1:
			
			sCSSClassName = "epi-pageTitle";
			break;
			
		case HEADER_TEXT_2:
			
			sCSSClassName = "epi-sectionTitle";
			break;
			
		case HEADER_COLOUR:
			
			sCSSClassName = "epi-BG1";
			break;
			
		case SUB_HEADER_COLOUR:
			
			sCSSClassName = "epi-BG2";
			break;
			
		case FIELD_TEXT:
			
			sCSSClassName = "epi-fontSm";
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
	 * Only null is replaced by the default. An empty string is returned as it is.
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
		
		// The constructor rejects a null session, so m_session is never null once construction
		// succeeds.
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
	
	private void mylog(String p_log)
	{
		System.out.println(new StringBuffer().append("Vignette7Service.").append(p_log).toString());
	}
}
