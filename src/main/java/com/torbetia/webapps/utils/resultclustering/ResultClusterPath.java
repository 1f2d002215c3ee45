package com.torbetia.webapps.utils.resultclustering;

import com.torbetia.tree.TreePath;

/**
 * <p>
 *
 * ResultClusterPath is a {@link com.torbetia.tree.TreePath TreePath} used for clustering.<br>
 * </p>
 *
 */

public class ResultClusterPath extends TreePath
{
   /**
    * Construct an <code>empty<code> ResultClusterPath
    */
   public ResultClusterPath()
   {
      super();
   }//ResultClusterPath()


   /**
    * Construct a ResultClusterPath from a String
    *
    * @param escapedPath a tree path contained in a String
    *
    */
   public ResultClusterPath(String escapedPath)
   {
      // The string is handed to TreePath unchanged; any splitting of the path into parts is done
      // there.
      super(escapedPath);
   }//ResultClusterPath()
}//ResultClusterPath
