package com.torbetia.webapps.utils.queryexpansion;

import com.torbetia.aci.ActionParameter;
import com.torbetia.aci.businessobjects.ResultDocument;
import com.torbetia.aci.businessobjects.ResultList;
import com.torbetia.aci.exceptions.AciException;
import com.torbetia.aci.exceptions.SecurityInfoExpiredException;
import com.torbetia.aci.services.ConceptRetrievalFunctionality;
import com.torbetia.tree.Tree;
import com.torbetia.tree.TreePath;
import com.torbetia.utilities.CSVTokenizer;
import com.torbetia.utilities.HTTPUtils;
import com.torbetia.utilities.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

//-----------------------------Class Variables----------------------------------

/**
 * The utility class USED for breaking down query result documents into clusters
 * and the clusters as trees that can be browsed and/or stored and/or output
 * where each tree node, except the root node, represents a cluster of documents
 * on a similar topic. By similar we mean that the query terms that produce the
 * document list are the same though the actual query strings (i.e. brackets and
 * operators used) may be slightly different. In most cases the root node will
 * represent document containing query1 whereas the sub-nodes of that root will
 * represent documents containing query1 AND QueryA + query1 AND QueryB ...
 * 
 * The min score parameter for queries used for deeper searches in a tree can
 * optionally be incremented. When enabled it is set to be
 * min score + tree depth * DEFAULT_MIN_SCORE_INCREMENT.
 * 
 */
public class QueryExpansionWithCountUtils extends QueryExpansionUtils {

	/**
	 * The default increment value for the minimum score filter used for the
	 * query which clusters documents at depths greater than 0. (i.e. the actual
	 * clusters). The depth (i.e. number of query terms) multiplies this
	 * default. Thus depth 3 will have a default increment of 3 * 20.
	 */
	public static int DEFAULT_MIN_SCORE_INCREMENT = 20;

	/**
	 * The default number of sub nodes that will be returned per cluster/node
	 */
	public static int DEFAULT_MAX_SUB_NODES = 10;
	
	/**
	 * The node name assigned to the node which contains all documents that 
	 * aren't in any of the other clusters.
	 */
    public static String MISSING_DOCS_NODE_NAME = "Other topics";
	

	
	//--------------------------Instance Variables----------------------------------
	
	/**
	 * The acceptable lower bound for document numbers at any
	 * cluster node.
	 */
	protected int _minDocsForSubClustering = 3;
	
	/**
	 * Initial number of documents that will be returned so that
	 * expansion terms can be chosen from them. Defaults to 500.
	 * But you may want to adjust to 1000 or 2000 for large doc
	 * sets. This integer should thus be set using the API to 
	 * adjust it.
	 */
	protected int _numInitialDocsToCluster = 500;
	
	/**
	 * Flag indicating whether to use the min score incrementation API
	 * to increment the min score param used in
	 * {@link QueryExpansionWithCountUtils#queryForExpansionResultDocs(QueryExpansionWithCountNode, QueryExpansionPath)}
	 * before it is used in the query to ACI.
	 * Set to false by default.
	 */
	private boolean _incrementThreshold = false; 
	
	//-------------------------Constructors-----------------------------------------
	
	/**
	 * Default constructor should NOT be used
	 */
	public QueryExpansionWithCountUtils(){
		super();
	}

	
	/**
	 * Constructor that should be used
	 * @param conceptFun  The conceptFun narrowed to the correct IDOL
	 * 					  and correct collection from which the 
	 * 					  original query will be generated.
	 * @param minDocs	  The minimum acceptable number of docs for a 
	 * 					  sub cluster.
	 * @param numToRead   The number of documents to read for the 
	 * 					  initial query.
	 */
	public QueryExpansionWithCountUtils(ConceptRetrievalFunctionality conceptFun,
										int minDocs, int numToRead){
		super();
		
		_conceptFun = conceptFun;
		setMinNumDocsForSubClustering(minDocs);
		setNumInitialDocsToCluster(numToRead);
	}
	
	
	/**
    * Sets the acceptable lower-bound of the number of documents
    * in a cluster leaf for which a new sub layer will be created
    * if all other turning point decisions have concluded that 
    * this could be further split up into topics.
    * 
    * NOTE: This class doesn't offer facilities for deciding
    *       the threshold automatically but such method can 
    *       be easily added by a user if for example you prefer
    *       to set the minimum threshold as function of the 
    *       node size.
	*
	*/
	public void setMinNumDocsForSubClustering(int minNumDocsForSubClusters){
	
		_minDocsForSubClustering = minNumDocsForSubClusters;

	}
	
	
	/**
	* Sets the number of documents to cluster DURING INITIAL
	* tree construction.
	 * 
	 */
	public void setNumInitialDocsToCluster(int numToCluster){
		_numInitialDocsToCluster = numToCluster;
	}
	
	
	/**
	 * Accessor for {@link #_incrementThreshold}
	 * 
	 * @return whether the threshold between deeper nodes in the
	 * 		   tree will increment by a default amount.
	 */
	public boolean isIncrementingThreshold() {
		return _incrementThreshold;
	}


