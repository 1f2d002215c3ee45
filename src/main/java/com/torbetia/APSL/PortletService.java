package com.torbetia.APSL;

import com.torbetia.utilities.StringUtils;

import java.io.File;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * A class used by portlet services to gain access to their portlet
 *
 */

public class PortletService extends BaseService
{
    /**
     * A constant reference to the default name for the user attribute
     * name providing the user name.
     *
     */
    public final static String USER_ATTRIB_NAME = "APSLTransferUser";

    /**
     * A constant reference to the default name for the portlet
     * name providing the Portlet Directory Name.
     *
     */
    public final static String PORLTETDIR_ATTRIB_NAME = "APSLPortletDir";

    /**
     * A constant reference to the default name for the configuration
     * name providing the path for the location of the configuration file.
     *
     */
    public final static String CONFIGPATH_ATTRIB_NAME = "APSLTransferConfigPath";

    /**
     * A reference to the current HTTPServletRequest object
     *
     */
    protected HttpServletRequest m_request = null;

    /**
     * A reference to the current HTTPServletResponse object
     *
     */
    protected HttpServletResponse m_response = null;

    /**
     * A reference to the current HttpSession object
     *
     */
    protected HttpSession m_session = null;

    // Counter used when creating unique form names
    private int m_nFormCount = 0;

    protected String m_sPortletDir = "/portlets/";
    protected String m_sCfgFilePath = null;

    protected String sRequestCfgFilePath = null;
    protected String sSessionCfgFilePath = null;

    /**
     * Constructor
     *
     */
    PortletService( HttpServletRequest request, HttpServletResponse response, String sPortletName ) throws Exception
    {
        super( sPortletName );

        m_request = request;
        m_response = response;
        m_session = request.getSession();

        if ( m_session != null )
        {
            Object objPortletDir = null;
            String sUser = null;
            String sUserFromHTTPSession = (String)m_session.getAttribute( USER_ATTRIB_NAME );
            String sUserFromHTTPRequest = m_request.getParameter( USER_ATTRIB_NAME );

            String sPathFromHTTPSession = (String)m_session.getAttribute(CONFIGPATH_ATTRIB_NAME);
            String sPathFromHTTPRequest = m_request.getParameter( CONFIGPATH_ATTRIB_NAME );

            // Check if user has been passed through the request; it never replaces the user the
            // portal host set in the session
            if( !StringUtils.strValid( sUserFromHTTPSession ) && StringUtils.strValid( sUserFromHTTPRequest ) )
            {
                sUser = sUserFromHTTPRequest;
                // The user name is valid so update the session
                m_session.setAttribute( USER_ATTRIB_NAME, sUserFromHTTPRequest );
            }
            else
            {
                sUser = sUserFromHTTPSession;
            }

            // A path passed through the request is taken only inside the folder of the path the
            // portal host set in the session
            if( StringUtils.strValid( sPathFromHTTPRequest ) && StringUtils.strValid( sPathFromHTTPSession ) &&
                isInFolder( sPathFromHTTPRequest, new File( sPathFromHTTPSession ).getCanonicalFile().getParent() ) )
            {
                m_sCfgFilePath = sPathFromHTTPRequest;
                // The path is valid so update the session
                m_session.setAttribute( CONFIGPATH_ATTRIB_NAME, sPathFromHTTPRequest );
            }
            else
            {
                m_sCfgFilePath = sPathFromHTTPSession;
            }

            if( StringUtils.strValid( sUser ) )
            {
                m_autonomyUser = new AutonomyPortalUser( sUser );
            }
            else
            {
                throw new Exception( "Could not read username" );
            }

            objPortletDir = m_session.getAttribute( PORLTETDIR_ATTRIB_NAME );

            if( StringUtils.strValid( (String)objPortletDir ) )
            {
                m_sPortletDir = (String)objPortletDir;
            }
            else
            {
                throw new Exception( "Could not read portlet directory path" );
            }

            m_sPortletDir = StringUtils.ensureSeparatorAtEnd( m_sPortletDir );

            if ( StringUtils.strValid( m_sCfgFilePath ) )
            {
                readCfgFromFile( m_sCfgFilePath );
                setupLogging();
            }
            else
            {
                throw new Exception( "Could not read configuration file path" );
            }

        }
        else
        {
            throw new Exception( " Could not locate session object" );
        }
    }

    /**
     * Returns a form name that is unique to the page.
     * <br>
     * Used for naming HTML forms.
     *
     * Overrides: PortalService.makeFormName in interface PortalService
     *
     */
    public String makeFormName( String sServiceName )
    {
        String sFormName = null;

        if( sServiceName != null )
        {
            sFormName = "form_" + m_nFormCount++ + "_" + StringUtils.javaScriptEscape( sServiceName );
        }

        return sFormName;
    }	// end of makeFormName()

    /**
     * Returns the parameter name escaped for use in JavaScript
     *
     * Overrides: PortalService.makeParameterName in interface PortalService
     *
     */
    public String makeParameterName( String sParameterName )
    {
        return StringUtils.javaScriptEscape( sParameterName );
    }	// end of makeParameterName()

