/*
 * PiB service variant that places links for names starting with ./ under an Autonomy-prefixed
 * folder named after the portlet.
 */
package com.torbetia.APSL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class PiBService470
	extends PiBService
{
	PiBService470(HttpServletRequest request, HttpServletResponse response, String portletName) throws Exception
	{
		super(request, response, portletName);
	}
	
	public String makeLink(String unsafeName)
	{
		StringBuffer buf = new StringBuffer(_request.getContextPath()).append("/portlets");
		if (unsafeName.startsWith("./"))
		{
			// Context /ctx, portlet Search and ./img.gif give
			// /ctx/portlets/AutonomySearch/./img.gif.
			buf.append("/Autonomy").append(m_szPortletName);
		}
		buf.append("/").append(unsafeName);
		return buf.toString();
	}
}
