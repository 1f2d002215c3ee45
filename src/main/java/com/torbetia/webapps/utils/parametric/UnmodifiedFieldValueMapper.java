package com.torbetia.webapps.utils.parametric;

import java.util.List;

public class UnmodifiedFieldValueMapper implements FieldValueMapper
{
	// This should only be used where the idol values are also used as display values.
	public UnmodifiedFieldValueMapper()
	{}

	// As the idol and display values are the same these are a no-op.	
	public List mapToDisplayNames(List IDOLValues)
	{
		// Returns the same list, not a copy, and keeps blank values, unlike CSVFieldValueMapper.
		return IDOLValues;
	}

	public String mapToDiplayName(String IDOLValue)
	{
		return IDOLValue;
	}

	private void mylog(String msg)
	{
		System.out.println("UnmodifiedFieldValueMapper: " + msg);
	}
}
