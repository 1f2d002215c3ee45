package com.torbetia.webapps.utils.resultclustering;

import com.torbetia.aci.ActionParameter;
import com.torbetia.aci.businessobjects.ResultDocument;
import com.torbetia.aci.businessobjects.ResultList;
import com.torbetia.aci.exceptions.AciException;
import com.torbetia.aci.exceptions.SecurityInfoExpiredException;
import com.torbetia.aci.services.ConceptRetrievalFunctionality;
import com.torbetia.tree.Tree;
import com.torbetia.tree.TreePath;
import com.torbetia.tree.TreeUtils;
import com.torbetia.utilities.HTTPUtils;
import com.torbetia.utilities.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 *
 * ResultClusteringUtils is a set of routines that build and populate
 * a tree of result clusters.
 *
 */

public class ResultClusteringUtils implements TreeUtils
{
   // Reference to the ConceptRetrievalFunctionality that will do all our ACI tasks.
   private ConceptRetrievalFunctionality _conceptFun;

   // A list of query parameters passed to doQuery
   private ArrayList                     _queryParameters = new ArrayList();

   // The minimum number of docs a sub-cluster needs before it is sub-clustered.
   private int _minDocsForSubClustering    = 3;

   // The number of documents to use when clustering
   private int _numInitialDocsToCluster    = 500;


   // Cannot use default constructor as it has to use ConceptFunctionality to do ACI queries
   private ResultClusteringUtils()
   {
      // Blocks construction without a ConceptRetrievalFunctionality, which every query runs
      // through.
      return ;
   }//ResultClusteringUtils()


   /**
    * Constructs a new <code>ResultClusteringUtils</code>
    *
    * @param conceptFun a <code>ConceptRetrievalFunctionality</code> used to
    *                   run queries
    *
    * @param minDocsForSubClustering the minimum number of docs in a sub-cluster
    *                                to bother subclustering
    *
    * @param numInitialDocsToCluster the number of documents to use for clustering.
    *
    */
   public ResultClusteringUtils(ConceptRetrievalFunctionality conceptFun,
                                int minDocsForSubClustering,int numInitialDocsToCluster)
   {
      _conceptFun                   = conceptFun;
      // Both values are stored without any range check.
      setMinNumDocsForSubClustering(minDocsForSubClustering);
      setNumInitialDocsToCluster(numInitialDocsToCluster);

      return ;
   }//ResultClusteringUtils()


   /**
    * Set the minimum number of documents requires before we bother sub-clustering
    * a sub-cluster.
    *
    * @param minDocsForSubClustering the minimum number of docs in a sub-cluster
    *                                to bother subclustering
    *
    */
   public void setMinNumDocsForSubClustering(int minDocsForSubClustering)
   {
      _minDocsForSubClustering = minDocsForSubClustering;

      return ;
   }//setMinDocsForSubClustering


   /**
    * Set the number of documents to use for clustering
    *
    * @param numInitialDocsToCluster the number of documents to use for clustering.
    *
    */
   public void setNumInitialDocsToCluster(int numInitialDocsToCluster)
   {
      // Sent as MaxResults on every cluster query.
      _numInitialDocsToCluster = numInitialDocsToCluster;

      return ;
   }//setNumInitialDocsToCluster()


   /**
    *
    * Executes the passed query to build the first (root) cluster table.
    * i.e. The table that shows the top clusters for the base query.<br>
    * <br>
    * This populates <code>root</code> with the top cluster table results.
    *
    * @param queryArgs a list of valid query parameters for an index query
    *
    */
   public Tree buildInitialTree(List queryArgs) throws SecurityInfoExpiredException
   {
      // The tree we will eventually return
      Tree           base       = new ResultClusterTree();
      // Without a non-empty Text parameter, nothing is queried and the empty tree made above is
      // returned.
      ResultCluster  root       = null;

      // Copy over all parameters
      _queryParameters          = new ArrayList(queryArgs);

      // The query string
      ActionParameter qtextParam = extractQueryParameter("Text");

      // If there is text to query for
      if (qtextParam != null &&
          StringUtils.strValid(qtextParam.getValue()) == true)
      {
         root = new ResultCluster();

            // The root of the tree has the base query
            root.setName(qtextParam.getValue());
            root.setClusterPath(qtextParam.getValue());

            // Base cluster is always expanded
            root.setExpanded(true);

            // Base cluster is always subClustered
            root.setIsRoot(true);
            // With the flag set, isExpandable reports the root as expandable only once it has
            // children.
            root.setSubClustered(true);

         // Run the cluster query for the root and populate the tree from its results
         try
         {
            // SecurityInfoExpiredException is passed to the caller. Any other AciException is
            // printed, and the tree is still returned with whatever was built before the failure.
            ResultList rs  = doClusterQuery(root);

            // Build the root from the results of the cluster query
            buildClusterFromResultList(root,rs);

            // Create the base tree, add the populated root and sub-cluster its children
            base = new ResultClusterTree();
            base.setRoot(root);

            // Locates the root again by its path and runs one cluster query for each child that
            // qualifies, so this single call can issue many queries.
            populateSubNodes(base,new ResultClusterPath(qtextParam.getValue()));
         }//try()
         catch (SecurityInfoExpiredException sie)
         {
            // Pass the execption up
            throw sie;
         }
         catch(AciException ae)
         {
            // Cluster query failed
            ae.printStackTrace();
         }//catch()
      }//if()

      return base;
   }//buildInitialTree()


