/*
 * Tree path for query expansion trees, built from a string or copied from another path; clone uses
 * the string form.
 */
package com.torbetia.webapps.utils.queryexpansion;

import com.torbetia.tree.TreePath;

public class QueryExpansionPath extends TreePath {
    
    public QueryExpansionPath(String path)
    {
        super(path);
    }

	//create a QueryExpansionPath from a TreePath
    public QueryExpansionPath(TreePath path) {
		super(path);
	}

	public Object clone () {
        return new QueryExpansionPath(this.toString());
    }
}
