/*
 * Builds, once per JVM, the list of custom properties defined in the portal configuration under
 * numbered keys. The constructor reads CustomTags.0, CustomTags.1 and so on in order, and stops at
 * the first index whose name is not valid. For each entry it creates a CustomProperty, splits the
 * allowed values on commas, sets the default value and appends the name to a comma-separated
 * string. getInstance builds the list under a class lock on its first call, and every later call
 * returns the same object.
 */
package com.torbetia.portlet.docmanserver;

import com.torbetia.APSL.PortalService;
import com.torbetia.utilities.CSVTokenizer;
import com.torbetia.utilities.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 *	A simple class to hold all of the custom properties defined in the configuration
 *	(CustomTags.N.name, .allowedvalues, .defaultvalue)
 */
public class CustomPropertyList
{
	private ArrayList _alCustomProperties;
	private StringBuffer _sbCustomPropertyNamesCSV = new StringBuffer();

	private static CustomPropertyList _INSTANCE;

	private CustomPropertyList(PortalService portalService)
	{
		_alCustomProperties = new ArrayList();
		String sFieldName;

		int index = 0;
		do
		{
			//	Read entries until the first index without a valid name
			sFieldName = "CustomTags." + index++;
			// The post-increment makes the first key "CustomTags.0.name". A gap ends the scan: if
			// index 1 has no name, index 2 is never read.
			String sName = portalService.readConfigParameter(sFieldName + ".name", "");

			if (! StringUtils.strValid(sName))
				break;

			CustomProperty customProperty = new CustomProperty(sName);

			String sPermittedValues = portalService.readConfigParameter(sFieldName + ".allowedvalues", "");
			// An empty allowedvalues setting is expected to give an empty list, which leaves the
			// property unrestricted.
			CSVTokenizer tokenizer = new CSVTokenizer(sPermittedValues, ",");
			ArrayList alTemp = tokenizer.asList();
			customProperty.setPermittedValues(alTemp);

			customProperty.setDefaultValue(portalService.readConfigParameter(sFieldName + ".defaultvalue", ""));

			addCustomProperty(customProperty);
		}
		while (true);
	}

	public static synchronized CustomPropertyList getInstance(PortalService portalService)
	{
		if (_INSTANCE == null)
			_INSTANCE = new CustomPropertyList(portalService);
		return _INSTANCE;
	}

	public ArrayList getCustomProperties()
	{
		// Returns the internal list itself, in configuration order.
		return _alCustomProperties;
	}

	private void addCustomProperty(CustomProperty customProperty)
	{
		_alCustomProperties.add(customProperty);
		// Keeps the names string in the same order as the property list.
		addCustomPropertyName(customProperty.getName());
	}

	public String getCustomPropertyNamesCSV()
	{
		return _sbCustomPropertyNamesCSV.toString();
	}

	private void addCustomPropertyName(String sName)
	{
		// Each name is followed by a comma, so properties "Status" and "Owner" give
		// "Status,Owner,"; with no properties the string is empty.
		_sbCustomPropertyNamesCSV.append(sName).append(",");
	}

	public String toString()
	{
		StringBuffer sbTemp = new StringBuffer();
		sbTemp.append("Custom property names are: ").append(getCustomPropertyNamesCSV()).append ("\n");
		ArrayList alCustomProperties = getCustomProperties();

		for (Iterator iter = alCustomProperties.iterator(); iter.hasNext();)
		{
			CustomProperty customProperty = (CustomProperty) iter.next();
			sbTemp.append(customProperty.toString());
		}
		return sbTemp.toString();
	}
}
