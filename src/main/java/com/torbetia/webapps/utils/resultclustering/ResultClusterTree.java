package com.torbetia.webapps.utils.resultclustering;

import com.torbetia.tree.Tree;

/**
 *
 * ResultClusterTree is a Tree of ResultCluster nodes<br/>
 *
 */

public class ResultClusterTree extends Tree
{
   /**
    * Constructs a new ResultClusterTree
    *
    */
   public ResultClusterTree()
   {
      // Empty
   }//ResultClusterTree()
}//ResultClusterTree
