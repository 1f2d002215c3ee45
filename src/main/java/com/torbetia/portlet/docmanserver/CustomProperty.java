/*
 * Holds one configured custom property: its name, the values it may take and its default value.
 * Spaces in the name become underscores when it is set. A non-empty permitted-values list marks
 * the property as restricted, and toString prints either that list or an "unrestricted" line.
 */
package com.torbetia.portlet.docmanserver;

import com.torbetia.utilities.StringUtils;

import java.util.ArrayList;

/**
 *	A POJO which represents the properties received back from DocManServer
 */
public class CustomProperty
{
	private String _sName = "";
	private ArrayList _alPermittedValues;		//	ArrayList of Strings
	private String _sDefaultValue = "";

	public CustomProperty(String name)
	{
		// Starts with an empty list, so a new property reports itself as unrestricted until
		// permitted values are set.
		_alPermittedValues = new ArrayList();
		setName(name);
	}

	//	Spaces in the name are replaced with underscores
	public void setName(String name)
	{
		_sName = StringUtils.stringReplace(name, " ", "_");
	}

	public String getName()
	{
		return _sName;
	}

	public void setPermittedValues(ArrayList alPermittedValues)
	{
		// Keeps the list reference passed in, not a copy, so later changes to that list show
		// through here.
		_alPermittedValues = alPermittedValues;
	}

	public ArrayList getPermittedValues()
	{
		return _alPermittedValues;
	}

	public void setDefaultValue(String defaultValue)
	{
		_sDefaultValue = defaultValue;
	}

	public String getDefaultValue()
	{
		return _sDefaultValue;
	}

	//	Convenience method to determine if the values are restricted
	public boolean isRestrictedValued()
	{
		// For example, permitted values ["Draft","Final"] give true; an empty list gives false.
		if (getPermittedValues().size() > 0)
			return true;
		else
			return false;
	}

	public String toString()
	{
		StringBuffer buffer = new StringBuffer();

		buffer.append("Name:  ");
		buffer.append(getName());
		buffer.append("\n");

		if (isRestrictedValued())
		{
			buffer.append("Allowed values:  ");
			buffer.append(getPermittedValues());
			buffer.append("\n");
		}
		else
		{
			buffer.append("Values are unrestricted\n");
		}

		buffer.append("Default value:  ");
		buffer.append(getDefaultValue());
		buffer.append("\n");

		return buffer.toString();
	}
}
