package com.torbetia.tree;

import java.util.Iterator;
import java.util.List;

public class Tree
{
    private TreeNode _root = new TreeNode();
    
    /**
     * Sets the root node
     */
    public void setRoot(TreeNode node)
    {
        _root = node;
    }
        
    /**
     * Gets the root node
     */ 
    public TreeNode getRoot()
    {
        return _root;
    }
    
    /**
     * Expands the node at the given Autonomy Tree Path
     */ 
    public void expandNode(TreePath path)
    {
        // The path must name a node in this tree; findNode returns null when nothing matches.
        TreeNode node = findNode(path);
        node.setExpanded(true);
    }
    
    /**
     * Contracts the node at the given Autonomy Tree Path
     */ 
    public void contractNode(TreePath path)
    {
        TreeNode node = findNode(path);
        node.setExpanded(false);
    }
    
    /**
     * Finds the node at the given Autonomy Tree Path and returns it
     */ 
    public TreeNode findNode(TreePath path)
    {
        // Depth-first search from the root; the first node whose path matches is returned.
        TreeNode root = getRoot();
    
        return root.findNode(path);
    }
    
    /**
     * Adds given node at its location in the Tree
     */ 
    public void addNode(TreeNode node)
    {
        TreePath parent = node.getParentPath();
        
        TreeNode parentNode = findNode(parent);
        
        // A node whose parent path is not found in the tree goes directly under the root instead.
        if (parentNode != null)
        {
            parentNode.addChild(node);
        }
        else
        {
            getRoot().addChild(node);
        }
    }
    
    /**
     * Adds a collection of nodes at their location in the Tree
     */ 
    public void addNodes(List nodes)
    {
        // Nodes are added in list order, so parents must come before their children, or a child
        // lands under the root. A null list adds nothing.
        if (nodes != null)
        {
            Iterator iter = nodes.iterator();
            
            while(iter.hasNext())
            {
                TreeNode node = (TreeNode) iter.next();
                addNode(node);
            }
        }
    }
    
    /**
     * Converts Tree to a string
     */
    public String toString()
    {
        return getRoot().toString();
    }
    
    private void log(String message)
    {
        System.out.println(new StringBuffer().append("Tree: ").append(message).toString());
    }
}