   /**
    * Populates the children at the location in the tree specified.<br>
    * <br>
    * This method differs from {@link com.torbetia.webapps.utils.resultclustering.ResultClusteringUtils#buildInitialTree
    * buildInitialTree()} in that this method will be used to populate the results of an expanded
    * cluster. Whereas <code>buildInitialTree</code> is to build the initial table from the base query.
    *
    * @param resultTree the tree to populate the sub nodes into
    *
    * @param tp the path to the table to populate, used to locate the cluster within the tree.
    *
    */
   public Tree populateSubNodes(Tree resultTree,TreePath tp)
          throws SecurityInfoExpiredException
   {
      // Make sure the required params were passed in
      if (resultTree != null && tp != null)
      {
         // We can only use TreeNodes if we have the actual node
         ResultCluster  treeNode = (ResultCluster)resultTree.findNode(tp);

         // If the column is valid
         if (treeNode != null)
         {
            // A list of all children of the located node
            List     col         = treeNode.getChildren();
            // Reached only with a non-null tree and path and a node that findNode located;
            // otherwise the tree comes back unchanged.
            Iterator catItr      = col.iterator();

            // For each __child__ of the located node
            while (catItr.hasNext())
            {
               // Get the actual column
               ResultCluster child = (ResultCluster)catItr.next();


               // Skips the Unclustered bucket by exact name, children already sub-clustered, and
               // children with no more than _minDocsForSubClustering documents. With a minimum of
               // 3, four documents qualify and three do not.
               if (child.getName().equals("Unclustered") == false    &&
                   child.getNumResultDocs() > _minDocsForSubClustering    &&
                   child.isSubClustered() == false)
               {
                  try
                  {
                     ResultList rs = doClusterQuery(child);

                     buildClusterFromResultList(child,rs);

                     // Set only after a successful build, so a child whose query threw
                     // AciException stays eligible and is queried again on the next call.
                     child.setSubClustered(true);
                  }//try()
                  catch(SecurityInfoExpiredException sie)
                  {
                     // Just pass it up (we can't help with this one)
                     throw sie;
                  }
                  catch(AciException ae)
                  {
                     // ResultCluster Query failed
                     ae.printStackTrace();
                  }//catch()
               }//if()
            }//while()

            // Set even when some child queries failed or no child qualified.
            treeNode.setExpanded(true);
         }//if()
      }//if()

      // Return a reference to the newly updated tree
      return resultTree;
   }//populateSubNodes()


   /**
    * Replaces the securityinfo.
    *
    * @param securityInfo Application dependant user info.
    *
    */
   public void updateSecurityInfo(String securityInfo)
   {
      // Replace securityinfo param in the query parameters
      ArrayList newQueryParams = new ArrayList();
      ActionParameter temp     = null;

      // With a null list, the parameters become an empty list.
      if (_queryParameters != null)
      {
         // Copy each param, replacing the security info param.
         for (int i = 0 ; i < _queryParameters.size() && temp == null ; i++)
         {
            // The current parameter
            ActionParameter tempParam = (ActionParameter)_queryParameters.get(i);

            // Every parameter is copied in order, and any named SecurityInfo, in any case, is
            // replaced by one with the new value. If none existed, none is added.
            if (tempParam.getName().equalsIgnoreCase("SecurityInfo"))
            {
               // Add the new securityinfo param
               newQueryParams.add(new ActionParameter("SecurityInfo",securityInfo));
            }//if()
            else
            {
               newQueryParams.add(tempParam);
            }
         }//for()
      }//if()

      // Use the updated parameters from now on
      _queryParameters = newQueryParams;
   }//updateSecurityInfo()


