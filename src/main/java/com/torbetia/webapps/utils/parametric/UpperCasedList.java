package com.torbetia.webapps.utils.parametric;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/*
 * UpperCasedList is a class that makes it convenient to store values that are
 * case insensitive and should therefore have the same case stored in a list.
 * The collection passed into the constructor has its strings uppercased and
 * added to the new list.
 */
class UpperCasedList extends ArrayList
{
	public UpperCasedList(Collection originalStrings)
	{
		super();
		// A null collection yields an empty list.
		if (originalStrings != null)
		{
			Iterator iter = originalStrings.iterator();
			while (iter.hasNext()) {
				// Every element must be a String; a null element throws NullPointerException.
				add(((String)iter.next()).toUpperCase());
			}
		}
	}
}
