/*
 * Tree node for query expansion that holds result documents and summary terms; its document count
 * is the size of its document list. Summary terms can be turned into one child per term, each with
 * a path one step below this node. Documents from all descendants can be gathered recursively.
 */
package com.torbetia.webapps.utils.queryexpansion;

import com.torbetia.tree.TreeNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class QueryExpansionNode extends TreeNode {

	private ArrayList _documents;
	protected ArrayList _querySummaryEntries;

	public QueryExpansionNode()
	{
		super();
		_documents = new ArrayList();
		_querySummaryEntries = new ArrayList();
	}

	public QueryExpansionNode(String name)
	{
		super(name);
		_documents = new ArrayList();
		_querySummaryEntries = new ArrayList();
	}

	public QueryExpansionNode(QueryExpansionPath path)
	{
		super(path);
		_documents = new ArrayList();
		_querySummaryEntries = new ArrayList();
	}

	public QueryExpansionPath getPath()
	{
		return new QueryExpansionPath(getTreePath());
	}

	public void setQuerySummaries(ArrayList querySummaries)
	{
		// A null list is ignored, so the field never becomes null, which the size and clone calls
		// rely on.
		if (querySummaries != null)
			_querySummaryEntries = querySummaries;
		return;
	}

	public ArrayList getQuerySummaries()
	{
		// Returns a shallow copy, so callers can change the list without altering this node.
		return (ArrayList) _querySummaryEntries.clone();
	}

	public void setDocuments(ArrayList documents)
	{
		if (documents != null)
			_documents = documents;
		return;
	}

	public ArrayList getDocuments()
	{
		return (ArrayList) _documents.clone();
	}

	public int getNumResultDocs()
	{
		return _documents.size();
	}

	//the missing-documents node cannot be expanded
	public boolean isExpandable()
	{
		return !this.getName().equals(QueryExpansionWithCountUtils.MISSING_DOCS_NODE_NAME);
	}

	/**
	 * Collects documents from all descendants, depth first, without this node's own documents.
	 */
	public ArrayList aggregateSubClusterDocs()
	{
		ArrayList allDocs = new ArrayList();
		List rawChildren = getChildren();
		if (rawChildren != null && rawChildren.size()>0)
		{
			Iterator iter = rawChildren.iterator();
			while (iter.hasNext())
			{
				// Every child must be a QueryExpansionNode or this cast throws; each child's own
				// documents come before those of its descendants.
				QueryExpansionNode childNode = (QueryExpansionNode) iter.next();
				allDocs.addAll(childNode.getDocuments());
				allDocs.addAll(childNode.aggregateSubClusterDocs());
			}
		}
		return allDocs;
	}

	final public void generateSubNodesFromQuerySummaryTerms()
	{
		List subNodes = new ArrayList();
		List keywords = getQuerySummaries();
		Iterator iter;

		if (keywords == null || keywords.isEmpty())
			return;

		for (iter = keywords.iterator();iter.hasNext();)
		{
			String summaryTerm = (String) iter.next();

			QueryExpansionPath childPath = new QueryExpansionPath(this.getTreePath());
			childPath.addPathElement(summaryTerm);

			QueryExpansionNode newChild = new QueryExpansionNode(childPath);
			newChild.setName(summaryTerm);
			subNodes.add(newChild);
		}
		// Replaces any existing children with the new nodes, one per term, in list order.
		setChildren(subNodes);
	}

	public static final Comparator DOC_NUMBER_COMPARATOR = new Comparator()
		{
			public int compare(Object first, Object second) 
			{
				QueryExpansionNode firstQueryExpansionNode = (QueryExpansionNode) first; 
				QueryExpansionNode secondQueryExpansionNode = (QueryExpansionNode) second; 
				// Sorts by descending document count: for counts 5 and 3, this returns 3 minus 5,
				// which is -2, so the node with 5 comes first.
				return (secondQueryExpansionNode.getNumResultDocs() - firstQueryExpansionNode.getNumResultDocs());
			}

			public boolean equals(Object obj)
			{
				return super.equals(obj);
			}
		};
}
