package com.torbetia.webapps.utils.queryexpansion;

import com.torbetia.aci.AciResponse;
import com.torbetia.aci.ActionParameter;
import com.torbetia.aci.businessobjects.ResultDocument;
import com.torbetia.aci.businessobjects.ResultList;
import com.torbetia.aci.exceptions.AciException;
import com.torbetia.aci.exceptions.SecurityInfoExpiredException;
import com.torbetia.aci.services.ConceptRetrievalFunctionality;
import com.torbetia.tree.Tree;
import com.torbetia.tree.TreePath;
import com.torbetia.utilities.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Extends QueryExpansionWithCountUtils by replacing query summary terms with ones based on the QS section of the DRE.
 */
public class QueryExpansionQSWithCountUtils extends QueryExpansionWithCountUtils {

    /**
     * Percentage of the parent's documents that a sub-cluster must stay below in order to be shown.
     */
    public int _subClusterNumDocsThreshold;

    /**
     * Multiplier for pDocs.
     */
    public int _pDocsMultiplier;

    /**
     * The most sub-nodes kept under a node other than the root.
     */
    private int _maxSubNodes = DEFAULT_MAX_SUB_NODES;

    /**
     * Default constructor.
     */
    public QueryExpansionQSWithCountUtils() {
    }

    /**
     * Constructor.
     */
    public QueryExpansionQSWithCountUtils(ConceptRetrievalFunctionality cFun, int numInitialDocsToCluster, int maxSubNodes) {
        _conceptFun = cFun;
        setNumInitialDocsToCluster(numInitialDocsToCluster);
        _maxSubNodes = maxSubNodes;
    }

    /**
     * This is a percentage of the parent's ID count; populateSubNodes turns it into a maximum ID
     * count per sub-node.
     */
    public void setSubClusterNumDocsThreshold(int subClusterNumDocsThreshold) {
        _subClusterNumDocsThreshold = subClusterNumDocsThreshold;
    }

    /**
     * Used by loadParentIDs and populateSubNodes. With the default of 0 no element passes numDocs
     * < 0 * pDocs, so no IDs or sub-nodes are produced.
     */
    public void setPDocsMultiplier(int pDocsMultiplier) {
        _pDocsMultiplier = pDocsMultiplier;
    }

    /**{@inheritDoc} */
    @Override
    public Tree buildInitialTree(List queryParameters) throws SecurityInfoExpiredException {
        // Unlike the base class, this does not clear the seen query summary terms. The root's
        // children come from the QS section, not from root summary terms.
        Tree tree = new QueryExpansionTree();

        _queryParameters = queryParameters;

        // Get the initial Text parameter
        ActionParameter textParameter = extractQueryParameter("Text");

        // If the text parameter is valid, set up an initial node of the tree (the root)
        if ((textParameter != null) && (StringUtils.strValid(textParameter.getValue()))) {
            QueryExpansionQSWithCountNode rootNode = new QueryExpansionQSWithCountNode();
            rootNode.setName(textParameter.getValue());

            QueryExpansionPath path = new QueryExpansionPath(textParameter.getValue());

            rootNode.setTreePath(path);
            rootNode.setIsRoot(true);
            // The root is marked expanded because its children are filled in straight away below.
            rootNode.setExpanded(true);

            // Attach the root node to the tree object
            tree.setRoot(rootNode);

            // Retrieve information for the root node's children; deeper levels are retrieved when required
            populateSubNodes(tree, new QueryExpansionPath(textParameter.getValue()));
        }

        return tree;
    }

    /**{@inheritDoc} */
    @Override
    public Tree populateSubNodes(Tree tree, TreePath path) throws SecurityInfoExpiredException {
        // Non-root nodes are capped at the constructor's maxSubNodes sub-nodes; the root is never capped.
        return populateSubNodes(tree, path, _maxSubNodes);
    }

