/*
 * Adapts a JSR 168 render request and response to the BaseService operations. The constructor
 * stores both along with the portlet session and loads the settings file named by the CfgFilePath
 * portlet preference. It then resolves the user and sets up logging. Resolving the user may send
 * an ACI Userread action over getUserConnection() and records success in the session. Later calls
 * prefix form and parameter names with the response namespace, build absolute links and action
 * URLs, and read request and session values through the stored objects.
 */
package com.torbetia.APSL;

import com.torbetia.aci.AciAction;
import com.torbetia.aci.AciConnection;
import com.torbetia.aci.AciResponse;
import com.torbetia.aci.ActionParameter;
import com.torbetia.aci.exceptions.AciException;
import com.torbetia.utilities.StringUtils;

import java.security.Principal;
import java.util.Enumeration;

import javax.portlet.PortletPreferences;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;


class JSR168Service extends BaseService
{
	private RenderRequest	m_request	= null;
	private RenderResponse	m_response	= null;
	private PortletSession	m_session	= null;

	JSR168Service(RenderRequest request,RenderResponse response, String strPortletName) throws Exception
	{
		super(strPortletName);

		if (null == request)
		{
			throw new APSLException("Cannot construct service - portlet request parameter is null.");
		}
		m_request = request;

		if (null == response)
		{
			throw new APSLException("Cannot construct service - portlet response parameter is null.");
		}
		m_response = response;

		m_session = request.getPortletSession();
		if(null == m_session)
		{
			// Unlike the other checks this throws a plain Exception, which the constructor's
			// throws Exception clause allows.
			throw new Exception("Cannot construct service - portlet session read from request is null.");
        }		

		// The settings are loaded before readUsername, which looks up its Pluto and anonymous-user
		// options through readConfigParameter.
		readCfgFileLocation();

		readUsername();

		setupLogging();
	}
	
	private void readUsername() throws APSLException
	{
		// Three routes are tried in order. With Pluto set, PlutoDefaultUser (default "admin") is
		// used without looking at the principal. Otherwise the principal's name is used if
		// checkUser accepts it. Otherwise, when AllowAnonymousUser equals "true" in any letter
		// case, AnonymousUser (default "default") is used. Every other case throws.
		boolean bPluto = StringUtils.isTrue( readConfigParameter("Pluto", "false" ));		
		
		if(bPluto){
			String szUsername = readConfigParameter("PlutoDefaultUser", "admin" );
			m_autonomyUser = new AutonomyPortalUser(szUsername);
			
			return;
		}
	    Principal userPrincipal = m_request.getUserPrincipal();
		if(userPrincipal != null){	
			String szUsername = userPrincipal.getName();
			if (StringUtils.strValid(szUsername))
			{
				// A name that checkUser rejects throws here, even though a principal was present.
				if(checkUser(szUsername)){
					m_autonomyUser = new AutonomyPortalUser(szUsername);				
				}else{
					throw new APSLException("could not create user in community");
				}
			}
			else
			{
				throw new APSLException("Could not read username from user principle object .");
			}
		}else{
			if(readConfigParameter("AllowAnonymousUser", "false").equalsIgnoreCase("true"))
		    {	
		    	String szUsername = readConfigParameter("AnonymousUser", "default");
				m_autonomyUser = new AutonomyPortalUser(szUsername);
		    	return;
		    }		
			throw new APSLException("Could not read username - null user principle object read from request.");
		}
	}
	
	private boolean checkUser(String username) {	
        // A "userPresent" session attribute caches an earlier success, so the Userread action runs
        // once per session once it has succeeded. Failures are not cached and are retried on each
        // construction.
        if ( m_session.getAttribute("userPresent") != null ) {
            return true;
        }

        AciConnection connection = new AciConnection(getUserConnection());
        // Builds a Userread action with the user name, deferLogin set to "true" and password "*".
        AciAction action = new AciAction("Userread");
        action.setParameter( new ActionParameter("username", username) );
        action.setParameter( new ActionParameter("deferLogin", "true") );
        action.setParameter( new ActionParameter("password", "*") );
        AciResponse response = null;
        try {
            response = connection.aciActionExecute(action);
        }
        catch (AciException e) {
            // An ACI failure counts the same as an unsuccessful response, and the user is treated
            // as absent.
            response = null;
        }
        boolean userExists = (response != null) && (response.checkForSuccess());
        if ( userExists ) {
            m_session.setAttribute("userPresent","true");
        }
        return userExists;
    }


	private void readCfgFileLocation() throws APSLException
	{	
		PortletPreferences preferences = m_request.getPreferences();
		// With a null default, a missing preference reaches strValid as null and stops
		// construction.
		String szCfgFilePath = preferences.getValue("CfgFilePath", null);

		if(StringUtils.strValid(szCfgFilePath))
		{
		    readCfgFromFile(szCfgFilePath);	 
		}else{
	        throw new APSLException("Could not open configuration file, the 'CfgFilePath' property is not set for this portlet.");
		}		
	}

	public String makeFormName(String szFormName)
	{
		StringBuffer surl = new StringBuffer();		
		if (null != szFormName){			
		    // The JSR 168 namespace is unique to this portlet within the page, so two portlets can
		    // use the same form name. A null name gives an empty string, not null.
		    surl.append(m_response.getNamespace()).append(szFormName);		    
		}

		return surl.toString();
	}

	public String makeParameterName(String szParameterName)
	{
		StringBuffer surl = new StringBuffer();
		
		if (null != szParameterName){			
		    // As in makeFormName, a null name returns an empty string.
		    surl.append(m_response.getNamespace()).append(szParameterName);		    
		}

		return surl.toString();
	}

	public String makeLink(String szPath)
	{
		String szLink = null;
		StringBuffer surl = new StringBuffer();
		surl.append("http://").append(m_request.getServerName()).append(":").append(m_request.getServerPort()).append(m_request.getContextPath()).append("/jsp/");
		// A null path returns null rather than the base URL.
		if(null != szPath)
		{
		    szLink = m_response.encodeURL(surl.append(szPath).toString());
		}
		return szLink;
	}

	public String makeFormActionLink(String szFormName)
	{
		StringBuffer surl = new StringBuffer();		
						
		// The form name is not used, so every form gets the same action URL with "#" appended.
		surl.append(m_response.createActionURL().toString()).append("#");		    
		
		return surl.toString();
	}

	public String makeAbstractFormFields()
	{
		return " ";
	}

	public String makeAbstractFormFields(String szViewID)
	{
		return " ";
	}

	/**
	 * Both header texts share wpsPortletHead, and TEXT_2 and FIELD_TEXT share wpsPortletSmText.
	 * Any other index gets a single space.
	 */
	public String getCSSClass(int iStyleIndex)
	{
		String szStyle = null;
		switch(iStyleIndex)
		{
			case TEXT_1:
				szStyle = "wpsPortletText";
				break;
			case TEXT_2:
				szStyle = "wpsPortletSmText";
				break;
			case HEADER_TEXT_1:
				szStyle = "wpsPortletHead";
				break;
			case HEADER_TEXT_2:
				szStyle = "wpsPortletHead";
				break;
			case HEADER_COLOUR:
				szStyle = "wpsPortletTitle";
				break;
			case SUB_HEADER_COLOUR:
				szStyle = "wpsPortletColorBack";
				break;
			case FIELD_TEXT:
				szStyle = "wpsPortletSmText";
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
		// Only null is replaced by szDef, so an empty value comes back unchanged.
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
