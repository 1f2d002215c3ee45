package com.torbetia.portal4;

import com.torbetia.config.ConfigFile;
import com.torbetia.utilities.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Utility functions for handling portlets.cfg. Create portlets,
 * delete portlets, read and set their settings.
 *
 */

public class AllPortlets extends ConfigFile
{
	// These are the keys in portlets.cfg
	static String sBorderColorKey		= "BDCOLOR";
	static String sHeaderColorKey		= "HDCOLOR";
	static String sBackgroundKey		= "BACKGROUND";
	static String sFullNameKey			= "NAME";
	static String sDescriptionKey		= "DESCRIPTION";
    /**
     * This field is static, so each AllPortlets built overwrites it for every instance, with the
     * path from the most recent PortalInfo.
     */
    static String m_paneConfigFileName = null;

	private Hashtable       htAllPortletVars;
    private PortalInfo      CurrentPortal = null;

	protected AllPortlets(PortalInfo parent) throws FileNotFoundException
	{
		// The superclass is handed the path before the existence check below runs. So whatever
		// ConfigFile does with a missing file happens first.
		super(parent.getBasePath() + "portlets.cfg");
		CurrentPortal = parent;

		m_paneConfigFileName = CurrentPortal.getBasePath() + "portlets.cfg";

		CurrentPortal.logfile.log("In AllPortletsInfo.....Attempting to read portlets.cfg");

		if(! (new File(m_paneConfigFileName).exists()))
		{
			throw new FileNotFoundException("File does not exist!");
		}

        CurrentPortal.logfile.log("OK - now reading default settings");

				// The loop below fills the map with each portlet's settings as read from the file.
				htAllPortletVars = new Hashtable();

        String[] items = getSectionNames();
        CurrentPortal.logfile.log("There are " + items.length + " panes in the list");

        for(int i = 0; i < items.length; i++)
		{
          CurrentPortal.logfile.log("Reading portlet " + items[i]);
          Hashtable ht = new Hashtable();
          String[] keys = readSection(items[i]).getKeyNames();
          for(int k = 0; k < keys.length; k++)
              ht.put(keys[k], readString(items[i], keys[k], ""));
          htAllPortletVars.put(items[i], ht);
				}

        CurrentPortal.logfile.log("Settings read OK");
    }

	public void createPortlet(String szPane)
	{
		Hashtable ht = new Hashtable();
		// Any map already held for the name is replaced by an empty one. Only the in-memory map
		// changes here.
		htAllPortletVars.put(szPane, ht);
	}

	/*
	 * deletePortlet
	 *
	 * Deletes portlet
	 *
	 * @params    szPortlet    String containing name of portlet to delete.
	 * @throws    Exception    Thrown if portlet cannot be deleted.
	 */
	public void deletePortlet(String szPortlet) throws Exception
	{
        // Remove from portlets.cfg
        htAllPortletVars.remove(szPortlet);
        // The in-memory entry is dropped first, then the portlet's section is deleted through the
        // superclass.
        delete(szPortlet);
	}


	/*
	 * getFullName
	 *
	 * Gets full name associated with portlet.
	 *
	 * @params    portletName    Name of portlet.
	 * @returns    String    Full name of portlet, or portletName if none is set.
	 */
	public String getFullName(String portletName)
	{
        return readString(portletName, sFullNameKey, portletName);
	}

	/*
	 * setFullName
	 *
	 * Sets full name of portlet
	 *
	 * @params    portletName    String name of portlet.
	 * @params    newFullName    String full name .
	 */
	public void setFullName(String portletName, String newFullName)
	{
        setString(portletName, sFullNameKey, newFullName);
	}

	/*
	 * getDescription
	 *
	 * Gets description associated with portlet.
	 *
	 * @params    portletName    Name of portlet.
	 * @returns    String    Description of portlet.
	 */
	public String getDescription(String portletName)
	{
        return readString(portletName, sDescriptionKey, "");
	}

	/*
	 * setDescription
	 *
	 * Sets description of portlet
	 *
	 * @params    szPortlet        String name of portlet.
	 * @params    newDescription    String description.
	 */
	public void setDescription(String szPortlet, String newDescription)
	{
        setString(szPortlet, sDescriptionKey, newDescription);
	}

	/*
	 * getBorderColor
	 *
	 * Returns border color associated with portlet; this could be from
	 * portlets.cfg or from the portal defaults.
	 *
	 * @params    portletName    String name of portlet.
	 * @returns    String    Name of color.
	 */
	public String getBorderColor(String portletName)
	{
        // The lookup has two levels of fallback: the portlet's own BDCOLOR, then the portal's
        // Default/DefaultBorderColor, then "#ffffff".
        return readString(portletName, sBorderColorKey, CurrentPortal.readString("Default", "DefaultBorderColor", "#ffffff"));
	}

