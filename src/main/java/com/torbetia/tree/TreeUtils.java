/*
 * Declares building a Tree from categories, filling children below a path, and taking a new
 * security info string.
 */
package com.torbetia.tree;

import com.torbetia.aci.exceptions.SecurityInfoExpiredException;

import java.util.List;

public interface TreeUtils
{
    public Tree buildInitialTree(List categories) throws SecurityInfoExpiredException;
    public Tree populateSubNodes(Tree tree, TreePath node) throws SecurityInfoExpiredException;
    public void updateSecurityInfo(String securityInfo);
}
