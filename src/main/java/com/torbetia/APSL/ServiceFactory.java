/*
 * Picks the portal adapter for a request/response pair and builds its PortalService through one
 * lazily created shared instance. getService clears the debug text and asks determinePortalType
 * for a type. That method tries these sources in order: session marker attributes, a request
 * attribute, the type remembered from an earlier call, and the exact runtime class name of the
 * request. If none gives a type, it chooses between the portlet-request type and the default type.
 * The chosen SupportedPortalType constant then constructs the service. The remembered type, the
 * debug flag and the debug text all live on that single instance, so they carry over from one call
 * to the next.
 */
package com.torbetia.APSL;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public final class ServiceFactory
{
	/**
	 * Fully qualified request class names that determinePortalTypeFromRequestClass compares
	 * exactly, after trimming; a subclass or any other wrapper of these classes does not match.
	 */
	private static final String WEBSPHERE50_REQUEST_CLASS = "com.ibm.wps.pe.pc.legacy.impl.PortletRequestImpl";
	private static final String WEBSPHERE_REQUEST_CLASS = "org.apache.jetspeed.portletcontainer.PortletRequestImpl";
	private static final String ORACLE_REQUEST_CLASS = "oracle.jsp.provider.JspUniversalHttpRequest";
	private static final String ORACLE_R2_REQUEST_CLASS = "oracle.security.jazn.oc4j.JAZNServletRequest";
	private static final String ORACLE_10G_REQUEST_CLASS = "oracle.webdb.provider.v2.utils.http.ProviderRequestWrapper";
	private static final String BEA_REQUEST_CLASS = "weblogic.servlet.internal.ServletRequestImpl";
	private static final String SYBASE_REQUEST_CLASS = "com.sybase.jaguar.servlet.JaguarRequest";
	private static final String SYBASE_WEBLOGIC_REQUEST_CLASS = "com.onepage.fw.uwp.shared.uwp.UWPRequestWrapper";
	private static final String BEAP81_REQUEST_CLASS = "com.bea.netuix.servlets.controls.content.HttpServletRequestImpl";
	private static final String BEAP81_REQUEST_CLASS_2 = "request.filter.MyRequestWrapper";
    private static final String CLEVERPATH_REQUEST_CLASS = "org.apache.coyote.tomcat4.CoyoteRequestFacade";
    private static final String CLEVERPATH2_REQUEST_CLASS = "org.apache.tomcat.facade.HttpServletRequestFacade";
    private static final String VIGNETTE7_REQUEST_CLASS = "com.vignette.portal.website.internal.DefaultHttpRequestWrapper";
    private static final String VIGNETTE722_REQUEST_CLASS = "javax.servlet.http.HttpServletRequestWrapper";
    
    private static final String JSR168_REQUEST          ="javax.portlet.request";
    
    /**
     * When nothing else identifies the portal, a response of this exact class makes
     * determinePortalType choose the portlet-request type instead of the default.
     */
    private static final String PLUTO101_SERVLET_RESPONSE_WRAPPER_INCLUDE_CLASS = "org.apache.jasper.runtime.ServletResponseWrapperInclude";

    /**
     * Result of an earlier request-attribute or request-class lookup, reused by later calls that
     * find nothing in session or request attributes.
     */
    private SupportedPortalType _previousPortalType = null;

    private boolean _bDebug = false;
    /**
     * Collects text only while _bDebug is set, and is replaced with an empty buffer at the start
     * of each getService call.
     */
    private StringBuffer _sbDebugInfo = new StringBuffer();

    /**
     * getVersion reports _version as the release and takes the build number from _build, as the
     * text between its last '#' and its last '$'.
     */
    private static final String _version = "1.6.1";
    private static final String _build = "$Id: //depot/products/webinterfaces/portlets/classes/com/torbetia/APSL/ServiceFactory.java#22 $";
    
    /**
     * Created on first use by getInstance; every public static method works on this one object.
     */
    private static ServiceFactory
    INSTANCE;
    
    /**
     * Private, so getInstance is the only way to obtain the factory.
     */
    private
    ServiceFactory() 
    {
    }
    
    private static ServiceFactory
    getInstance() 
    {
        if ( INSTANCE == null )
        {
            INSTANCE = new ServiceFactory();
        }
        
        return INSTANCE;
    }

    /**
     * request and response may be servlet or portlet objects. PortletName must be a String or
     * null, because it is cast before being passed on. Throws APSLException when construction
     * fails and debugging is off.
     */
    public static PortalService
    getService( Object request, Object response, Object PortletName ) 
    	throws APSLException
    {
        return getInstance().getServiceInt( request, response, PortletName );
    }

    private PortalService
    getServiceInt( Object request, Object response, Object PortletName ) 
    	throws APSLException
    {
    	// Starting a fresh trace here means getDebugInfo reports only this call.
    	clearDebugInfo();
    
        SupportedPortalType thePortalType = null;
        PortalService thePortalService = null;

        thePortalType = determinePortalType( request, response );

        try
        {
        	thePortalService = thePortalType.constructService( request, response, (String)PortletName );
        }
        catch( APSLException e )
        {
        	// With debugging on, the stack trace is kept in the debug text and the method returns
        	// null instead of throwing, so a caller can read the reason through getDebugInfo.
        	if ( isDebugging() )
        	{
        		appendDebugInfoNL( "APSLException throw whilst constructing service:" );
        		appendDebugInfo( e );
        	}
        	else
        	{
        		throw e;
        	}
        }

        return thePortalService;
    }

    /**
     * Returns null only when request or response is null. Otherwise the last block below always
     * settles on a type, falling back to the portlet-request or default type.
     */
    private SupportedPortalType
    determinePortalType( Object request, Object response )
    {
        SupportedPortalType thePortalType = null; // found?
    
        if ((request != null) && (response != null))
        {
            if ( request instanceof HttpServletRequest )
            {
                HttpServletRequest theRequest = (HttpServletRequest) request;
                // getSession() with no argument creates a session when none exists, so the session
                // lookup always has an object to read.
                HttpSession theSession = theRequest.getSession();
                
                // try to get based on session first
                thePortalType =
                    determinePortalTypeFromSession( theSession );
                    
                if ( thePortalType == null )
                {
                    appendDebugInfoNL( "Could not determine portal type from session attributes" );

                    // Reached only when no session marker matched; at present only a
                    // portalPageContext attribute is recognised at this step.
                    thePortalType = determinePortalTypeFromRequest( theRequest );
                    
                    // store for use next time
                    setPreviousPortalType( thePortalType );
                }
            }
    
            // if still haven't pinned it down
            if ( thePortalType == null )
            {
                appendDebugInfoNL( "Could not determine portal type from session or request attributes" );

                // fall back to last determined type
                appendDebugInfoNL( "Looking for previously determined portal type" );

                // A request that is not an HttpServletRequest skips the session and
                // request-attribute checks and starts here.
                thePortalType = getPreviousPortalType();
                if ( thePortalType == null )
                {
                    // The class-name lookup below reads only the runtime class name, so it works
                    // for servlet and portlet request objects alike.
                    appendDebugInfoNL( "No previously determined portal type found" );

                    // last resort, by request class
                    thePortalType =
                        determinePortalTypeFromRequestClass( request );
    
                    
                    // store for use next time
                    setPreviousPortalType( thePortalType );
                }
            }
    
            // if still haven't pinned it down
            if ( thePortalType == null )
            {
                // JSR168 is chosen when the response is the Jasper include wrapper, the request
                // carries the javax.portlet.request attribute or is no servlet request (a portlet's
                // own request). Otherwise DEFAULT is used.
                if ( !PLUTO101_SERVLET_RESPONSE_WRAPPER_INCLUDE_CLASS.equals( response.getClass().getName() ) &&
                	request instanceof HttpServletRequest &&
                	((HttpServletRequest) request).getAttribute("javax.portlet.request") == null	)

                {
                    // warn and default
                    appendDebugInfoNL( "Could not determine portal type, defaulting to PortletService." );
                    // Example: a plain HttpServletRequest with an ordinary response and no portlet
                    // attribute gets DEFAULT, while the same request carrying the portlet request
                    // attribute gets JSR168.
                    thePortalType = SupportedPortalType.DEFAULT;
                }
                else
                {
                    thePortalType = SupportedPortalType.JSR168;
                }
            }
            else
            {
                // portal type found
                appendDebugInfo( "Determined portal type. Type is " );
                appendDebugInfoNL( thePortalType.toString() );
            }
        }
        else
        {
            // Any null objects are named in one message, and null is returned to the caller.
            appendDebugInfo( "Could not determine portal types - null object(s): " );
            if (request == null)
            {
                appendDebugInfo( "request " );
            }
			if (response == null)
			{
			    appendDebugInfo( "response " );
			}
			// Ends this message with an HTML line break, unlike the line separator used by every
			// other message.
			appendDebugInfoNL( "<br/>" );
        }

        return thePortalType;
    }

    /**
     * Returns null when no recognised marker is set. The admin marker wins over the version
     * marker, and the standalone marker is checked only when neither of them is present.
     */
    private SupportedPortalType
    determinePortalTypeFromSession(HttpSession session)
    {
        SupportedPortalType thePortalType = null; // found?
        Integer piBVersionNumObj;
        int piBVersionNum;

        appendDebugInfoNL( "Trying to determine portal type from session attributes" );
        showSessionDebugInfo(session);

        if ( session.getAttribute("APSLTransferIAmPiB4Admin") != null )
        {
            thePortalType = SupportedPortalType.PIB4ADMIN;
        }
        else if ( session.getAttribute("APSLTransferIAmPiB4") != null )
        {
            piBVersionNumObj = null;
            
            try
            {
                // A value that is not an Integer throws ClassCastException here; null cannot reach
                // this line, since presence was checked just above.
                piBVersionNumObj = (Integer) session.getAttribute("APSLTransferIAmPiB4");
            }
            catch ( ClassCastException e )
            {
                // a non-Integer value is treated as version 0
                piBVersionNumObj = new Integer(0);
            }

            piBVersionNum = piBVersionNumObj.intValue();
            // Thresholds are checked from the highest down. For example, 462 or 500 gives
            // PIB4POST470, 461 or 430 gives PIB4POST430, and 429 or a non-Integer marker (read as
            // 0) gives PIB4PRE430.
            if ( piBVersionNum >= 462 )
    		{
				thePortalType = SupportedPortalType.PIB4POST470;
    		}
    		else if ( piBVersionNum >= 430 )
    		{
				thePortalType = SupportedPortalType.PIB4POST430;
    		}
    		else
    		{
				thePortalType = SupportedPortalType.PIB4PRE430;
    		}
        }
        
        // StandaloneService.markAsStandalone sets this attribute and a successful
        // StandaloneService constructor removes it, so it selects the standalone type only until
        // such a service is built.
        if ( ( thePortalType == null ) &&
             ( session.getAttribute(StandaloneService.SESSION_ATTRIB_NAME) != null ) )
        {
            thePortalType = SupportedPortalType.STANDALONE;
        }

        if ( thePortalType != null )
        {
            appendDebugInfoNL( "Found " + thePortalType + " portal from session attributes" );
        }

        return thePortalType;
    }

    private SupportedPortalType
    determinePortalTypeFromRequest(HttpServletRequest request)
    {
        SupportedPortalType thePortalType = null; // found?
        
        appendDebugInfoNL ("Trying to determine portal type from request attributes");
        showRequestDebugInfo( request );
     
        // Only the attribute's presence matters; its value is never examined.
        if ( request.getAttribute( "portalPageContext" ) != null )
        {
            thePortalType = SupportedPortalType.EPICENTRIC;
        }

        if ( thePortalType != null )
        {
            appendDebugInfoNL( "Found " + thePortalType + " portal from request attributes" );
        }
     
        return thePortalType;
    }

    private SupportedPortalType
    determinePortalTypeFromRequestClass(Object request)
    {
        SupportedPortalType thePortalType	= null; 	// found?
        
        // The name is trimmed before the exact comparisons below; a class matching no branch
        // leaves the result null.
        String     requestClassName = request.getClass().getName().trim();

		appendDebugInfo( "Trying to determine portal type from request class - class is " );
		appendDebugInfoNL ( requestClassName );

		if ( requestClassName.equals( WEBSPHERE_REQUEST_CLASS) ){
			thePortalType = SupportedPortalType.WEBSPHERE;
		}else if ( requestClassName.equals(WEBSPHERE50_REQUEST_CLASS )) {
			thePortalType = SupportedPortalType.WEBSPHERE50;
		}else if ( requestClassName.equals( ORACLE_REQUEST_CLASS ) ) {
            thePortalType = SupportedPortalType.ORACLE9I;
        }else if ( requestClassName.equals( ORACLE_R2_REQUEST_CLASS ) ) {
            thePortalType = SupportedPortalType.ORACLE9IRELEASE2;
        }else if ( requestClassName.equals( ORACLE_10G_REQUEST_CLASS ) ) {
            thePortalType = SupportedPortalType.ORACLE10G;
        }else if ( requestClassName.equals( BEA_REQUEST_CLASS ) ) {
			thePortalType = SupportedPortalType.WEBLOGIC;
		}else if ( requestClassName.equals( BEAP81_REQUEST_CLASS ) || requestClassName.equals( BEAP81_REQUEST_CLASS_2 ) ) {
			thePortalType = SupportedPortalType.WEBLOGIC81;
		}else if ( ( requestClassName.equals( SYBASE_REQUEST_CLASS ) ) ||
					( requestClassName.equals( SYBASE_WEBLOGIC_REQUEST_CLASS )) )
        {
        	thePortalType = SupportedPortalType.SYBASE;
        }else if ( ( requestClassName.equals( VIGNETTE7_REQUEST_CLASS ) ) ||
        			( requestClassName.equals( VIGNETTE722_REQUEST_CLASS ) ) )
		{
			thePortalType = SupportedPortalType.VIGNETTE7;
		}else if ( ( requestClassName.equals( CLEVERPATH_REQUEST_CLASS ) ) ||
					( requestClassName.equals( CLEVERPATH2_REQUEST_CLASS ) ) )
		{
			thePortalType = SupportedPortalType.CLEVERPATH;
		}
				
        if ( thePortalType !=null ) {
            appendDebugInfoNL( "Found " + thePortalType + " portal from request class" );
        }

        return thePortalType;
    }

    /**
     * Example: _build ends in "#22 $", so the text between the last '#' and the last '$' is "22 ",
     * trimmed to "22", and the result is "Release Version : 1.6.1 [JAR Build : 22]".
     */
    public static String
    getVersion()
    {
        String Version =
            _build.substring(
                _build.lastIndexOf("#") + 1,
                _build.lastIndexOf("$")
                ).trim();
        
        return "Release Version : " + _version + " [JAR Build : " + Version + "]";
    }
    
    public static String
    getBuild()
    {
        return _build;
    }
    
    private SupportedPortalType
    getPreviousPortalType()
    {
        return _previousPortalType;
    }

    private void
    setPreviousPortalType( SupportedPortalType portalType )
    {
        _previousPortalType = portalType;
    }

    // debug stuff
    
    public static void
    setDebugging( boolean bFlag )
    {
        // The flag sits on the shared instance, so it affects every later call and not just one
        // request.
        getInstance().setDebuggingInt( bFlag );
    }

    private void
    setDebuggingInt( boolean bFlag )
    {
        _bDebug = bFlag;
    }

    
    private boolean
    isDebugging()
    {
        return _bDebug;
    }

    private void
    clearDebugInfo()
    {
        _sbDebugInfo = new StringBuffer();
    }

    private void
    appendDebugInfo( String text )
    {
        // Each debug helper goes through here or checks isDebugging itself, so nothing is
        // collected while debugging is off.
        if ( isDebugging() )
        {
            _sbDebugInfo.append( text );
        }
    }

    private void
    appendDebugInfo( java.lang.Exception e )
    {
        if ( isDebugging() )
        {
			StringWriter sw = new StringWriter();
			// The full stack trace is rendered into a string so that it can be stored in the text
			// buffer.
			e.printStackTrace(new PrintWriter(sw));
			_sbDebugInfo.append( sw.toString() );
		}
    }
    
    private void
    appendDebugInfoNL( String text )
    {
    	appendDebugInfo( text );
    	// Uses the JVM's platform line separator, so the collected text differs between operating
    	// systems.
    	appendDebugInfo( System.getProperty( "line.separator" ) );
    } 

    /**
     * Returns the same text as getDebugInfo.
     */
    public static String
    getString()
    {
        return getDebugInfo();
    }
    
    public static String
    getDebugInfo()
    {
        // The text covers only the most recent getService call, because getServiceInt clears the
        // buffer first.
        return getInstance().getDebugInfoInt();
    }
    
    private String
    getDebugInfoInt()
    {
        return _sbDebugInfo.toString();
    }


    /**
     * Writes one "name = value" line per session attribute, using each value's toString, and then
     * an empty line.
     */
    private void
    showSessionDebugInfo( HttpSession session )
    {
        String theAttribName = "";

        if ( isDebugging() )
        {
            if ( session != null )
            {
                appendDebugInfoNL( "Session attributes:" );
                Enumeration aeAttribNames = session.getAttributeNames();
                while ( aeAttribNames.hasMoreElements() )
                {
                    theAttribName = (String) aeAttribNames.nextElement();
                    appendDebugInfo( theAttribName );
                    appendDebugInfo( " = " );
                    appendDebugInfoNL( session.getAttribute( theAttribName ).toString() );
                }
                appendDebugInfoNL( "" );
            }
            else
            {
                appendDebugInfoNL( "No session object is available" );
            }
        }
    }
    
    /**
     * Accepts any object; a request that is not an HttpServletRequest only gets a note that its
     * attributes could not be read.
     */
    private void
    showRequestDebugInfo( Object request )
    {
        
        String theAttribName = "";
    
        if(isDebugging())
        {
            if(request instanceof HttpServletRequest)
            {
                appendDebugInfoNL("Request attributes:");
                Enumeration aeAttribNames = ((HttpServletRequest) request).getAttributeNames();
                while(aeAttribNames.hasMoreElements())
                {
                    theAttribName = (String)aeAttribNames.nextElement();
                    appendDebugInfo(theAttribName);
                    appendDebugInfo(" = ");
                    appendDebugInfoNL(((HttpServletRequest) request).getAttribute(theAttribName).toString());
                }
                appendDebugInfoNL("");
            }
            else
            {
                appendDebugInfoNL("Cannot obtain attributes from request object - object not instance of HttpServletRequest");
            }
        }
    }

} // class ServiceFactory
