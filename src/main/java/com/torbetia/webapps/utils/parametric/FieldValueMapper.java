/*
 * Converts raw IDOL field values, singly or as lists, into display names.
 */
package com.torbetia.webapps.utils.parametric;

import java.util.List;

public interface FieldValueMapper
{
	public List mapToDisplayNames(List IDOLValues);
	public String mapToDiplayName(String IDOLValue);
}
