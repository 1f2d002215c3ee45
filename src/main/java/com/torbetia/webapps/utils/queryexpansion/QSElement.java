/*
 * Mutable record of a value, its comma-separated id string and two document counts.
 */
package com.torbetia.webapps.utils.queryexpansion;

class QSElement
{
	private String _value;
	private String _ids;
	private int _numDocs;
	private int _pDocs;
	
	static public final String ID_SEPARATOR = ",";

	public QSElement(){}

	public String getValue()
	{
		return _value;
	}
	public void setValue(String value)
	{
		_value = value;
	}

	public String[] getIds()
	{
		// Ids are stored as one string and split on each call; for example, "a,b,c" gives three
		// ids, so getNumIds returns 3.
		return _ids.split(ID_SEPARATOR);
	}
	public void setIds(String ids)
	{
		_ids = ids;
	}
	public int getNumIds()
	{
		return getIds().length;
	}

	public int getNumDocs()
	{
		return _numDocs;
	}
	public void setNumDocs(int numDocs)
	{
		_numDocs = numDocs;
	}

	public int getPDocs()
	{
		return _pDocs;
	}
	public void setPDocs(int pDocs)
	{
		_pDocs = pDocs;
	}
}