	/*
	 * setBorderColor
	 *
	 * Sets color of border for portlet in portlets.cfg
	 *
	 * @params    szPane        String name of portlet.
	 * @params    color        String name of color.
	 */
	public void setBorderColor(String szPane, String color)
	{
        setString(szPane, sBorderColorKey, color);
	}

	/*
	 * getHeaderColor
	 *
	 * Returns header color associated with portlet; this could be from
	 * portlets.cfg or from the portal defaults.
	 *
	 * @params    szPortlet    String name of portlet.
	 * @returns    color    String containing name of color.
	 */
	public String getHeaderColor(String szPortlet)
	{
        return readString(szPortlet, sHeaderColorKey, CurrentPortal.readString("Default", "DefaultHeaderColor", "#000000"));
	}

	/*
	 * setHeaderColor
	 *
	 * Sets color of header for portlet in portlets.cfg
	 *
	 * @params    szPortlet        String name of portlet.
	 * @params    color        String name of color.
	 */
	public void setHeaderColor(String szPortlet, String color)
	{
        setString(szPortlet, sHeaderColorKey, color);
	}

	/**
     * Gets background color of portlet. If not present in portlets.cfg,
     * the PortalInfo settings will be read.
     *
     * @param	szPortlet	portlet name
     * @returns	String	Background color. If present, it will be in
	 *						form attrib="value".
     */
    public String getBackgroundColor(String szPortlet)
    {
        // Unlike the border and header colors, this default is a whole attribute,
        // bgcolor="#ffffff", not a bare color value.
        return readString(szPortlet, sBackgroundKey, CurrentPortal.readString("Default", "DefaultBackground", "bgcolor=\"#ffffff\""));
	}

	public void setBackgroundColor(String szPortlet, String color)
	{
        setString(szPortlet, sBackgroundKey, color);
	}

    public String getOriginalName(String portletName)
    {
        // A FolderName in the portlet's own section takes priority. When StringUtils.strValid
        // rejects it, the superclass is asked, unless the portlet name itself is rejected, in
        // which case "" is returned.
        String  sOriginalName = readString(portletName, "FolderName", null);

        if(!StringUtils.strValid(sOriginalName))
		{
            // sOriginalName not found, so get one from parent
            if(StringUtils.strValid(portletName))
			{
                sOriginalName = super.getOriginalName(portletName);
            }
			else
			{
                sOriginalName = "";
            }
        }

        return sOriginalName;
    }

	/**
	 * Saves the portlets.cfg file.
	 *
	 */
	public void save()
	{
        write();
    }

	/**
	 * Requires a portlet read from the file or passed to createPortlet on this instance; otherwise
	 * the lookup yields null. Row order follows Hashtable enumeration, which is unspecified.
	 */
	public String getDetails(String portletName)
	{
		Hashtable ht = (Hashtable)htAllPortletVars.get(portletName);
		StringBuffer sb = new StringBuffer(2048);

		sb.append("<table border=\"1\">");
		for(Enumeration e = ht.keys(); e.hasMoreElements();)
		{
			String key = (String)e.nextElement();
			sb.append("<tr><td>");
			sb.append(key).append("</td><td>").append((String)ht.get(key)).append("</td></tr>");
		}
		sb.append("</table>");

		return sb.toString();
	}

    public String[] getNormalPortletNames()
    {
        return getPortletNamesForType("Normal");
    }

    public String[] getAdminPortletNames()
    {
        return getPortletNamesForType("admin");
    }

    /**
     * Returns null when portletType is null or there are no sections. Otherwise it returns an
     * array that may be empty. Types compare case-insensitively, so "Normal" and "normal" match.
     */
    private String[] getPortletNamesForType(String portletType)
    {
        String[] rval = null;

        if(null != portletType)
        {
            String[] allNames = getSectionNames();
            if(null != allNames && allNames.length > 0)
            {
                Vector portlets = new Vector(allNames.length);
                for(int i=0; i < allNames.length; i++)
                {
                    // Portlets without a Type entry match any requested type
                    String type = readString(allNames[i], "Type", portletType);
                    if(type.equalsIgnoreCase(portletType))
                        portlets.addElement(allNames[i]);
                }

                rval = StringUtils.vectorToStringArray(portlets);
            }
        }

        return rval;
    }
}
