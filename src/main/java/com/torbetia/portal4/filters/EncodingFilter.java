package com.torbetia.portal4.filters;

import com.torbetia.portal4.PortalDistributor;
import com.torbetia.portal4.PortalInfo;
import com.torbetia.utilities.FileUtils;
import com.torbetia.utilities.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * This filter will set the character
 * encoding of all servlet requests and
 * the content type of all servlet responses.
 */

public class EncodingFilter implements Filter {
   
  /**
   * Charset name read from the portal configuration; null until the first successful lookup, and
   * null again after destroy().
   */
  protected String _encoding = null;
   
  private String _sCfgLocation = null;
   
  protected FilterConfig _filterConfig = null;
   

  
    
    
  
  /**
   * perform the doFilter()
   *
   * @param req		doFilter() input parameter servlet request
   * @param resp		doFilter() input parameter servlet response
   * @param filterChain	doFilter() input parameter filter chain
   */
  public void doFilter(ServletRequest req, ServletResponse resp, 
                       FilterChain filterChain)
      throws IOException, ServletException {
        
    String selectedEncoding = selectEncoding(req);
    // With no encoding, request and response pass through unchanged. setCharacterEncoding only
    // takes effect if it runs before anything in the chain reads parameters or the body.
    if (selectedEncoding != null) {
      // set character encoding
      req.setCharacterEncoding(selectedEncoding);
      // set the content type with the selected charset
      resp.setContentType("text/html; charset=" + selectedEncoding);
    }
    // call next filter
    filterChain.doFilter(req, resp);
  }
    

  
  
  
  /**
   * initialize the filter
   *
   * @param filterConfig 	initialization config parameters
   */
  public void init(FilterConfig filterConfig) throws ServletException {
    // save filter config
    _filterConfig = filterConfig;
    ServletContext oServletContext = _filterConfig.getServletContext();
    if (oServletContext != null) {
      // The location gets a trailing separator and platform separators, and is the value later
      // passed to PortalDistributor.getInstance.
      _sCfgLocation = FileUtils.correctSeparators(StringUtils.ensureSeparatorAtEnd(oServletContext.getInitParameter("ConfigLocation")));
    }
    
    if (StringUtils.strValid(_sCfgLocation)) {
      logout("Read Portal-In-A-Box configuration location: " + _sCfgLocation);
    }
    else {
      logout("Failed to read Portal-In-A-Box configuration location.");
    }
  }
  
  
  
  /**
   * dispose of this filter
   */
  public void destroy() {
    // Clearing _encoding makes selectEncoding read the configuration again after the filter is
    // initialised anew.
    _encoding = null;
    _sCfgLocation = null;
    _filterConfig = null;
  }
  
  
  
  
  /**
   * performs logic for choosing the encoding
   */
  protected String selectEncoding(ServletRequest req) throws UnsupportedEncodingException
  {
    
    // Looked up once and cached. If no PortalInfo or no CharacterEncoding is available, _encoding
    // stays null and the lookup runs again on the next request.
    if (_encoding == null) {
      
      PortalInfo portal = PortalDistributor.getInstance(_sCfgLocation);
      String sEncoding = (portal != null) ? portal.readString("Language", "CharacterEncoding", "") : "";
      
      if (StringUtils.strValid(sEncoding)) {
  
 
        OutputStream ostream = new ByteArrayOutputStream();
        // The writer is discarded. Building it makes an unsupported charset name raise
        // UnsupportedEncodingException out of doFilter, before the name is cached or logged.
        new OutputStreamWriter(ostream, sEncoding); //error may be thrown here
        _encoding = sEncoding;
        portal.Log("EncodingFilter - using " + _encoding + " as character encoding.");
   
        logout("using "+_encoding+" as character encoding.");
      }  
      
    }
    return _encoding;
  }
  
  
  
    private void logout(String output) {
        System.out.println("com.torbetia.portal4.filters.EncodingFilter: " + output);    
	}
    
}
