package com.torbetia.webapps.utils.queryexpansion;

import com.torbetia.aci.ActionParameter;
import com.torbetia.aci.businessobjects.ResultList;
import com.torbetia.aci.exceptions.AciException;
import com.torbetia.aci.exceptions.SecurityInfoExpiredException;
import com.torbetia.aci.services.ConceptRetrievalFunctionality;
import com.torbetia.tree.Tree;
import com.torbetia.tree.TreePath;
import com.torbetia.tree.TreeUtils;
import com.torbetia.utilities.CSVTokenizer;
import com.torbetia.utilities.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Builds a query expansion tree node by node. The root's children come from its query summary
 * terms, and deeper nodes are filled when populateSubNodes is called. Terms already shown anywhere
 * in the tree are recorded so a term is not offered twice.
 */
public class QueryExpansionUtils implements TreeUtils {

    /**
     * Stores a reference to the ConceptRetrievalFunctionality server interface object.
     */
    protected ConceptRetrievalFunctionality _conceptFun;

    /**
     * This list will contain any query summary terms that already exist if the initial query has been performed by a different
     * component and not by the QueryExpansion builder. This list is only important to the builder when building a new initial
     * tree, as to whether or not the root of the tree already has query summary terms, or whether it needs to retrieve them
     * itself.
     */
    protected List _initialQuerySummaryEntries = new ArrayList();

    /**
     * Stores the query parameters being used for the tree passed to the builder
     */
    protected List _queryParameters;

    /**
     * A list of all of the query summary terms that have been seen so far.
     */
    protected List _allSeenQuerySummaryTerms = new ArrayList();

    /**
     * Protected default constructor.
     *
     */
    protected QueryExpansionUtils() {
    }

    /**
     * Constructor
     * Initialises an instance with the provided ConceptRetrievalFunctionality.
     * @param cFun a reference to a ConceptRetrievalFunctionality object.
     */
    public QueryExpansionUtils(ConceptRetrievalFunctionality cFun) {
        _conceptFun = cFun;
    }

    /**
     * This method saves the query summary terms for the root node of the next tree, so that this information does not
     * have to be redundantly retrieved as it already exists within another component of the current tree.
     * 
     * If the query parameters have changed, this method should not be invoked, as the arguments used to invoke this method
     * may be inherently invalid for the intended search.
     *
     * @param qsTerms list of query summary terms
     */
    public void setInitialQuerySummaryTerms(List qsTerms) {
        // Stores the caller's list itself, so clearInitialQuerySummaryTerms also empties the
        // caller's list. readInitialQuerySummaries reuses it while it is non-empty.
        _initialQuerySummaryEntries = qsTerms;
    }

    /**
     * Empties the initial list of query summary terms, when previously the initial query summary terms have been assigned
     * to remove any redundant information that may be remaining.
     *
     */
    public void clearInitialQuerySummaryTerms() {
        if (_initialQuerySummaryEntries != null) {
            _initialQuerySummaryEntries.clear();
        }
    }

    /** {@inheritDoc} */
    public Tree buildInitialTree(List queryParameters) throws SecurityInfoExpiredException {
        Tree tree = new QueryExpansionTree();

        // Clear the list of all the seen query summary terms prior to updating the query parameters and thus the tree
        clearSeenQuerySummaryTerms();

        // _queryParameters must be set before any extractQueryParameter call below, which needs a
        // non-null list. Seen terms are cleared first so terms from a previous tree do not filter
        // this one.
        _queryParameters = queryParameters;

        // Get the initial Text parameter
        ActionParameter textParameter = extractQueryParameter("Text");

        // If the text parameter is valid, set up an initial node of the tree (the root)
        if ((textParameter != null) && (StringUtils.strValid(textParameter.getValue()))) {
            // The root's query summary list is built as a copy of the stored initial entries, so
            // later changes to the root's terms do not alter that store.
            QueryExpansionNode rootNode = new QueryExpansionNode();
            rootNode.setName(textParameter.getValue());

            QueryExpansionPath path = new QueryExpansionPath(textParameter.getValue());

            rootNode.setTreePath(path);
            rootNode.setIsRoot(true);

            // Retrieve the root node's query summary entries
            try {
                // This data is either read from a previously assigned set of data or retrieved from the server
                // See invokation of readInitialQuerySummaries for more details.
                rootNode.setQuerySummaries(new ArrayList(readInitialQuerySummaries()));
            } catch (SecurityInfoExpiredException secEx) {
                throw secEx;
            } catch (AciException e) {
                e.printStackTrace();
            }

            // Generate the sub nodes of the root node based on its query summary terms
            rootNode.generateSubNodesFromQuerySummaryTerms();
            // Recorded after the root's children are generated, so later nodes drop these terms
            // from their own lists.
            addSeenQuerySummaryTerms(rootNode.getQuerySummaries());

            // Attach the root node to the tree object
            tree.setRoot(rootNode);
        }

        return tree;
    }

