/*
 * PiB service variant whose links read a null context path as empty, and whose form action is the
 * bare home page with no portlet anchor.
 */
package com.torbetia.APSL;

import com.torbetia.utilities.StringUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class PiBService430
	extends PiBService
{
	PiBService430(HttpServletRequest request, HttpServletResponse response, String portletName) throws Exception
	{
		super(request, response, portletName);
	}
	
	public String makeLink(String unsafeName)
	{
		String contextPath = StringUtils.nullToEmpty(_request.getContextPath());
		return contextPath+"/portlets/"+unsafeName;
	}
	
	public String makeFormActionLink(String link)
	{
		return _request.getContextPath()+"/user/home/home.jsp";
	}
}