	/**
	 * Accessor for {@link #_incrementThreshold}
	 * 
	 * @param incrementThreshold set this flag to true if
	 * 		  		  you want the deeper nodes to achieve
	 * 		  		  a higher threshold else set it false
	 * 		  		  if you prefer to keep it at the same base
	 * 		  		  value for all nodes in the tree. The 
	 * 		  		  default is to use one base value for all clusters.
	 */
	public void setIsIncrementingThreshold(boolean incrementThreshold) {
		_incrementThreshold = incrementThreshold;
	}
	
	
	//----------------------------Methods-----------------------------------------
	
	
	/**
	 * <p>
	 * Builds the initial tree. A first query is issued to get the top
	 * documents relevant to the query (see {@link #readTopXDocuments()}),
	 * together with the query summary terms, which serve as the candidate
	 * expansion terms to cluster on.
	 * </p>
	 * <p>
	 * The root node is named after the original query text, holds the
	 * documents returned and the query summary terms, and its sub nodes are
	 * then populated.
	 * </p>
	 * 
	 * @param queryParams the original query parameters
	 * 
	 * @throws SecurityInfoExpiredException - If we find during the course
	 * 										  of handling this query that
	 * 										  the security info has expired
	 * 
	 */
	public Tree buildInitialTree(List queryParams) throws SecurityInfoExpiredException{
		
		// Seen terms are reset per build so terms marked during an earlier build do not suppress
		// this build's candidates.
		clearSeenQuerySummaryTerms();
		Tree tree = new QueryExpansionTree();
		_queryParameters = queryParams;

		ActionParameter textParam = extractQueryParameter("Text");
		
		// Without a non-blank Text parameter the tree is returned with no root set.
		if(textParam != null && StringUtils.strValid(textParam.getValue())){
			
			try {
					// The root keeps every document of this first query, up to
					// _numInitialDocsToCluster of them.
					ResultList resultList = readTopXDocuments();
					QueryExpansionWithCountNode root = new QueryExpansionWithCountNode(); //creates the node root
					
					//the name of the root is the text of the original query
					root.setName(textParam.getValue());
					root.setTreePath(new QueryExpansionPath(textParam.getValue()));
					root.setIsRoot(true);
					
					//set the result docs

					root.setDocuments(resultList.getDocuments());
					
					//use the initial query summary list as the candidate expansion terms
					root.setQuerySummaries(new ArrayList(_initialQuerySummaryEntries));

					tree.setRoot(root);
					
					//start recursing through the tree
					populateSubNodes(tree, new QueryExpansionPath(textParam.getValue()), 0);
					// Root terms are marked seen only after its children exist, so later
					// expansions skip them.
					addSeenQuerySummaryTerms(root.getQuerySummaries());
					
			} catch (SecurityInfoExpiredException sie) {
				   // Caught ahead of AciException so an expired security context reaches the
				   // caller instead of being printed and dropped.
				   throw sie;
			} catch (AciException aciEx) {
				// Any other ACI failure in the first query leaves the returned tree without a
				// root.
				aciEx.printStackTrace();
			}
	 }
	 
	 return tree;
	}
	
	
	/**
	 * Calls the same method of this class with a max number
	 * of sub nodes of {@link #DEFAULT_MAX_SUB_NODES}.
	 * 
	 */
	public Tree populateSubNodes(Tree tree, TreePath origPath)
		throws SecurityInfoExpiredException	{
		return populateSubNodes(tree, origPath, DEFAULT_MAX_SUB_NODES);
	}

	
	/**
	 * <p>
	 * Populates the children of the node at the given path. Each candidate
	 * expansion term of the node (up to <code>maxSubNodes</code>, or all of
	 * them if <code>maxSubNodes</code> is less than 1) is queried with
	 * {@link QueryExpansionWithCountUtils#queryForExpansionResultDocs(QueryExpansionWithCountNode, QueryExpansionPath) queryForExpansionResultDocs()},
	 * restricted to the documents of the current node.
	 * (i.e. If we originally asked for +socrates+greece
	 * we will really be re-asking for +socrates+greece+X  +socrates+greece+Y and
	 * checking each expansion with the list of docs retrieved by the query +socrates+greece)
	 * </p>
	 * <p>
	 * Children with more than one document are kept, sorted by document count,
	 * and followed by a node holding the documents not found in any of them.
	 * </p>
	 * 
	 */
	protected Tree populateSubNodes(Tree tree, TreePath origPath,
			int maxSubNodes) throws SecurityInfoExpiredException		 {

		// Null input leaves nothing to expand; the tree comes back as given.
		if (tree == null || origPath == null) {
			return tree;
		}

		QueryExpansionWithCountNode origNode = (QueryExpansionWithCountNode) tree
				.findNode(origPath);

		// An unknown path or a non-expandable node leaves the tree unchanged.
		if (origNode != null && origNode.isExpandable()) {
			ArrayList newNodes = new ArrayList();

			List candidateExpansionTerms = origNode.getQuerySummaries();

			int numExpansionTerms = 0;
			// With 25 candidate terms and maxSubNodes 10, 10 terms are tried; with 4 terms, all 4;
			// with maxSubNodes 0 or less, all 25.
			if (maxSubNodes < 1
					|| candidateExpansionTerms.size() < maxSubNodes) {
				numExpansionTerms = candidateExpansionTerms.size();
			} else {
				numExpansionTerms = maxSubNodes;
			}

			for (int i = 0; i < numExpansionTerms; i++) {
				QueryExpansionWithCountNode newNode = null;
				String candidateTerm = (String) candidateExpansionTerms.get(i);

				// Terms already marked seen are skipped, so an ancestor's summary terms do not
				// reappear as children.
				if (!isSeenQuerySummaryTerm(candidateTerm)) {
					candidateTerm = candidateTerm.trim();
					// A fresh path is built from the parent's string so the parent's own path is
					// not extended.
					QueryExpansionPath newPath = new QueryExpansionPath(origPath
							.toString());
					newPath.addPathElement(candidateTerm);

					newNode = new QueryExpansionWithCountNode();
					newNode.setName(candidateTerm);
					newNode.setTreePath(newPath);

					try {

						// here we perform the intersection with the results
						// retrieved from orignode (instead of every other term
						// against the entire collection!)
						ResultList expansionResultList = queryForExpansionResultDocs(
								origNode, newPath);

						newNode.setDocuments(expansionResultList.getDocuments());
						newNode.setQuerySummaries(expansionResultList
								.getQuerySummary());

						// only accept children with more than a single doc
						if (newNode.getNumResultDocs() > 1) {
							newNodes.add(newNode);
						}

					} catch (SecurityInfoExpiredException secEx) {
						throw secEx;
					} catch (AciException aciEx) {
					}

				}

			}

			// If no child qualifies, the node keeps its previous children and gets no
			// missing-documents node.
			if (!newNodes.isEmpty()) {

				// Sorting happens before the missing-documents node is appended, so that node
				// always stays last whatever its size.
				Collections.sort(newNodes,
						QueryExpansionWithCountNode.DOC_NUMBER_COMPARATOR);
				
				//add a last node holding the documents that aren't in
				//any of the other clusters
				QueryExpansionWithCountNode missingDocsNode = makeMissingDocsNode(origNode, newNodes);
				if (null != missingDocsNode){
					newNodes.add(missingDocsNode);
				}
				origNode.setChildren(newNodes);

			}

		}

		return tree;

	}

	
	/**
	 * Called by the {@link #populateSubNodes(Tree, TreePath, int)} method to make a node (with proper
	 * path) that contains the documents NOT found in any of the other clusters for a given
	 * round of clustering where the actual clusters are passed into this method as the <code>clusters</code>
	 * param. 
	 * 
	 * @param parent   The parent node that is being further subdivided into clusters
	 * @param clusters The complete list of children being generated from the parent
	 * 				   topic which are all of size > 1.
	 * @return null if every document of the parent is in one of the clusters. Else a node is returned.
	 */
	protected QueryExpansionWithCountNode makeMissingDocsNode(QueryExpansionNode parent, ArrayList clusters){
		
		QueryExpansionWithCountNode missingDocsNode = null;
		
		// A copy is needed because removeAll below would otherwise strip the parent's own document
		// list; the parent's documents must be held in an ArrayList for this cast.
		ArrayList missingDocs = (ArrayList)parent.getDocuments().clone(); //shallow but it doesn't matter
		
		for (Iterator iter = clusters.iterator(); iter.hasNext();){
			QueryExpansionWithCountNode aNode = (QueryExpansionWithCountNode)iter.next();
			// Removal uses ResultDocument equality and drops every occurrence. With 10 parent
			// documents and clusters covering 7 distinct ones, 3 remain.
			missingDocs.removeAll(aNode.getDocuments());
		}
		
		if (!missingDocs.isEmpty()){
			//set a node path
			TreePath path = new TreePath(parent.getTreePath());
			path.addPathElement(MISSING_DOCS_NODE_NAME);
			
			// The node's path is the parent's path plus MISSING_DOCS_NODE_NAME, and it holds no
			// query summaries.
			missingDocsNode = new QueryExpansionWithCountNode(new QueryExpansionPath(path));
			missingDocsNode.setName(MISSING_DOCS_NODE_NAME);
			missingDocsNode.setDocuments(missingDocs);
		}
		
	
		return missingDocsNode;
	}
	
	
	
