/*
 * Admin-side service that runs the inherited PortletService setup, then looks up portal settings
 * from the directory holding the config file. When PortalDistributor finds a portal there,
 * ConfigOverWriter overwrites this service's settings with it. Log lines go to standard output.
 */
package com.torbetia.APSL;

import com.torbetia.portal4.PortalDistributor;
import com.torbetia.portal4.PortalInfo;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PiBAdminService
	extends PortletService
	implements PiB4ServiceInterface
{
	public static final String SESSION_ATTRIB_NAME = "APSLTransferIAmPiB4Admin";

	PiBAdminService(HttpServletRequest request, HttpServletResponse response, String portletName) throws Exception
	{
		super(request, response, portletName);

		PortalInfo portal = null;
		if (m_sCfgFilePath != null)
		{
			// Keeps everything before the last separator, so /a/b/x.cfg gives /a/b.
			portal = PortalDistributor.getInstance(m_sCfgFilePath.substring(0, m_sCfgFilePath.lastIndexOf(File.separator)));
			if (portal != null)
			{
				// Overwrite this service's settings with the portal's settings
				ConfigOverWriter overWriter = new ConfigOverWriter(portal);
				overWriter.overwrite(this);
			}
		}
	}
	
	public void log(String line)
		{ System.out.println("PiBAdminService."+line); }

}
