package com.torbetia.webapps.utils.queryexpansion;

/**
 * A query expansion node that is only expandable when it has enough result documents.
 */
public class QueryExpansionWithCountNode extends QueryExpansionNode {

    public QueryExpansionWithCountNode() {
        super();
    }

    public QueryExpansionWithCountNode(String name) {
        super ( name );
    }
    
    public QueryExpansionWithCountNode( QueryExpansionPath path ) {
        super ( path );
    }

    /**
     * At least one query summary entry is also needed. Any node whose name equals
     * MISSING_DOCS_NODE_NAME is excluded, since only the name is checked.
     */
    public boolean isExpandable() {
        // more than three result documents are needed to refine further; the missing docs node is never expandable
        boolean hasSubNodes = ( ( _querySummaryEntries.size() > 0 ) && ( getNumResultDocs() > 3 ) );

        return ( hasSubNodes && !getName().equals ( QueryExpansionWithCountUtils.MISSING_DOCS_NODE_NAME ) );
    }
}