	/**
	 * Reads/ fetches the top X number of docs as set by the
	 * {@link #_numInitialDocsToCluster} member. This is used to 
	 * generate the initial result set used to create the root node.
	 * 
	 * 
	 * @return A ResultList instance.
	 * @throws SecurityInfoExpiredException
	 */
	protected ResultList readTopXDocuments() 
		throws SecurityInfoExpiredException, AciException{

		ArrayList actionParams = new ArrayList();
		
		actionParams.add(extractQueryParameter("Text"));
		actionParams.add(extractQueryParameter("FieldText"));
		actionParams.add(extractQueryParameter("DatabaseMatch"));
		actionParams.add(extractQueryParameter("SecurityInfo"));
		actionParams.add(extractQueryParameter("MinScore"));
		actionParams.add(extractQueryParameter("Combine"));
		actionParams.add(extractQueryParameter("Summary"));
		actionParams.add(extractQueryParameter("Sentences"));
		actionParams.add(extractQueryParameter("Characters"));

		// The initial result size comes from the constructor or setter, 500 by default.
		actionParams.add(new ActionParameter("MaxResults", _numInitialDocsToCluster));
		actionParams.add(new ActionParameter("XMLMeta", true));
		actionParams.add(new ActionParameter("Print", "None"));
		actionParams.add(new ActionParameter("totalresults", true));
		actionParams.add(new ActionParameter("predict", false));

		//the query summary is only requested if we don't have it already
		if (null == _initialQuerySummaryEntries || 
		    _initialQuerySummaryEntries.isEmpty()){
				// Only the first call asks for a query summary; later builds reuse the stored
				// terms.
				actionParams.add(new ActionParameter("QuerySummary", true));
		}

		ResultList resultList = _conceptFun.doQuery(actionParams);

		//set the _initial... member if we don't have it already
		//(buildInitialTree() may be called on multiple occasions and
		//we shouldn't re-get the summary)
		if (null == _initialQuerySummaryEntries || 
		    _initialQuerySummaryEntries.isEmpty()){
				_initialQuerySummaryEntries = resultList.getQuerySummary();
		}

		return resultList;

	}

	
	