    /**{@inheritDoc} */
    @Override
    protected Tree populateSubNodes(Tree tree, TreePath path, int maxSubNodes) throws SecurityInfoExpiredException {
        // return the input tree unchanged when any of the arguments passed in is/are null.
        if (tree == null || path == null) {
            return tree;
        }

        // The path must name a node already in the tree, and that node must be a
        // QueryExpansionQSWithCountNode for the cast.
        QueryExpansionQSWithCountNode node = (QueryExpansionQSWithCountNode) tree.findNode(path);

        QueryExpansionPath qPath = new QueryExpansionPath(path.toString());

        // Retrieve a list of query summary terms for the selected node
        ResultList results = null;
        // On AciException results stays null, so the node ends up with no IDs, no documents and
        // its existing children unchanged.
        try {
            results = queryForExpansionResultDocs(node, qPath);
        } catch (SecurityInfoExpiredException secEx) {
            throw secEx;
        } catch (AciException e) {
            e.printStackTrace();
        }

        // prepare the raw QS data for processing
        List elements = parseResultListQSElements(results);

        // Holds every distinct ID from elements passing the pDocs test, in first-seen order. The
        // node is given a copy below because this list is emptied as sub-nodes claim IDs.
        List parentIDs = loadParentIDs(elements);

        //add the new ids as results for this node to show in the navigator pane
        int size = parentIDs.size();

        // set the node's ID references and total docs
        node.setIds(copyList(parentIDs));
        node.setTotalDocs(size);

        // Set the node's list of ResultDocument objects
        ArrayList<ResultDocument> documentList = new ArrayList<ResultDocument>();
        ResultDocument curResultDocument;
        for (int i = 0; i < size; i++) {
            curResultDocument = new ResultDocument();
            curResultDocument.setDocID((String) parentIDs.get(i));
            curResultDocument.setReferenceEncoding("UTF-8"); // TODO: Check this is the correct encoding
            documentList.add(curResultDocument);
        }
        node.setDocuments(documentList);

        // Copy the parentIDs list
        ArrayList unCoveredIDs = new ArrayList(parentIDs); 

        // initialise a local variable for holding any sub nodes
        ArrayList subNodeList = new ArrayList();

        // Prepare a node for storing the data not displayed in other nodes
        QueryExpansionQSWithCountNode missingDocsNode = new QueryExpansionQSWithCountNode();

        QueryExpansionPath newPath;
        QueryExpansionQSWithCountNode newNode;
        // Sub-nodes must have fewer IDs than this. Example: 40 parent IDs at a threshold of 50
        // give 40*50/100 + 1 = 21, so at most 20 IDs. Integer division rounds down before the +1
        // is added.
        int maxIDsForThisCluster = (size * _subClusterNumDocsThreshold)/100 + 1;

        Iterator iter = elements.iterator();
        while (iter.hasNext()) {
            QSElement element = (QSElement) iter.next();
            // This is the same pDocs test as loadParentIDs, so every ID of a passing element is
            // still in parentIDs unless an earlier element claimed it.
            if ((element.getNumDocs() < _pDocsMultiplier*element.getPDocs()) && (element.getNumIds() < maxIDsForThisCluster)) {
                newPath = new QueryExpansionPath(qPath.toString());
                newPath.addPathElement(element.getValue());
                newNode = new QueryExpansionQSWithCountNode();
                newNode.setName(element.getValue());
                newNode.setTreePath(newPath);

                ArrayList newDocuments = new ArrayList();
                ArrayList newIDs = new ArrayList();

                // store the ids from the element
                String idsCommaSeparated = "";
                String[] ids = element.getIds();
                int idSize = ids.length;
                // Each ID goes to the first element that claims it, because it is removed from
                // parentIDs here. This happens even if this node is discarded below, so elements
                // earlier in the QS list take priority. IDs of a discarded node stay in
                // unCoveredIDs and end up in the missing docs node.
                for (int idsCount = 0; idsCount < idSize; idsCount++) {
                    if (parentIDs.contains(ids[idsCount])) {
                        int currentIndex = parentIDs.indexOf(ids[idsCount]);
                        parentIDs.remove(currentIndex);
                        ResultDocument doc = new ResultDocument();
                        doc.setDocID(ids[idsCount]);
                        doc.setReferenceEncoding("UTF-8");
                        newDocuments.add(doc);
                        if (idsCommaSeparated.equals("")) {
                            idsCommaSeparated = ids[idsCount];
                        } else {
                            idsCommaSeparated = idsCommaSeparated + "," + ids[idsCount];
                        }
                        newIDs.add(ids[idsCount]);
                    }
                }
                newNode.setIds(copyList(newIDs));
                newNode.setQuerySummaries(newIDs);
                newNode.setDocuments(newDocuments);

                //add new entries as results for this node and store in the expansion tree structure
                int newSize = newIDs.size();
                newNode.setTotalDocs(newSize);
                // A node is kept only with two or more IDs. Unless the parent is the root, it is
                // also kept only while fewer than maxSubNodes are already kept.
                if (newSize > 0) {
                    if (subNodeList.size() < maxSubNodes || node.isRoot()) {
                        if (newSize != 1) {
                            // ids are only removed from the uncovered ids when a valid subnode is added
                            unCoveredIDs.removeAll(newNode.getIds());
                            subNodeList.add(newNode);
                        }
                    }
                }
            }
        }

        // Children are replaced only when at least one sub-node was kept; otherwise the node's
        // existing children stay.
        if (!subNodeList.isEmpty()) {
            // sort subNodes by doc_number
            Collections.sort(subNodeList, QueryExpansionWithCountNode.DOC_NUMBER_COMPARATOR);

            // Populate the document list for the leftover (missing) documents
            ArrayList<ResultDocument> leftoverDocumentList = new ArrayList<ResultDocument>();
            ResultDocument leftoverResultDocument;
            int missingDocsSize = unCoveredIDs.size();
            for (int i = 0; i < missingDocsSize; i++) {
                leftoverResultDocument = new ResultDocument();
                leftoverResultDocument.setDocID((String)unCoveredIDs.get(i));
                leftoverResultDocument.setReferenceEncoding("UTF-8"); // TODO: Check this is the correct encoding
                leftoverDocumentList.add(leftoverResultDocument);
            }
            missingDocsNode.setDocuments(leftoverDocumentList);
            missingDocsNode.setTotalDocs(missingDocsSize);

            // Set the path for the leftover data node
            QueryExpansionPath leftoverPath = new QueryExpansionPath(qPath.toString());
            leftoverPath.addPathElement(" ");
            missingDocsNode.setTreePath(leftoverPath);
            // isExpandable checks this name, not the path, to keep the leftover node from being
            // expanded.
            missingDocsNode.setName(MISSING_DOCS_NODE_NAME);

            if (missingDocsNode != null && missingDocsNode.getDocuments().size() > 0) {
                // Added after the sort, so it is always the last child. It is added only when some
                // IDs were not covered by a kept sub-node.
                subNodeList.add(missingDocsNode);
            }
            node.setChildren(subNodeList); // for parent node
        }

        return tree;
    }

