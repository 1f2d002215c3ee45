package com.torbetia.APSL;

import com.torbetia.utilities.StringUtils;

public class PortletConfigEntry
{
	public static int NOT_FOUND       = -2;
	public static int BAD_TYPE        = -1;
	public static int IS_DEFAULT      = 0;
	public static int OVERIDES_DEFAULT = 1;
	public static int IS_PORTLET_ONLY = 2;
	
	private String sName  = null;
	private String sValue  = null;
	private int    nType   = BAD_TYPE;
	
	/**
	 * Constructs a PortletConfigEntry object manually with the name, value and type of
	 * the entry.
	 * 
	 */ 
	public PortletConfigEntry(String sName, String sValue, int nType)
	{
		if (sName != null)
			this.sName = sName;
		else
			this.sName = "";
		
		if (sValue != null)
			this.sValue = sValue;
		else
			this.sValue = "";
		
		if (isPermittedType(nType))
			this.nType = nType;
		else
			this.nType = BAD_TYPE;
	}	
	
	/**
	 * Constructs a PortletConfigEntry obtained from a PortletConfigFile object with given 
	 * portlet name and config entry name.
	 * 
	 */ 
	public PortletConfigEntry(PortletConfigFile file, String portletName, String paramName, String defaultValue)
	{
		if ((file != null) && (StringUtils.strValid(portletName)) && (StringUtils.strValid(paramName)))
		{
			sName = paramName;
			String sTempValue = file.readString(portletName, paramName, null);
			
			if (StringUtils.strValid(sTempValue))
			{
				sValue = sTempValue;
				sTempValue = file.readString(file.DEFAULT_SECTION_NAME , paramName, null);
				if (sTempValue != null)
					nType = OVERIDES_DEFAULT;
				else
					nType = IS_PORTLET_ONLY;	
			}
			else
			{
				sTempValue = file.readString(file.DEFAULT_SECTION_NAME, paramName, null);			
				if (StringUtils.strValid(sTempValue))
				{
					sValue = sTempValue;
					nType = IS_DEFAULT;
				}
				else
				{
					sValue = defaultValue;
					nType = NOT_FOUND;
				}
			}		
		}
		else
		{
			sValue = "";
			sName = "";
			nType = BAD_TYPE;
		}	
	}  
	
	/**
	 * Constructs a PortletConfigEntry obtained from a PortletConfigFile object with given 
	 * portlet name and config entry name and a default as an empty string.
	 * 
	 */ 
	public PortletConfigEntry(PortletConfigFile file, String portletName, String paramName)
	{
		this(file, portletName, paramName, "");
	}
	
	public String getName( )
	{
		return this.sName;
	}	
	
	public String getValue( )
	{
		return this.sValue;
	}

	public int getType( )
	{
		return this.nType;
	}	
	
	private boolean isPermittedType(int type)
	{
		if ((type == BAD_TYPE) || (type == IS_DEFAULT) || (type == OVERIDES_DEFAULT) || 
			 (type == IS_PORTLET_ONLY) || (type == NOT_FOUND))
			return true;
		else
			return false;				
	}
}
