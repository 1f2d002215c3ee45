/*
 * Provides a PortalService for pages served without a host portal, backed directly by the servlet
 * request and session. A caller marks the session with markAsStandalone, and ServiceFactory then
 * sees that marker attribute. The standalone portal type calls the constructor here, which keeps
 * the request and session, loads the shared configuration and removes the marker. Form, parameter
 * and CSS helpers return empty strings and links pass through unchanged. Parameter and session
 * accessors read straight from the stored request and session.
 */
package com.torbetia.APSL;

import com.torbetia.portal4.PortalInfo;
import com.torbetia.portal4.UserInfo;

import java.util.ConcurrentModificationException;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class StandaloneService
    extends BaseService
{
    /**
     * ServiceFactory's session lookup tests only that this attribute is present, not its Boolean
     * value.
     */
    public static final String SESSION_ATTRIB_NAME = "APSLTransferIAmStandalone";
    private HttpServletRequest _request = null;
    private HttpSession _session = null;

    /**
     * Package-private and built through SupportedPortalType. Any plain Exception thrown here is
     * wrapped into an APSLException by SupportedPortalType.constructService.
     */
    StandaloneService( HttpServletRequest request, HttpServletResponse response, String PortletName )
        throws Exception
    {
        super( PortletName );

        if ( request == null )
        {
            throw new APSLException( "Cannot construct service - request parameter is null." );
        }

        // getSession() with no argument creates a session if the request has none.
        HttpSession session = request.getSession();
        if (session == null)
        {
            throw new APSLException( "Cannot construct service - session read from request is null." );
        }

        _request = request;
        _session = session;

        retrieveSingletonConfig();
        
        // Removed only after setup succeeds, so a failed construction leaves the marker in place.
        // After success, the session is no longer detected as standalone until it is marked again.
        session.removeAttribute( SESSION_ATTRIB_NAME );
    }

    /**
     * Returns the CurrentPortal of the last UserInfo found among the session attributes, or null
     * if there is none. If the session changes during the scan, the whole scan starts again from
     * the beginning.
     */
    private PortalInfo getPiBFromSession(HttpSession session)
    {
        PortalInfo info = null;
        try 
        {
            for ( Enumeration e = session.getAttributeNames(); e.hasMoreElements(); ) 
            {
                Object o = session.getAttribute( (String) e.nextElement() );
                if ( o instanceof UserInfo ) 
                {
                   info = ((UserInfo) o).CurrentPortal;
                }
            }
        } 
        catch ( ConcurrentModificationException e ) 
        {
            info = getPiBFromSession( session );
        }
        
        return info;
    }

    /**
     * Construction fails with a plain Exception when the configuration singleton is unavailable.
     */
    protected void retrieveSingletonConfig() throws Exception
    {
        // grab configuration
        m_cfConfig = PortletConfigFile.getInstance();
        if (m_cfConfig == null) 
        {
            throw new Exception("Unable to retrieve singleton configuration object");
        }

    }

    /**
     * A null session is ignored without error.
     */
    public static void markAsStandalone(HttpSession session)
    {
        if (session != null)
        {
            session.setAttribute( SESSION_ATTRIB_NAME, Boolean.TRUE );
        }
    }

    public String
    makeFormName( String FormSuffix )
    {
        return "";
    }

    public String
    makeParameterName( String ParameterName )
    {
        return "";
    }

    /**
     * Returns the URL unchanged, unlike the other make methods, which return empty strings.
     */
    public String
    makeLink( String LinkURL )
    {
        return LinkURL;
    }

    public String
    makeFormActionLink( String LinkURL )
    {
        return "";
    }

    public String
    makeAbstractFormFields( )
    {
        return "";
    }

    public String
    makeAbstractFormFields( String FormSuffix )
    {
        return "";
    }

    public String
    getCSSClass( int BinNo )
    {
        return "";
    }

    public Enumeration
    getSessionAttributeNames()
    {
        Enumeration eAttributeNames = null;

        // Null only if no session was stored, which the constructor prevents.
        if (_session != null)
        {
            eAttributeNames = _session.getAttributeNames();
        }
        
        return eAttributeNames;
    }

    public String
    getRequestParameter( String ParameterName )
    {
        String ParamValue = null;

        if ((ParameterName != null) && (_request != null))
        {
            ParamValue = _request.getParameter( ParameterName );
        }
        
        return ParamValue;
    }

    public String[]
    getRequestParameterValues( String parameterName )
    {
        String[] paramValues = null;

        if ((parameterName != null) && (_request != null))
        {
            paramValues = _request.getParameterValues( parameterName );
        }
        
        return paramValues;
    }

    public Enumeration
    getRequestParameterNames()
    {
        Enumeration eParameterNames = null;

        if (_request != null)
        {
            eParameterNames = _request.getParameterNames();
        }
        
        return eParameterNames;
    }

    /**
     * The default applies only when the parameter is absent; a null ParameterName gives null, not
     * the default. Example: with no "page" parameter, a call with ("page", "1") returns "1".
     */
    public String
    getSafeRequestParameter(String ParameterName, String DefaultParameterValue)
    {
        String SafeParameterValue = null;

        if ((ParameterName != null) && (_request != null))
        {
            SafeParameterValue = _request.getParameter( ParameterName );
            if (SafeParameterValue == null)
            {
                SafeParameterValue = DefaultParameterValue;
            }
        }
        
        return SafeParameterValue;
    }

    public Object
    getSessionAttribute( String AttributeName )
    {
        Object AttributeValue = null;

        // A null name gives null without touching the session.
        if ((AttributeName != null) && (_request != null))
        {
            AttributeValue = _session.getAttribute( AttributeName );
        }

        return AttributeValue;
    }

    public Object
    getSafeSessionAttribute(String AttributeName, Object DefaultAttributeValue)
    {
        Object SafeAttributeValue = null;

        // The default also covers a null AttributeName, since getSessionAttribute returns null in
        // that case.
        SafeAttributeValue = getSessionAttribute( AttributeName );
        if (SafeAttributeValue == null)
        {
            SafeAttributeValue = DefaultAttributeValue;
        }

        return SafeAttributeValue;
    }

    public void
    setSessionAttribute(String AttributeName, Object AttributeValue)
    {
        if (_session != null)
        {
            _session.setAttribute( AttributeName, AttributeValue );
        }
    }
}
