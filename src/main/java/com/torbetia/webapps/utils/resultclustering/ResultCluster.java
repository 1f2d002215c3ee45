package com.torbetia.webapps.utils.resultclustering;

import com.torbetia.aci.businessobjects.ResultDocument;
import com.torbetia.tree.TreeNode;
import com.torbetia.utilities.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 *
 * ResultCluster is a {@link com.torbetia.tree.TreeNode TreeNode} used for clustering.<br>
 * </p>
 *
 */

public class ResultCluster extends TreeNode
{
   // The list of ResultDocuments that are in this cluster.
   private ArrayList _documents = null;

   // Whether or not this cluster has had its sub-clusters created.
   private boolean   _subClustered = false;

   // The newline String.
   private static final String NL        = "\n";
   // The tab String.
   private static final String TAB       = "\t";

   // The String used to display expanded node data.
   private static final String EXPANDED  = "Expanded";
   // The String used to display contracted node data.
   private static final String CONTRACTED= "Contracted";

   // The number of indentations.
   private int                 _INDENT;


   /**
    * Constructs a new <code>ResultCluster</code>
    */
   public ResultCluster()
   {
      super();
      _documents    = new ArrayList();
      _INDENT       = 0;
   }//ResultCluster()


   /**
    * Constructs a new <code>ResultCluster</code>
    */
   public ResultCluster(String name)
   {
      super(name);
      _documents    = new ArrayList();
      _INDENT       = 0;
   }//ResultCluster()


   /**
    *
    * @return <code>true</code> if the sub-clusters of this cluster have already been created.
    *
    */
   public boolean isSubClustered()
   {
      return _subClustered;
   }//isSubClustered()


   /**
    *
    * @param subClustered determines whether or not we have already run a sub-cluster on this cluster.
    *
    */
   public void setSubClustered(boolean subClustered)
   {
      _subClustered = subClustered;
   }//setSubClustered()


   /**
    *
    * @return <code>true</code> if <code>this</code> is expandable.
    *         Expandable means it either has children or it hasnt been clustered yet
    *         and holds more than 3 documents.
    *
    */
   public boolean isExpandable()
   {
      boolean expandable = false;

      // Any child makes a node expandable, whatever its flag or size. Otherwise it needs the unset
      // flag and at least four documents, so exactly three is not enough.
      if (getChildren().size() > 0)
      {
         expandable = true;
      }
      // If this node hasn't already been clustered and it has enough docs to be worth clustering.
      else if (isSubClustered() == false && getDocuments().size() > 3)
      {
         // Make it expandable
         expandable = true;
      }

      return expandable;
   }//isExpandable()


   /**
    * Just a cloned ArrayList of the documents in this sub-cluster
    *
    * @return an ArrayList of {@link com.torbetia.aci.businessobjects.ResultDocument ResultDocument}
    *
    */
   public ArrayList getDocuments()
   {
      // Returns a shallow copy. Callers may add or remove entries without changing this cluster,
      // but the ResultDocument objects themselves are shared.
      return ( (ArrayList)(_documents).clone() );
   }//getDocuments()


   /**
    *
    * @param document the document to be added
    */
   public void addDocument(ResultDocument document)
   {
      // Duplicates, judged by equals through contains, are skipped. Adding the same document twice
      // leaves getNumResultDocs unchanged.
      if (!_documents.contains(document))
      {
         _documents.add(document);
      }
   }//addDocument()


   /**
    * Replace this cluster's document list with <code>documents</code>
    *
    */
   public void setDocuments(ArrayList documents)
   {
      if (documents != null)
      {
         // The passed list is kept as it is, not copied, so later changes by the caller show up
         // here. A null argument keeps the current list.
         _documents = documents;
      }
   }//setDocuments()


   /**
    * Setter not used, the value is ignored.
    *
    * @param ignore ignored
    */
   public void setDocRefsSV(String ignore)
   {
      // no-opp
   }//setDocRefsSV()