   /**
    * Do a query to cluster the documents of the node with path <code>node.getClusterPath()</code>.
    *
    * @param node the node whose documents are to be clustered.
    *
    */
   private ResultList doClusterQuery(ResultCluster node)
          throws SecurityInfoExpiredException, AciException
   {
      ResultList     rs         = null;

      // Query parameters
      ArrayList      params     = new ArrayList();

      // Request parameters
      params.add(extractQueryParameter("MinScore"));
      // Values come from the list given to buildInitialTree, as updated by updateSecurityInfo.
      params.add(extractQueryParameter("DatabaseMatch"));
      params.add(extractQueryParameter("SecurityInfo"));

      params.add(new ActionParameter("QuerySummary",true));
      params.add(new ActionParameter("Summary","context"));

      params.add(extractQueryParameter("Combine"));

      params.add(extractQueryParameter("OutputEncoding"));
      params.add(extractQueryParameter("AnyLanguage"));

      params.add(new ActionParameter("Print","None"));
      params.add(new ActionParameter("XMLMeta",true));

      // Append docs whose ID is of the form LocalID1+LocalID2+...+LocalIDN
      // to the ACI request
      String docIDs  = makeDocIDCSV(node);
      // MatchID limits the query to this node's documents; for example, IDs 12 and 40 give
      // "12+40". The root starts with no documents, so its first query carries no MatchID.
      if (StringUtils.strValid(docIDs))
      {
         params.add(new ActionParameter("MatchID",docIDs));
      }//if()

      // The same limit applies at every level of the tree, not just to the first query.
      params.add(new ActionParameter("MaxResults",_numInitialDocsToCluster));

      // The query text is built from the cluster path
      String uePath  = node.getClusterPath();

      // If the path is valid
      if (StringUtils.strValid(uePath))
      {
         // Replace the path delimiters with spaces
         String tags = uePath.replace('+',' ');
         // A path of "a+b" becomes the text "a b", so every ancestor title becomes a query word.
         // The path comes from getClusterPath, so its XML escaping carries into the text.
         params.add(new ActionParameter("Text",tags));
      }
      else
      {
         // Otherwise use the plain old cluster query
         params.add(extractQueryParameter("Text"));
      }

      // Request Cluster view
      params.add(new ActionParameter("Sort","Cluster"));
      params.add(new ActionParameter("Print","None"));
      // Sort=Cluster and Cluster=true request results in cluster order, which
      // buildClusterFromResultList depends on to tell groups apart.
      params.add(new ActionParameter("Cluster",true));

      // Send the actual query to ACI for processing
      rs = _conceptFun.doQuery(params);

      return rs;
   }//doClusterQuery()


   /**
    *
    * @param cluster the node that is being clustered.
    *
    * @param results the {@link com.torbetia.aci.businessobjects.ResultList ResultList} used
    *                        to build up the list of child nodes.
    *
    */
   private ResultCluster buildClusterFromResultList(ResultCluster cluster,
                                                    ResultList results)
   {
      // There must be a valid result list for us to use
      if (results != null)
      {
         // Try and identify and differentiate clusters
         // since ACI does not explicitly tell when a cluster
         // has finished and a new cluster has begun
         int prevCluster     = -1;

         // Sub cluster helper var
         ResultCluster subCluster    = null;

         // For each document in result list
         Iterator docItr = results.iterator();
         while (docItr.hasNext())
         {
            // Groups are found only where autn:cluster changes between consecutive documents. The
            // -1 fallback equals the starting prevCluster, so leading documents without a cluster
            // number join no sub-cluster.
            ResultDocument doc         = (ResultDocument)docItr.next();
            String         clusterName = "";

            // Add to main response
            cluster.addDocument(doc);

            // Retrieve the cluster int
            int newCluster = (StringUtils.atoi(doc.getAutnFieldValue("autn:cluster",""),-1));

            // We have started a new cluster
            if (newCluster != prevCluster)
            {
               // A group is attached to the parent when the next group begins (the last one after
               // the loop), and only if it holds more than one document. A one-document group is
               // dropped and its document stays only in the parent. Each title is read from the
               // first document of its group.
               clusterName = doc.getAutnFieldValue("autn:clustertitle","");

               //If we have been building up a cluster
               if (subCluster != null )
               {
                  // We are finished, add to the full cluster list
                  if (subCluster.getNumResultDocs() > 1)
                  {
                     //Add the sub cluster to the parent cluster node
                     cluster.addChild(subCluster);
                  }
               }

               //Create the new sub-cluster node
               subCluster = new ResultCluster();

                  // Set name
                  subCluster.setName(clusterName);

                  // Create the cluster path by appending the cluster name to the parent path
                  subCluster.setClusterPath(cluster.getClusterPath()+'+'+clusterName);

               prevCluster = newCluster;
            } //if()

            // If we are currently building a sub cluster
            if (subCluster != null)
            {
               // Add the document to the sub cluster
               subCluster.addDocument(doc);
            }
         }//while()

         // The last group has no next group to close it, so attach it here
         if (subCluster != null && subCluster.getNumResultDocs() > 1)
         {
            cluster.addChild(subCluster);
         }

         // Look for unclustered docs
         if(cluster.getChildren().size() > 0)
         {
            // Clone the doc list so we can remove items
            ArrayList list = (ArrayList)cluster.getDocuments().clone();

            // This list of items should be filtered, i.e. those
            // included into another cluster are removed
            list.removeAll(cluster.aggregateSubClusterDocs());

            // Are there any that didn't make it into a cluster?
            if(list.size() > 0)
            {
               // Create an unclustered cluster and add the documents that appear to have no cluster
               ResultCluster unclusteredCluster = new ResultCluster();

               // Set ClusterPath...
               unclusteredCluster.setClusterPath(cluster.getClusterPath() + '+' + "Unclustered");

               // ...and name
               unclusteredCluster.setName("Unclustered");

               // Set the docs, overrwritting unclustered items and prevent further subclustering
               unclusteredCluster.setDocuments(list);
               // Named Unclustered and flagged as sub-clustered, both of which populateSubNodes
               // tests, so this bucket is never queried further. It holds the parent's documents
               // minus those found anywhere below it, and is built only once at least one group
               // was attached.
               unclusteredCluster.setSubClustered(true);

               // Add the new cluster to the end of the sub clusters
               cluster.addChild(unclusteredCluster);
            }//if()
         }//if()
      }//if()

      // Return a reference to the node that managed to get clustered
      return cluster;
   }//buildClusterFromResultList()