    /**
     * Builds a link relative to the portlet directory.
     *
     * Overrides: PortalService.makeLink in interface PortalService
     *
     */
    public String makeLink( String sLocalLink )
    {
        StringBuffer sb = new StringBuffer( m_sPortletDir );

        if ( sLocalLink.startsWith( "./" ) )
        {
            sb.append( "/Autonomy" ).append( m_szPortletName );
        }

        sb.append( "/" ).append( sLocalLink );
        return sb.toString();
    }	// end of makeLink()

    /**
     * Make form action link for forms.
     * <br>
     *
     * Overrides: PortalService.makeFormActionLink in interface PortalService
     *
     */
    public String makeFormActionLink( String sLocalLink )
    {
        return m_request.getRequestURI();
    }	// end of makeFormActionLink()

    /**
     * Makes abstract fields to be added into each page.
     *
     * Overrides: PortalService.makeAbstractFormFields in interface PortalService
     *
     */
    public String makeAbstractFormFields( )
    {
        return "";
    }

    /**
     * Makes abstract fields to be added into each page.
     *
     * Overrides: PortalService.makeAbstractFormFields in interface PortalService
     *
     */
    public String makeAbstractFormFields( String devNull )
    {
        return "";
    }

    /**
     * Returns an appropriate class to form the main text style on site pages.
     *
     * Overrides: PortalService.getCSSClass in interface PortalService
     *
     */
    public String getCSSClass( int type )
    {
        String sOutClass = null;

        switch ( type )
        {

            case PortalService.TEXT_1:
                sOutClass = "normal";
                break;

            case PortalService.TEXT_2:
                sOutClass = "normal";
                break;

            case PortalService.HEADER_TEXT_1:
                sOutClass = "normalbold";
                break;

            case PortalService.HEADER_TEXT_2:
                sOutClass = "normalbold";
                break;

            case PortalService.HEADER_COLOUR:
                sOutClass = "normalbold";
                break;

            case PortalService.SUB_HEADER_COLOUR:
                sOutClass = "normalbold";
                break;

            case PortalService.FIELD_TEXT:
                sOutClass = "normal";
                break;

            default:
                sOutClass = " ";
                break;
        }

        return sOutClass;
    }	// end of getCSSClass()

    /**
     * Gets the parameter defined in the HTML request that matches inputted sParameterName
     *
     * Overrides: PortalService.getRequestParameter in interface PortalService
     *
     */
    public String getRequestParameter( String sParameterName )
    {
        return m_request.getParameter( sParameterName );
    }	// end of getRequestParameter()

    /**
     * Gets the parameter defined in the HTML request that matches inputted sParameterName with a returnable default
     *
     * Overrides: PortalService.getSafeRequestParameter in interface PortalService
     *
     */
    public String getSafeRequestParameter( String sParameterName, String sDefaultParam )
    {
        String sValue = getRequestParameter( sParameterName );

        if ( sValue == null )
        {
            sValue = sDefaultParam;
        }

        return sValue;
    }	// end of getSafeRequestParameter()

    /**
     * Returns an enumeration of all the parameter names in the HTML request
     *
     * Overrides: PortalService.getRequestParameterNames in interface PortalService
     *
     */
    public Enumeration getRequestParameterNames( )
    {
        return m_request.getParameterNames();
    }	// end of getRequestParameterNames()

    /**
    * Returns an array of parameter values with this name.
    *
    * Overrides: PortalService.getRequestParameterValues in interface PortalService
    *
    */
    public String[] getRequestParameterValues( String sValueName )
    {
        return m_request.getParameterValues( sValueName );
    }	// end of getRequestParameterValues()

    /**
     * Gets the attribute in the session with a matching name.
     *
     * Overrides: PortalService.getSessionAttribute in interface PortalService
     *
     */
    public Object getSessionAttribute( String sValueName )
    {
        Object objReturn = null;

        if ( m_session != null )
        {
            objReturn = m_session.getAttribute( sValueName );
        }

        return objReturn;
    }	// end of getSessionAttribute()

    /**
     * Gets the attribute in the session with a matching name, return Default
     * if no value to return
     *
     * Overrides: PortalService.getSafeSessionAttribute in interface PortalService
     *
     */
    public Object getSafeSessionAttribute( String sValueName, Object objDefault )
    {
        Object objReturn = getSessionAttribute( sValueName );

        if ( objReturn == null )
        {
            objReturn = objDefault;
        }

        return objReturn;
    }	// end of getSafeSessionAttribute()

    /**
    * Gets the names of all the attribute in the session.
    *
    * Overrides: PortalService.getSessionAttributeNames in interface PortalService
    *
    */
    public Enumeration getSessionAttributeNames( )
    {
        return m_session.getAttributeNames();
    }	// end of getSessionAttributeNames()

    /**
    * Sets session attribute. Used for data transfer between portal service and inherited class
    *
    * Overrides: PortalService.setSessionAttribute in interface PortalService
    *
    */
    public void setSessionAttribute( String sValueName, Object objDefault )
    {
        if ( m_session != null )
        {
            m_session.setAttribute( sValueName, objDefault );
        }
    }

    /**
    * Sets session value.
    *
    */
    public void setSessionValue( String sValueName, Object objDefault )
    {
        if ( m_session != null )
        {
            m_session.setAttribute( sValueName, objDefault );
        }
    }

}
