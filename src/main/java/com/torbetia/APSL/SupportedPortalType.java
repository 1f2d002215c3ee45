/*
 * Defines one constant per supported portal, each an anonymous subclass whose
 * callServiceConstructor casts the raw request and response to the types its PortalService needs
 * and builds that service. ServiceFactory picks a constant and calls constructService. That method
 * passes APSLException through unchanged and wraps any other exception in an APSLException,
 * including a ClassCastException from a cast that does not fit. Each constant's name is what
 * toString returns and what appears in ServiceFactory's debug text.
 */
package com.torbetia.APSL;

import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.ServletResponseWrapper;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.jsp.provider.JspUniversalHttpRequest;

import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;

import weblogic.servlet.internal.ServletRequestImpl;

/*
    This class encapsulates the requirements of the known portal types
*/

public abstract class SupportedPortalType
{
	/**
	 * Selected when the session carries StandaloneService.SESSION_ATTRIB_NAME; request and
	 * response must be servlet objects.
	 */
	public static SupportedPortalType
	STANDALONE = new SupportedPortalType( "Standalone" )
	{
		protected PortalService callServiceConstructor(Object request, Object response, String portletName)
		throws Exception
		{
			 return new StandaloneService( (HttpServletRequest) request, (HttpServletResponse) response, portletName );
		}
	};

	/**
	 * ServiceFactory picks this for a version marker below 430 or a marker that is not an Integer.
	 */
	public static SupportedPortalType
	PIB4PRE430 = new SupportedPortalType( "PIB4PRE430" )
	{
		protected PortalService callServiceConstructor(Object request, Object response, String portletName)
		throws Exception
		{
			return new PiBService( (HttpServletRequest) request, (HttpServletResponse) response, portletName );
		}
	};

	/**
	 * ServiceFactory picks this for a version marker from 430 to 461.
	 */
	public static SupportedPortalType
	PIB4POST430 = new SupportedPortalType( "PIB4POST430" )
		{
			protected PortalService callServiceConstructor(Object request, Object response, String portletName)
			throws Exception
			{
				return new PiBService430( (HttpServletRequest) request, (HttpServletResponse) response, portletName );
			}
		};

	/**
	 * ServiceFactory picks this for a version marker of 462 or above.
	 */
	public static SupportedPortalType
	PIB4POST470 = new SupportedPortalType( "PIB4POST470" )
	{
		protected PortalService callServiceConstructor(Object request, Object response, String portletName)
		throws Exception
		{
			return new PiBService470( (HttpServletRequest) request, (HttpServletResponse) response, portletName );
		}
	};

	/**
	 * Chosen when the admin marker is present, whatever any version marker says.
	 */
	public static SupportedPortalType
	PIB4ADMIN = new SupportedPortalType( "PIB4ADMIN" )
	{
		protected PortalService callServiceConstructor(Object request, Object response, String portletName)
		throws Exception
		{
			return new PiBAdminService( (HttpServletRequest) request, (HttpServletResponse) response, portletName );
		}
	};

	/**
	 * Chosen when the request carries a portalPageContext attribute.
	 */
	public static SupportedPortalType
	EPICENTRIC = new SupportedPortalType( "EPICENTRIC" )
	{
		protected PortalService callServiceConstructor(Object request, Object response, String portletName)
		throws Exception
		{
			return new EpicentricService( (HttpServletRequest) request, (HttpServletResponse) response,portletName );
		}
	};

	/**
	 * Expects the container's own portlet request and response objects rather than servlet ones.
	 */
	public static SupportedPortalType
    WEBSPHERE = new SupportedPortalType( "WEBSPHERE" )
    {
		protected PortalService callServiceConstructor(Object request, Object response, String portletName)
		throws Exception
		{
			return new WebsphereService( (PortletRequest) request, (PortletResponse) response,portletName );
		}
    };
    
    /*
    	this is just so we can report a different portal type
    	no real difference in the service
    */
	public static SupportedPortalType
    WEBSPHERE50 = new SupportedPortalType( "WEBSPHERE50" )
    {
		protected PortalService callServiceConstructor(Object request, Object response, String portletName)
		throws Exception
		{
			return new WebsphereService( (PortletRequest) request, (PortletResponse) response,portletName );
		}
    };

	/**
	 * Unwraps the native request from the wrapper before building the service; the response is not
	 * passed on.
	 */
	public static SupportedPortalType
	ORACLE9I = new SupportedPortalType( "ORACLE9I" )
	{
		protected PortalService callServiceConstructor(Object request, Object response, String portletName)
		throws Exception
		{
			return new OracleService( ((JspUniversalHttpRequest)request).getNativeRequest(), portletName );
		}
	};

	/**
	 * Only the request is passed on here and in the next three types; the response is ignored.
	 */
	public static SupportedPortalType
	ORACLE9IRELEASE2 = new SupportedPortalType( "ORACLE9IRELEASE2" )
	{
		protected PortalService callServiceConstructor(Object request, Object response, String portletName)
		throws Exception
		{
			return new OracleR2Service( (HttpServletRequest) request, portletName );
		}
	};

	public static SupportedPortalType
    ORACLE10G = new SupportedPortalType( "ORACLE10G" )
    {
		protected PortalService callServiceConstructor(Object request, Object response, String portletName)
		throws Exception
		{
			return new Oracle10gService( (HttpServletRequest) request, portletName );
		}
    };

