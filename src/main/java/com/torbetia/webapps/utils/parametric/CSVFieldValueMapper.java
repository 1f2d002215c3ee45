package com.torbetia.webapps.utils.parametric;

import com.torbetia.utilities.CSVTokenizer;
import com.torbetia.utilities.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Maps IDOL values to display names by position: the value at index i of _idolValues maps to the
 * entry at index i of _displayNames.
 */
public class CSVFieldValueMapper implements FieldValueMapper
{
	// The list of values as they occur in IDOL.
	private List _idolValues = new ArrayList();
	// The list of human-friendly names for fields (null/blank entries are left out when mapping)
	// Must have the same (and same ordered) entries as _idolValues (so is
	// a mapping of the same size as _idolValues)
	private List _displayNames = new ArrayList();

	public CSVFieldValueMapper(List idolValues, List displayNames)
	{
		// IDOL values are stored uppercased so that lookups in mapToDiplayName ignore case.
		_idolValues.addAll(new UpperCasedList(idolValues));
		_displayNames.addAll(displayNames);
	}

	public CSVFieldValueMapper(String idolValuesCsv, String displayNamesCsv)
	{
		// Both lists are parsed from comma separated text and pair up by position, so both strings
		// need the same number of items.
		_idolValues = new UpperCasedList((new CSVTokenizer(idolValuesCsv)).asList());
		_displayNames = (new CSVTokenizer(displayNamesCsv)).asList();
	}

	// Use field value mappings to get nice names for list of values
	public List mapToDisplayNames(List IDOLValues)
	{
		List displayNames = new ArrayList();

		if (IDOLValues != null)
		{
			for (String idolval : (List<String>) IDOLValues)
			{
				// Values with no mapping or a blank display name are dropped, so the result can be
				// shorter than the input.
				String displayName = mapToDiplayName(idolval);
				if (StringUtils.strValid(displayName))
					displayNames.add(displayName);
			}
		}

		return displayNames;
	}

	// Use field value mappings to get nice name for this value
	public String mapToDiplayName(String IDOLValue)
	{
		String displayName = "";

		if (StringUtils.strValid(IDOLValue)) // check for null/empty string
		{
			// If the two lists differ in length, every lookup yields the empty string, because
			// positions cannot be paired.
			if (_idolValues != null && _displayNames != null && _idolValues.size() == _displayNames.size())
			{
				// The input is uppercased to match the stored form, e.g. "red" finds "RED"; with
				// duplicates the first match wins.
				int valueIndex = _idolValues.indexOf(IDOLValue.toUpperCase());
				if (valueIndex != -1)
				{
					displayName = (String) _displayNames.get(valueIndex);
				}
			}
		}		

		return displayName;
	}

	private void mylog(String msg)
	{
		System.out.println("CSVFieldValueMapper: " + msg);
	}

	/**
	 * Logs each pair to standard output and stops at the end of the shorter list.
	 */
	private void showMappings()
	{
		mylog("mappings are: ");
		Iterator iIter = _idolValues.iterator();
		Iterator dIter = _displayNames.iterator();
		while (iIter.hasNext() && dIter.hasNext())
		{
			String mapping = "";
			try
			{
				String idolVal = (String) iIter.next();
				String dispVal = (String) dIter.next();

				if (StringUtils.strValid(idolVal))
				{
					mapping += "'" + idolVal + "'";
				}
				else
				{
					mapping += "---";
				}

				mapping += " = ";

				if (StringUtils.strValid(dispVal))
				{
					mapping += "'" + dispVal + "'";
				}
				else
				{
					mapping += "---";
				}
			}
			catch (NoSuchElementException e)
			{
				// Ignore this error
			}
			mylog(mapping);
		}
	}
}