	/**
	 * Queries for the documents of an expansion path, restricted to the
	 * documents of the parent node.
	 * 
	 * @param parent        the node whose documents the query is restricted to
	 * @param expansionPath the path whose terms make up the query text
	 * @return the result list of the expansion query
	 * @throws SecurityInfoExpiredException
	 */
	protected ResultList queryForExpansionResultDocs(QueryExpansionWithCountNode parent,
										 QueryExpansionPath expansionPath) 
		throws SecurityInfoExpiredException, AciException{

		ArrayList actionParams = new ArrayList();
		
		// A path of socrates, greece and X becomes (socrates)+AND+(greece)+AND+(X).
		actionParams.add(new ActionParameter("Text", buildQueryText(expansionPath)));
		
        if (isIncrementingThreshold()){
		    // With MinScore 40 and a path depth of 2 the query uses 40 + 2 * 20 = 80.
		    actionParams.add(new ActionParameter("MinScore", incrementMinScore(expansionPath)));
        }else {
        	actionParams.add(extractQueryParameter("MinScore"));
        }
        
        actionParams.add(extractQueryParameter("DatabaseMatch"));
        actionParams.add(extractQueryParameter("SecurityInfo"));
		actionParams.add(extractQueryParameter("Combine"));
		actionParams.add(extractQueryParameter("OutputEncoding"));
		actionParams.add(extractQueryParameter("AnyLanguage"));
		actionParams.add(extractQueryParameter("Summary"));
		actionParams.add(extractQueryParameter("Sentences"));
		actionParams.add(extractQueryParameter("Characters"));
		actionParams.add(new ActionParameter("QuerySummary", true)); 
		actionParams.add(new ActionParameter("Print", "None")); //no result headers needed
		actionParams.add(new ActionParameter("XMLMeta", true)); //we do want some XML info
		actionParams.add(new ActionParameter("totalresults", true));
		actionParams.add(new ActionParameter("predict", false));
		
		//throw the list of doc IDs into the matchID clause
		String docIDs = makeDocIDCSV(parent);
		
		// A parent with no documents gives an empty ID list, and the query then runs without a
		// MatchID restriction.
		if (StringUtils.strValid(docIDs)){
			actionParams.add(new ActionParameter("MatchID", docIDs));
		}
		
		// Children may return as many documents as the initial query did.
		actionParams.add(new ActionParameter("MaxResults", _numInitialDocsToCluster));

		return _conceptFun.doQuery(actionParams);
	}

	
	