	/**
	 * Casts to the concrete request class whose name selects this type.
	 */
	public static SupportedPortalType
	WEBLOGIC = new SupportedPortalType( "WEBLOGIC" )
	{
		protected PortalService callServiceConstructor(Object request, Object response, String portletName)
		throws Exception
		{
			return new BEAP7Service( (ServletRequestImpl) request, portletName );
		}
	};
	
	public static SupportedPortalType
	WEBLOGIC81 = new SupportedPortalType( "WEBLOGIC81" )
	{
		protected PortalService callServiceConstructor(Object request, Object response, String portletName)
		throws Exception
		{
			return new BEAP8Service( (HttpServletRequest) request, portletName );
		}
	};
	
	/**
	 * Either of two request class names selects this type, and both objects must still be servlet
	 * request and response objects for the casts to succeed.
	 */
	public static SupportedPortalType
	SYBASE = new SupportedPortalType( "SYBASE" )
	{
		protected PortalService callServiceConstructor(Object request, Object response, String portletName)
		throws Exception
		{
			return new SybaseService( (HttpServletRequest) request, (HttpServletResponse) response, portletName );
		}
	};

	public static SupportedPortalType
    CLEVERPATH = new SupportedPortalType( "CLEVERPATH" )
    {
	protected PortalService callServiceConstructor(Object request, Object response, String portletName)
	throws Exception
	{
	    return new CleverPath45Service( (HttpServletRequest) request, (HttpServletResponse) response, portletName );
    }
    };

    
	public static SupportedPortalType
	VIGNETTE7 = new SupportedPortalType( "VIGNETTE7" )
	{
		protected PortalService callServiceConstructor(Object request, Object response, String portletName)
		throws Exception
		{
			return new Vignette7Service( (HttpServletRequest) request, (HttpServletResponse) response, portletName );
		}
	};

	/**
	 * Fallback when no other type matched and the request shows no sign of being a portlet
	 * request.
	 */
	public static SupportedPortalType
	DEFAULT = new SupportedPortalType( "DEFAULT" )
	{
		protected PortalService callServiceConstructor(Object request, Object response, String portletName)
		throws Exception
		{
			return new PortletService( (HttpServletRequest) request, (HttpServletResponse) response, portletName );
		}
	};   

   
	/**
	 * Handles three shapes of input, tried in order below; a cast that does not fit throws
	 * ClassCastException, which constructService turns into an APSLException.
	 */
	public static SupportedPortalType
	JSR168	= new SupportedPortalType( "JSR168" )
	{
		protected PortalService callServiceConstructor(Object request, Object response, String portletName)
		throws Exception
		{
			JSR168Service servicePortlet = null;
			
			// A servlet request that carries the portlet request as an attribute also yields the
			// portlet response from an attribute, and both are used in place of the servlet
			// objects.
			if( request instanceof HttpServletRequest && !(((HttpServletRequest) request).getAttribute(PORTLET_REQUEST) == null) )
			{
                        	servicePortlet = new JSR168Service 
                                	( (RenderRequest) ((HttpServletRequest) request).getAttribute(PORTLET_REQUEST), 
                        		(RenderResponse) ((HttpServletRequest) request).getAttribute("javax.portlet.response"),
					portletName);
			}

		else
		{
			// When the response is the include wrapper, getResponse gives the wrapped response,
			// which is cast to RenderResponse.
			if( response.getClass().getName().trim().equals(SERVLET_RESPONSE_WRAPPER_INCLUDE_CLASS) == true)
			{
                		servicePortlet = new JSR168Service 
                			( (RenderRequest) request, 
                			(RenderResponse)((ServletResponseWrapper) response).getResponse() ,portletName);
			}
			else
			{
                		// Otherwise both objects must already be the portlet render request and
                		// render response.
                		servicePortlet = new JSR168Service 
                			( (RenderRequest) request, 
                			(RenderResponse) response ,portletName);
            		}
        	}
        		return servicePortlet;
        	}
	};

    // include and forward wrappers
    private static final String SERVLET_RESPONSE_WRAPPER_INCLUDE_CLASS 
    				= "org.apache.jasper.runtime.ServletResponseWrapperInclude";
    /**
     * These String fields are compile-time constants, so the constants above can use them even
     * though they are declared later in the class.
     */
    public static final String PORTLET_REQUEST 
						= "javax.portlet.request";
    public static final String PORTLET_RESPONSE 
						= "javax.portlet.response";

    /**
     * Set once by the constructor and returned by toString.
     */
    private String
    name = null;

    private
    SupportedPortalType()
    {
    }

    private
    SupportedPortalType( String name )
    {
    	this.name = name;
	}
	
    /**
     * Package-private, so only classes in this package can build services through it; returns
     * whatever the subclass built.
     */
    PortalService
    constructService( Object request, Object response, String PortletName )
        throws APSLException
    {
        PortalService thePortalService = null;
        
        try
        {
        	thePortalService = callServiceConstructor( request, response, PortletName );
        }
        catch ( APSLException e )
        {
            // Rethrown as it is, so an APSLException is never wrapped a second time.
            throw e;
        }
        catch( Exception e )
        {
            throw new APSLException(e);
        }

        return thePortalService;
    }

    /**
     * Each constant implements this and may throw any exception.
     */
    protected abstract PortalService
    callServiceConstructor( Object request, Object response, String PortletName )
    	throws Exception;

    public String
    toString()
    {
        return name;
    }
    
    // disable these redefinitions of the standard object implementations
    
    public final boolean
    equals(Object obj)
    {
        // Declared final so no constant can redefine equality; two references are equal only when
        // they are the same constant.
        return super.equals(obj);
    }
    
    public final int
    hashCode()
    {
        return super.hashCode();
    }
}
