package com.torbetia.webapps.utils.queryexpansion;

import java.util.ArrayList;
import java.util.List;

/*
 * A tree node whose document count is set explicitly rather than taken
 * from its list of documents.
 */
public class QueryExpansionQSWithCountNode extends QueryExpansionWithCountNode {

	List _ids;
	int totalDocs;

	public QueryExpansionQSWithCountNode()
	{
		super();
		_ids = new ArrayList();
		totalDocs = 0;
	}

	public boolean isExpandable()
	{
		// Only nodes with more than three documents can be expanded, e.g. 4 can and 3 cannot; the
		// missing-documents node never can.
		return (this.getNumResultDocs() > 3 && !this.getName().equals(QueryExpansionWithCountUtils.MISSING_DOCS_NODE_NAME));
	}

	public void setTotalDocs(int totalDocs)
	{
		this.totalDocs = totalDocs;
	}

	public int getTotalDocs()
	{
		return totalDocs;
	}

	/**
	 * The count is the explicit total rather than the size of the documents list, so setTotalDocs
	 * drives sorting and expandability.
	 */
	public int getNumResultDocs()
	{
		return totalDocs;
	}

	public void setIds(List ids)
	{
		_ids = ids;
	}

	public List getIds()
	{
		return _ids;
	}
}