    /** {@inheritDoc} */
    public Tree populateSubNodes(Tree tree, TreePath path) throws SecurityInfoExpiredException {
        if (tree != null && path != null) {
            QueryExpansionNode node = (QueryExpansionNode) tree.findNode(path);
            if (node != null) {
                ResultList results = null;

                // Retrieve a list of query summary terms for the selected node
                try {
                    // This query is not limited to earlier IDs. On AciException the node keeps its
                    // previous documents and terms.
                    results = queryForNodeDocsAndTerms(node);
                    node.setDocuments(results.getDocuments());
                    // Terms already shown elsewhere in the tree are dropped before sub-nodes are
                    // generated from them.
                    node.setQuerySummaries(filterOutSeenTerms(results.getQuerySummary()));
                } catch (SecurityInfoExpiredException secEx) {
                    throw secEx;
                } catch (AciException e) {
                }

                // The root's children are generated by buildInitialTree, so only generate sub nodes for other nodes
                if (!node.isRoot()) {
                    node.generateSubNodesFromQuerySummaryTerms();
                }

                // Finally add the nodes query summary terms to the list of seen terms
                addSeenQuerySummaryTerms(node.getQuerySummaries());
            }
        }

        return tree;
    }

    /** {@inheritDoc} */
    public void updateSecurityInfo(String securityInfo) {
        // Builds a new list in which the SecurityInfo value is replaced in place and every other
        // parameter keeps its order, so the list given to buildInitialTree is not modified. A null
        // parameter list becomes an empty one, and no SecurityInfo is added when none is present.
        ArrayList newParameters = new ArrayList();
        ActionParameter foundParameter = null;

        if (_queryParameters != null) {
            for (int count = 0; count < _queryParameters.size() && foundParameter == null; count++) {
                ActionParameter curParam = (ActionParameter) _queryParameters.get(count);
                if (curParam.getName().equalsIgnoreCase("SecurityInfo")) {
                    newParameters.add(new ActionParameter("SecurityInfo", securityInfo));
                } else {
                    newParameters.add(curParam);
                }
            }
        }

        _queryParameters = newParameters;
    }
    
    /**
     * Checks if a previously assigned list of data for the initial query summaries for the tree exists, and then returns
     * this list if this is valid. If the list of data does not exist, this method will perform a query using the relevant
     * query parameters and return the result of this query. This will set this data to the class variable local to the
     * instance and return the local reference.
     *
     * @return a list of query summary entries
     * @throws SecurityInfoExpiredException if the security info used for the query is out of date
     * @throws AciException  if an error occurs when querying the server
     */
    private List readInitialQuerySummaries() throws SecurityInfoExpiredException, AciException {

        // Check if a local reference to the query summary entries exist. This will only be the case if the class instance
        // has been assigned the data or if it has already been read from the server.
        if (_initialQuerySummaryEntries == null || _initialQuerySummaryEntries.isEmpty()) {
            // Queried only when no entries are stored, using the original parameters unchanged.
            // The result is stored and reused by later trees until it is cleared.
            ArrayList queryParams = new ArrayList();

            // add the relevant query parameters
            queryParams.add(extractQueryParameter("Text"));
            queryParams.add(extractQueryParameter("FieldText"));
            queryParams.add(extractQueryParameter("DatabaseMatch"));
            queryParams.add(extractQueryParameter("SecurityInfo"));
            queryParams.add(extractQueryParameter("MinScore"));

            queryParams.add(extractQueryParameter("MaxResults"));
            queryParams.add(extractQueryParameter("Combine"));
            queryParams.add(extractQueryParameter("Print"));

            queryParams.add(extractQueryParameter("PrintFields"));
            queryParams.add(extractQueryParameter("QuerySummary"));

            queryParams.add(extractQueryParameter("LanguageType"));

            // Retrieve the initial query summary entries from the server
            _initialQuerySummaryEntries = _conceptFun.doQuery(queryParams).getQuerySummary();
        }

        return _initialQuerySummaryEntries;
    }
    
