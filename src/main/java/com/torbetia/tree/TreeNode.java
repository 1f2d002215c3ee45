package com.torbetia.tree;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class TreeNode
{
    /**
     * Orders nodes by name; both nodes need a non-null name.
     */
    public static final Comparator NAME_COMPARATOR = new Comparator()
                                            {
                                                public int compare(Object first, Object second)
                                                {
                                                    return ((TreeNode)first).getName().compareTo(((TreeNode)second).getName());
                                                }
                                            };
    
    private String _name = null;
    private TreePath _path = null;
    private boolean _expanded = false;
    private boolean _isRoot = false;
    private Object _nodeData = null;
    private List _children = null;
    
    private static final String NL = "\n";
    private static final String TAB = "\t";
    private static final String EXPANDED = "Expanded";
    private static final String CONTRACTED = "Contracted";
    private int INDENT = 0;
    
    public TreeNode() 
    {
        _path = new TreePath();
        _children = new ArrayList();
    }
    
    public TreeNode(String path)
    {
        _path = new TreePath();
        _children = new ArrayList();
        setTreePath(new TreePath(path));
    }
    
    public TreeNode(TreePath path)
    {
        // _path is set before setTreePath because that call ignores null, which leaves an empty
        // path here.
        _path = new TreePath();
        _children = new ArrayList();
        setTreePath(path);
    }
    
    private static void log(String message)
    {
        System.out.println(new StringBuffer().append("TreeNode: ").append(message).toString());
    }
    
    /**
     * Gets the children of the tree node
     * 
     * @return clone of child nodes - changes should be made using setChildren
     */ 
    public List getChildren()
    {
        // Shallow copy: adding or removing entries in the returned list leaves this node
        // unchanged, but the child nodes themselves are shared.
        return (List) ((ArrayList)_children).clone(); 
    }
    
    /**
     * Adds to the list of node children
     */ 
    public void addChild(TreeNode node)
    {
        _children.add(node);
    }
    
    /**
     * Sets the children of the tree node
     */ 
    public void setChildren(List children)
    {
        // A null list is ignored. The given list is stored as is, so later changes the caller
        // makes to it show up in this node.
        if (children != null)
        {
            _children = children;
        }
    }
    
    /**
     * Sets the name of the tree's node
     */ 
    public void setName(String name)
    {
        _name = name;
    }
    
    /**
     * Gets the name of the tree's node
     */ 
    public String getName()
    {
        return _name;
    }
    
    /**
     * Returns true if the node is expanded and has children
     */ 
    public boolean isExpanded()
    {
        // A node without children never reports expanded, whatever its flag. The flag is kept, so
        // adding a child can make the node expanded.
        return isExpandable() && _expanded;
    }
    
    /**
     * Expands or Contracts the node
     */ 
    public void setExpanded(boolean expanded)
    {
        _expanded = expanded;
    }
    
    /**
     * Sets data for the node - accessed using getNodeData
     */ 
    public void setNodeData(Object data)
    {
        _nodeData = data;
    }
    
    /**
     * Gets data for the node
     */ 
    public Object getNodeData()
    {
        return _nodeData;
    }
    
    /**
     * Returns true if the node is the root element of the tree
     */ 
    public boolean isRoot()
    {
        return _isRoot;
    }
    
    /**
     * Sets the node as the root of the tree
     */ 
    public void setIsRoot(boolean isRoot)
    {
        _isRoot = isRoot;
    }
    
    /**
     * Does nothing; expandability follows from whether the node has children
     */ 
    public void setExpandable()
    {
    }
    
    /**
     * Returns true if the node is Expandable
     */ 
    public boolean isExpandable()
    {
        return !_children.isEmpty(); 
    }
    
    /**
     * Gets the Autonomy TreePath for the node
     */ 
    public TreePath getTreePath()
    {
        // Returns a copy, so callers cannot change this node's path through it.
        return (TreePath) _path.clone();
    }
    
    /**
     * Sets the Autonomy TreePath for the node
     */ 
    public void setTreePath(TreePath path)
    {
        if (path != null)
        {
            _path = (TreePath) path.clone();
        }
    }
    
    /**
     * Gets the Autonomy TreePath for the nodes parent 
     */ 
    public TreePath getParentPath()
    {
        // The path needs at least one element; for a path of a+b this gives a.
        return _path.getParentPath();
    }

    /**
     * Finds the TreeNode at the given TreePath
     */ 
    public TreeNode findNode(TreePath path)
    {
        TreeNode result = null;
        
        // Paths match on their string form. The search does not prune by prefix, so it may visit
        // the whole subtree.
        if (getTreePath().equals(path))
        {
            result = this;
        }
        else
        {
            Iterator iter = getChildren().iterator();
        
            while (iter.hasNext() && (result == null))
            {
                TreeNode node = (TreeNode) iter.next();
                
                result = node.findNode(path);
            }
        }
        
        return result;
    }

    /**
     * Returns String representation of the Node
     */ 
    public String toString()
    {
        StringBuffer result = new StringBuffer();

        result.append(indent());
        result.append(getName());
        result.append(NL);
        
        // A leaf always prints Contracted. Each node's block ends with a blank line.
        if (isExpanded())
        {
            result.append(indent());
            result.append(EXPANDED);
            result.append(NL);
            
            INDENT++;
            
            Iterator iter = getChildren().iterator();
            
            while(iter.hasNext())
            {
                TreeNode child = (TreeNode)iter.next();
                child.INDENT = INDENT;
                result.append(child.toString());
            }
    
            INDENT--;
        }
        else
        {
            result.append(indent());
            result.append(CONTRACTED);
            result.append(NL);
        }

        result.append(NL);

        return result.toString();
    }
    
    private String indent()
    {
        StringBuffer buff = new StringBuffer();
        
        for (int i = 0; i < INDENT; i++)
        {
            buff.append(TAB);
        }
        
        return buff.toString();
    }
    
    /**
     * Returns true if Object matches
     */ 
    public boolean equals(Object obj)
    {
        boolean result = false;
        
        if ((obj != null) && (obj instanceof TreeNode))
        {
            // Nodes are equal when their paths match, whatever their names, data or children.
            result = getTreePath().equals(((TreeNode) obj).getTreePath());
        }
        
        return result;
    }
}