	/**
	 * Called by {@link #queryForExpansionResultDocs(QueryExpansionWithCountNode, QueryExpansionPath)}
	 * to increment the min score param in the ACI query.
	 * 
	 * @param path The path value currently passed into queryForExpansionResultDocs() for which the
	 * 	           min score must be incremented.
	 * @return The new min score value to be passed into the ACI query.
	 */
	protected int incrementMinScore(TreePath path){
		//we increment by DEFAULT_MIN_SCORE_INCREMENT * tree depth
		ActionParameter minScore = extractQueryParameter("MinScore");
		return StringUtils.atoi(minScore == null ? null : minScore.getValue(), DEFAULT_MIN_SCORE_INCREMENT) +
		       path.depth() * DEFAULT_MIN_SCORE_INCREMENT;
	}
	
	
	/**
	 * Each "+"-separated path element is bracketed and ANDed; a null path falls back to the
	 * original Text value, and an empty path string gives an empty query.
	 */
	protected String buildQueryText(QueryExpansionPath path){
		
		StringBuffer query = new StringBuffer();
			
		if(path != null){
			
			CSVTokenizer st = new CSVTokenizer(path.toString(), "+");
	
			if(st.hasMoreTokens()){
				query.append("(").append(st.nextToken()).append(")");

				while(st.hasMoreTokens()) {
					query.append("+AND+(").append(st.nextToken()).append(")");;
				}
			}
			
			
		} else {
			
			query.append(extractQueryParameter("Text").getValue());	
		}
		
		return query.toString();
	}
	
	
	/**
	 * Joins URL-encoded document references with "+", appending "$section" when the document has
	 * an autn:section value. References a and b, with section 2 on b, give "a+b$2".
	 */
	private static String makeURLEncodedDocRefCSV(QueryExpansionWithCountNode node){
		
		StringBuffer docRefs = new StringBuffer();
		
		if (null != node){
			for(Iterator iter = node.getDocuments().iterator(); iter.hasNext();){
				ResultDocument doc = (ResultDocument)iter.next();
				docRefs.append(HTTPUtils.URLEncode(doc.getDocReference(), doc.getReferenceEncoding()));
				
				// append the section when there is one
				String section = doc.getAutnFieldValue("autn:section");
				if(StringUtils.strValid(section)){
				   docRefs.append("$").append(section);	
				}
				
				if (iter.hasNext()){
					docRefs.append("+");
				}
			}
			
		}
		
		return docRefs.toString();
	}
	
	
	
	/**
	 * Builds a "+" separated list of the doc IDs of the node's documents.
	 */
	protected static String makeDocIDCSV(QueryExpansionWithCountNode node){
		// The separator is placed only between IDs, so IDs 12, 15 and 40 give "12+15+40"; a null
		// node or no documents gives an empty string.
		StringBuffer docIDs = new StringBuffer();
		
		if (null != node){
			for(Iterator iter = node.getDocuments().iterator(); iter.hasNext();){
				ResultDocument doc = (ResultDocument)iter.next();
				docIDs.append(doc.getDocID());
				
				if (iter.hasNext()){
					docIDs.append("+");
				}
			}
			
		}
		
		return docIDs.toString();
	}
	
    private static void log(String string){
    	
    	System.out.println("QueryExpansionWithCountUtils: " + string);
    }

}