   /**
    * Returns the <code>DocReference</code>s of the documents in this cluster
    * as a plus separated list.
    *
    * @return a list of <code>DocReference</code>s in SV format
    *
    */
   public String getDocRefsSV()
   {
      StringBuffer sb = new StringBuffer();

      Iterator docItr = getDocuments().iterator();
      while (docItr.hasNext())
      {
         ResultDocument doc = (ResultDocument)docItr.next();
         // Joined with no trailing delimiter: references a, b and c give "a+b+c", and an empty
         // cluster gives an empty string.
         sb.append(doc.getDocReference());
         if(docItr.hasNext())
         {
            // Multi-values use plus as a delimiter
            sb.append('+');
         }
      }//while()

      return sb.toString();
   }//getDocRefsSV()


   /**
    * Setter not used, the value is ignored.
    *
    * @param ignore ignored
    */
   public void setNumResultDocs(int ignore)
   {
      // No-opp
   }//setNumResultDocs()


   /**
    *
    * @return the number of documents in this ResultCluster
    */
   public int getNumResultDocs()
   {
      // Reads the live list directly rather than a copy.
      return _documents.size();
   }//getNumResultDocs()


   /**
    * Just a Proxy for {@link com.torbetia.tree.TreePath TreePath#toString()}.
    *
    * @see com.torbetia.tree.TreePath TreePath#toString()
    * @return the XML escaped tree path of this cluster.
    *
    */
   public String getClusterPath()
   {
      // The returned path is XML-escaped, so it can differ from the string given to
      // setClusterPath. Child paths are built from this escaped form.
      return StringUtils.XMLEscape(getTreePath().toString());
   }//getClusterPath()


   /**
    * Just a Proxy for {@link com.torbetia.tree.TreePath#TreePath(String) TreePath(String)}.
    *
    * @see com.torbetia.tree.TreePath TreePath(String)
    *
    * @param path the tree path of this cluster.
    *
    */
   public void setClusterPath(String path)
   {
      setTreePath(new ResultClusterPath(path));
   }//setClusterPath()


   /**
    * Recursively aggrgate lower level sub-clusters
    * and return in an ArryList
    *
    **/
   public ArrayList aggregateSubClusterDocs()
   {
      // Local vars
      ArrayList list          = new ArrayList();
      List      children      = getChildren();

      if (children != null && children.size() > 0)
      {
         // Get a list of all the children from this node
         Iterator  clusterItr  = children.iterator();
         while (clusterItr.hasNext())
         {
            // All thats needs to be aggregated is the children
            ResultCluster sub = (ResultCluster)clusterItr.next();

            // Collects the documents of every descendant, depth first, but not this node's own.
            // Duplicates are kept, so a document in both a child and a grandchild appears twice.
            list.addAll(sub.getDocuments());

            // Recursively get the documents in lower levels
            list.addAll(sub.aggregateSubClusterDocs());
         }//while()
      }//if()

      return list;
   }//aggregateSubClusterDocs()



   /**
    *
    * @return a text representation of this cluster, contracted/expanded?...
    */
   public String toString()
   {
      StringBuffer sb = new StringBuffer();

      sb.append(indent()).append(getName()).append("(")
        .append(getNumResultDocs()).append(")").append(NL);


      if (isExpanded())
      {
         sb.append(indent()).append(EXPANDED).append(NL);
         // Raised and lowered as a pair so that this node's indent is back to its start value
         // after the children are printed.
         _INDENT++;
         {
            // For each __child__, toString
            Iterator childItr = getChildren().iterator();
            while (childItr.hasNext())
            {
               ResultCluster child = (ResultCluster)childItr.next();
               child._INDENT = _INDENT;
               sb.append(child.toString());
            }//while()
         }
         _INDENT--;
      }//if()
      else
      {
         sb.append(indent()).append(CONTRACTED).append(NL);
      }//else()

      sb.append(NL);

      return sb.toString();
   }//toString()


   /**
    * Provides _INDENT number of tabs
    */
   private String indent()
   {
      StringBuffer tabs = new StringBuffer();

      for (int index = 0; index < _INDENT; index++)
      {
         tabs.append(TAB);
      }

      return tabs.toString();
   }//indent()
}//ResultCluster