    /**
     * Queries the server for the documents and query summary terms for a node of the query expansion tree. The documents
     * and query summary terms will not be restricted to any particular subset of IDs.
     *
     * @param node the node to query for
     * @return the ResultList for the node
     * @throws SecurityInfoExpiredException if the security info passed to this method is out of date for the current corpus
     * @throws AciException if an error occurred
     */
    private ResultList queryForNodeDocsAndTerms(QueryExpansionNode node) throws SecurityInfoExpiredException, AciException {
        // Text comes from the node's path; every other parameter is copied from the original
        // query, so node results follow the original settings.
        ArrayList queryParams = new ArrayList();

        // add the relevant query parameters
        queryParams.add(new ActionParameter("Text", buildQueryText(node.getPath())));

        queryParams.add(extractQueryParameter("MinScore"));
        queryParams.add(extractQueryParameter("MaxResults"));
        queryParams.add(extractQueryParameter("DatabaseMatch"));

        queryParams.add(extractQueryParameter("SecurityInfo"));
        queryParams.add(extractQueryParameter("Combine"));
        queryParams.add(extractQueryParameter("OutputEncoding"));
        queryParams.add(extractQueryParameter("AnyLanguage"));

        queryParams.add(extractQueryParameter("Combine"));
        queryParams.add(extractQueryParameter("Summary"));
        queryParams.add(extractQueryParameter("Sentences"));
        queryParams.add(extractQueryParameter("Characters"));

        queryParams.add(extractQueryParameter("QuerySummary"));
        queryParams.add(extractQueryParameter("Print"));
        queryParams.add(extractQueryParameter("PrintFields"));

        queryParams.add(extractQueryParameter("XMLMeta"));
        queryParams.add(extractQueryParameter("LanguageType"));
 
        queryParams.add(new ActionParameter("totalresults", true));

        // Disable predictive search for this query
        queryParams.add(new ActionParameter("predict", false));

        // Create the command and send to the server
        return _conceptFun.doQuery(queryParams);
    }

    /**
     * Creates the information retrieval search text from the node's path.
     * @param path the search path
     * @return a String containing the search text
     */
    protected String buildQueryText(QueryExpansionPath path) {
        StringBuffer queryText = new StringBuffer();
        if (path != null) {
            // Splits the path string on '+'. Example: cats+dogs+fish gives
            // (cats)+AND+("dogs")+AND+("fish"). Only the first element, which is the root's text,
            // is left unquoted.
            CSVTokenizer pathElement = new CSVTokenizer(path.toString(), "+");
            if( pathElement.hasMoreTokens()) {
                queryText.append("(").append(pathElement.nextToken()).append(")");
                while (pathElement.hasMoreTokens()) {
                    queryText.append("+AND+(\"").append(pathElement.nextToken()).append("\")");
                }
            }
        } else {
            // A null path falls back to the Text parameter, which must then be present.
            queryText.append(extractQueryParameter("Text").getValue());
        }

        return queryText.toString();
    }
    
    /**
     * Looks through _queryParameters to find an ActionParameter that has been set which matches the specified name,
     * returning the parameter if found. If no parameter is found, the method will return null.
     *
     * @param name parameter name
     * @return the parameter from the query parameters,
     *         else null
     */
    protected ActionParameter extractQueryParameter(String name) {
        ActionParameter parameter = null;
        ActionParameter curParam;
        // The name match ignores case and the first match wins. _queryParameters must not be null,
        // so buildInitialTree has to run first.
        for (int count = 0; count < _queryParameters.size() && parameter == null; count++) {
            curParam = (ActionParameter) _queryParameters.get(count);
            if (curParam.getName().equalsIgnoreCase(name)) {
                parameter = curParam;
            }
        }
        return parameter;
    }

    /**
     * Removes all of the seen terms from the list of seen query summary terms.
     */
    protected void clearSeenQuerySummaryTerms() {
        _allSeenQuerySummaryTerms.clear();
    }

    /**
     * Adds a list of query summary terms to the existing list of seen query summary terms.
     *
     * @param qsTerms the terms to add
     */
    protected void addSeenQuerySummaryTerms(List qsTerms) {
        // qsTerms must not be null; duplicates are kept.
        _allSeenQuerySummaryTerms.addAll(qsTerms);
    }

    /**
     * Based on the query summary terms previously seen, this method will check to see if the provided query summary term
     * has already been seen.
     *
     * @param qsTerm a query summary term
     * @return true when a query summary term has already been seen, else false.
     */
    protected boolean isSeenQuerySummaryTerm(String qsTerm) {
        boolean isSeen = false;
        // Null or empty terms never count as seen; the comparison ignores case.
        if (StringUtils.strValid(qsTerm)) {
            for (Iterator iter = _allSeenQuerySummaryTerms.iterator(); iter.hasNext() && !isSeen;) {
                isSeen = qsTerm.equalsIgnoreCase((String)iter.next());
            }
        }

        return isSeen;
    }
    
    /**
     * Filters out all of the query summaries seen by the current tree, so that only the unseen ones are returned.
     * @param qsTerms the terms to filter
     * @return the list of unseen query summaries
     */
    protected ArrayList filterOutSeenTerms(List qsTerms) {
        ArrayList newQueryTerms = new ArrayList();
        // Never returns null; duplicates within qsTerms are not removed.
        if (qsTerms != null && !qsTerms.isEmpty()) {
            Iterator qsTermsIter = qsTerms.iterator();
            String curQSTerm;
            while (qsTermsIter.hasNext()) {
                curQSTerm = (String)qsTermsIter.next();
                if (!isSeenQuerySummaryTerm(curQSTerm)) {
                    newQueryTerms.add(curQSTerm);
                }
            }
        }

        return newQueryTerms;
    }

    /**
     * Prints out the provided message to the standard output stream.
     * @param message message to print
     */
    private static void log(final String message) {
        System.out.println("QueryExpansionUtils: " + message);
    }

}
