package com.torbetia.webapps.utils.parametric;

import com.torbetia.tree.Tree;
import com.torbetia.tree.TreeNode;
import com.torbetia.tree.TreePath;

import java.util.Iterator;

public class ParametricTree extends Tree
{
	public ParametricTree()
	{}

	// Override findNode to assume node names are only paths
	// one element long (i.e. roots have no grandchildren node).
	public TreeNode findNode(TreePath tPath)
	{
		// Only the root's direct children are searched, each compared case-insensitively with the
		// whole path string; the first match wins, and null is returned if nothing matches or
		// there is no root.
		TreeNode node = null;
		TreeNode rootNode = getRoot();
		if (rootNode != null)
		{
			Iterator iter = rootNode.getChildren().iterator();
			while (iter.hasNext() && node == null)
			{
				TreeNode childNode = (TreeNode) iter.next();
				if (childNode.getName().equalsIgnoreCase(tPath.toString()))
					node = childNode;
			}
		}
		return node;
	}
}