   /**
    * Extracts a named parameter from the <code>_queryParameters</code> list.
    *
    * @param pName the name of the parameter, matched case insensitively
    *
    * @return a reference to the parameter, <code>null</code> if it was not present.
    *
    */
   private ActionParameter extractQueryParameter(String pName)
   {
      ActionParameter found = null;

      // Search though all query params until the named one is found
      for (int i = 0 ; i < _queryParameters.size() && found == null ; i++)
      {
         ActionParameter tempParam = (ActionParameter)_queryParameters.get(i);

         // The first match wins, compared without regard to case; null is returned when no
         // parameter has the name.
         if (tempParam.getName().equalsIgnoreCase(pName))
         {
            found = tempParam;
         }//if()
      }//for()

      // If found is still null, no param found
      return found;
   }//extractQueryParameter()


   /**
    *
    * @param parentNode the node to make a plus delimited list of
    *                             <tt>DocReference</tt>'s from.
    *
    * @return a <code>String</code> containing the URL encoded plus delimited list of document references
    *
    */
   private static String makeURLEncodedDocRefCSV(ResultCluster parentNode)
   {
      StringBuffer sb = new StringBuffer();

      // If a valid column was passed
      if (parentNode != null)
      {
         // Add the __DOCREFERENCE__ to the buffer
         Iterator resDocItr = parentNode.getDocuments().iterator();
         while (resDocItr.hasNext())
         {
            // Extract item
            ResultDocument doc = (ResultDocument)resDocItr.next();

            // Append Docref
            sb.append(HTTPUtils.URLEncode(doc.getDocReference(),
                                          doc.getReferenceEncoding()));

            // Section parameter?
            String section = doc.getAutnFieldValue("autn:section");
            if (StringUtils.strValid(section))
            {
               sb.append("$").append(section);
            }//if()

            // Delimit
            if (resDocItr.hasNext())
            {
               sb.append("+");
            }//if()
         }//while()
      }//if()

      return sb.toString();
   }//makeURLEncodedDocRefCSV()


   /**
    *
    * @param parentNode the node to make a plus delimited list of
    *                             <tt>DocID</tt>'s from.
    *
    * @return a <code>String</code> containing the plus delimited list of document IDs
    *    suitable for inclusion as the value of the MatchID query parameter
    *
    */
   private static String makeDocIDCSV(ResultCluster parentNode)
   {
      // A null node or one without documents gives an empty string, which makes doClusterQuery
      // omit MatchID.
      StringBuffer sb = new StringBuffer();

      // If a valid column was passed
      if (parentNode != null)
      {
         // Iterate the documents in the column
         Iterator resDocItr = parentNode.getDocuments().iterator();
         while (resDocItr.hasNext())
         {
            // Extract item
            ResultDocument doc = (ResultDocument)resDocItr.next();

            // Add the __DOCID__ to the buffer
            sb.append(doc.getDocID());

            // Delimit
            if (resDocItr.hasNext())
            {
               sb.append("+");
            }//if()
         }//while()
      }//if()

      return sb.toString();
   }//makeDocIDCSV()


   /**
    *
    * Log <code>text</code> to standard out. It is prefixed by the name
    * of this class for demarkation
    *
    * @param text the text to log out to terminal
    *
    */
   private static void log(String text)
   {
      // Writes to standard output, not to a logging framework.
      System.out.println("ResultClusteringUtils: " + text);

      return ;
   }//log()
}//ResultClusteringUtils