    /**{@inheritDoc} */
    @Override
    protected ResultList queryForExpansionResultDocs(QueryExpansionWithCountNode node, QueryExpansionPath path) throws SecurityInfoExpiredException, AciException {
        ArrayList queryParams = new ArrayList();

        // add the relevant query parameters
        queryParams.add(new ActionParameter("Text", buildQueryText(path)));
        if (isIncrementingThreshold()) {
            queryParams.add(new ActionParameter("MinScore", incrementMinScore(path)));
        } else {
            queryParams.add(extractQueryParameter("MinScore"));
        }
        queryParams.add(extractQueryParameter("DatabaseMatch"));
        queryParams.add(extractQueryParameter("SecurityInfo"));
        queryParams.add(new ActionParameter("Combine", "simple+fieldcheck"));
        queryParams.add(extractQueryParameter("OutputEncoding"));
        queryParams.add(extractQueryParameter("AnyLanguage"));
        queryParams.add(extractQueryParameter("Sentences"));
        queryParams.add(extractQueryParameter("Characters"));
        // parseResultListQSElements reads the autn:qs metadata from this response, and sub-node
        // IDs come from those elements rather than from returned documents.
        queryParams.add(new ActionParameter("QuerySummary", true));
        queryParams.add(new ActionParameter("Print", "NoResults"));
        queryParams.add(new ActionParameter("XMLMeta", true));
        queryParams.add(new ActionParameter("totalresults", true));

        // Disable predictive search for this query
        queryParams.add(new ActionParameter("predict", false));

        // Restrict the returned query summary entries to the IDs previously returned
        String docIDs = makeDocIDCSV(node);

        // When makeDocIDCSV gives an empty string no MatchID is sent, so the query is not limited
        // to earlier IDs.
        if (StringUtils.strValid(docIDs)) {
            queryParams.add(new ActionParameter("MatchID", docIDs));
        }

        // Restrict the number of initial documents
        queryParams.add(new ActionParameter("MaxResults", _numInitialDocsToCluster));

        // Create the command and send to the server
        return _conceptFun.doQuery(queryParams);
    }

