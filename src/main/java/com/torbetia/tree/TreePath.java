/*
 * Represents a path through a hierarchy as an ordered list of element names, read from and written
 * to a string whose elements are joined by '+'. Cloning, copying and equality all go through that
 * string, so two paths are equal exactly when their rendered strings match. getParentPath works on
 * a clone and leaves the receiver unchanged, while addPathElement and removeLastElement change it
 * in place and return this for chaining.
 */
package com.torbetia.tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * TreePath equates to the Autonomy convention for specifying 
 * pathways in the hierarchy
 */
public class TreePath implements Cloneable
{
    /**
     * Elements are held root first; depth() is this list's size.
     */
    private List _pathElements = new ArrayList();
 
    public static final char PATH_SEPARATOR = '+';
        
    public TreePath()
    {
    }
    
    public TreePath(String path)
    {
        setPath(path);
    }
    
    public TreePath(TreePath path)
    {
        // Re-parses the other path's string, so a null argument throws NullPointerException.
        this(path.toString());
    }
    
    public void setPath(String path)
    {
        if (path != null)
        {
            // StringTokenizer skips empty tokens, so "a++b" or a leading or trailing '+' still
            // gives just a and b. Elements are appended to any already present, not replaced.
            StringTokenizer tokenizer = new StringTokenizer(path, "+");
    
            while (tokenizer.hasMoreTokens())
            {
                String token = tokenizer.nextToken();
                addPathElement(token);
            }
        }
    }
    
    public TreePath addPathElement(String name)
    {
        // A name containing '+' is stored whole, but any later clone or copy re-parses it into
        // separate elements.
        _pathElements.add(name);
        return this;
    }

    public TreePath removeLastElement()
    {
        // On an empty path the index is -1, so ArrayList.remove throws IndexOutOfBoundsException,
        // and so does getParentPath.
        int index = _pathElements.size() - 1;
        _pathElements.remove(index);
        return this;
    }
    
    public TreePath getParentPath()
    {
        // For "a+b+c" the clone loses c, giving "a+b".
        TreePath tempPath = (TreePath) clone();
        tempPath.removeLastElement();
        
        return tempPath;
    }
     
    public int depth()
    {
        return _pathElements.size();
    }
    
    public Object clone()
    {
        return new TreePath(toString());
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        
        Iterator iter = _pathElements.iterator();
        
        while (iter.hasNext())
        {
            String element = (String) iter.next();

            buffer.append(element);
            
            if (iter.hasNext())
            {
                // The separator goes only between elements: [a, b] gives "a+b", and an empty path
                // gives "".
                buffer.append(PATH_SEPARATOR);
            }
        }

        return buffer.toString();
    }

    public boolean equals(Object obj)
    {
        boolean result = false;
        
        if (obj instanceof TreePath)
        {
            result = ((TreePath) obj).toString().equals(toString());
        }

        return result;
    }
}