    /**
     * Builds, but does not send, the parameters for a node's result list. It asks for context
     * summaries of 3 sentences and at most 6 documents, limited to the node's IDs when it has any.
     */
    public ArrayList getNodeResultActionParams(QueryExpansionWithCountNode node, QueryExpansionPath path) throws AciException {
        ArrayList queryParams = new ArrayList();

        // add the relevant query parameters
        queryParams.add(new ActionParameter("Text", buildQueryText(path)));

        if (isIncrementingThreshold()) {
            queryParams.add(new ActionParameter("MinScore", incrementMinScore(path)));
        } else {
            queryParams.add(extractQueryParameter("MinScore"));
        }
        queryParams.add(extractQueryParameter("DatabaseMatch"));
        queryParams.add(extractQueryParameter("SecurityInfo"));
        queryParams.add(new ActionParameter("Combine", "simple+fieldcheck"));
        queryParams.add(extractQueryParameter("OutputEncoding"));
        queryParams.add(extractQueryParameter("AnyLanguage"));
        queryParams.add(new ActionParameter("Summary", "context"));
        queryParams.add(new ActionParameter("Sentences", 3));
        queryParams.add(new ActionParameter("Print", "None"));
        queryParams.add(new  ActionParameter("XMLMeta", true));
        queryParams.add(new  ActionParameter("totalresults", true));

        // Disable predictive search for this query
        queryParams.add(new ActionParameter("predict", false));

        // Restrict the returned documents to the ones matching the referenced IDs
        String docIDs = makeDocIDCSV(node);
        if (StringUtils.strValid(docIDs)) {
            queryParams.add(new ActionParameter("MatchID", docIDs));
        }

        queryParams.add(new ActionParameter("MaxResults", 6));

        return queryParams;
    }

    /**
     * Turns each autn:element of the autn:qs metadata into a QSElement, keeping response order;
     * that order decides which sub-node claims a shared ID. The docs and pdocs counts are read
     * with a default of 0, and a pdocs of 0 fails the pDocs test for any non-negative docs count.
     * Null results give an empty list.
     */
    private List parseResultListQSElements(ResultList results) {
        List elements = new ArrayList();
        if (results != null) {
            AciResponse qs = results.getMetaDataField("autn:qs");
            if (qs != null) {
                AciResponse element = qs.findFirstEnclosedOccurrence("autn:element");
                while (element != null) {
                    QSElement newElement = new QSElement();
                    newElement.setValue(element.getValue());
                    newElement.setIds(element.getAttribute("ids"));
                    newElement.setNumDocs(StringUtils.atoi(element.getAttribute("docs"), 0));
                    newElement.setPDocs(StringUtils.atoi(element.getAttribute("pdocs"), 0));
                    elements.add(newElement);
                    element = element.next("autn:element");
                }
            }
        }
        return elements;
    }

    /**
     * Collects the distinct IDs of elements passing the pDocs test, keeping first-seen order.
     */
    private List loadParentIDs(List qsElements) {
        List parentIDs = new ArrayList();
        Iterator iter = qsElements.iterator();
        while (iter.hasNext()) {
            QSElement element = (QSElement)iter.next();
            if (element.getNumDocs() < (_pDocsMultiplier * element.getPDocs())) {
                String[] idArr = element.getIds();
                for (int i = 0; i < idArr.length; i++) {
                    if (!parentIDs.contains(idArr[i])) {
                        parentIDs.add(idArr[i]);
                    }
                }
            }
        }

        return parentIDs;
    }

    /**
     * Returns null for null input. Otherwise it returns a new list with the same elements, so
     * adding to or removing from one list leaves the other unchanged.
     */
    private static List copyList(final List input) {
        List output = null;
        if (input != null) {
            output = new ArrayList();
            output.addAll(input);
        }

        return output;
    }

    private static void log(final String input) {
        System.out.println("QueryExpansionQSWithCountUtils: " + input);
    }
}
