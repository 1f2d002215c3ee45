package com.torbetia.webapps.utils.queryexpansion;

import com.torbetia.tree.Tree;

/**
 * The QueryExpansionTree is used to store query expansion data.
 * It extends Tree in order to provide some functionality for limiting the number of branches displayed when 
 * retrieving the data contained in the tree.
 * <p>
 * This class maintains the number of branches to show rather than changing the number of branches contained within the
 * hierarchical structure.
 *
 */
public class QueryExpansionTree extends Tree {
    /**
     * Number of branches the tree is initialized with, and the step used when showing more or fewer branches.
     */
    public int DEFAULT_NUM_BRANCHES_INCREMENT = 10;

    /**
     * Internal record of how many branches are to be displayed when interrogating the tree for data.
     */
    private int _numBranchesToShow;

    /**
     *  Default constructor
     */
    public QueryExpansionTree() {
        // Field initialisers run before this, so a new tree starts with
        // DEFAULT_NUM_BRANCHES_INCREMENT branches shown.
        _numBranchesToShow = DEFAULT_NUM_BRANCHES_INCREMENT;
    }

    /**
     * Increment <code>_numBranchesToShow</code> by <code>DEFAULT_NUM_BRANCHES_INCREMENT</code> while restricting
     * <code>_numBranchesToShow</code> to be a maximum of the number of children of the root node for the tree.
     * 
     */
    public void showMoreBranches() {
        _numBranchesToShow += DEFAULT_NUM_BRANCHES_INCREMENT;
        // Requires a root node; buildInitialTree leaves the root unset when Text is missing or
        // empty. Example: with 25 children and 20 shown, the step gives 30, which is capped to 25.
        int numberOfChildren = ((QueryExpansionNode) getRoot()).getChildren().size();
        if (_numBranchesToShow > numberOfChildren) {
            _numBranchesToShow = numberOfChildren;
        }
    }

    /**
     * Decrement <code>_numBranchesToShow</code> by <code>DEFAULT_NUM_BRANCHES_INCREMENT</code>, while restricting
     * <code>_numBranchesToShow</code> to be a minimum of zero.
     * 
     */
    public void showLessBranches() {
        _numBranchesToShow -= DEFAULT_NUM_BRANCHES_INCREMENT;
        if (_numBranchesToShow < 0) {
            _numBranchesToShow = 0;
        }
    }

    /**
     * Return the assigned value of <code>_numBranchesToShow</code>.
     * @return number of branches to display (not necessarily of the tree)
     */
    public int getNumberOfBranchesToShow() {
        return _numBranchesToShow;
    }

    /**
     * Defines <code>_numBranchesToShow</code> to be an arbritary value.
     * @param numberOfBranches assign number of branches to be shown
     */
    public void setNumberOfBranchesToShow(int numberOfBranches) {
        // Not clamped to zero or to the child count, unlike the show more and show less methods.
        _numBranchesToShow = numberOfBranches;
    }

    /**
     * Check whether or not the number of branches contained in this tree <code>_numBranchesToShow</code> is smaller than
     * the number of branches that actually make up the tree structure.
     * @return true when there is a difference, else false
     */
    public boolean hasMoreBranchesToShow() {
        // Also requires a root node.
        int numberOfChildren = ((QueryExpansionNode) getRoot()).getChildren().size();
        return (_numBranchesToShow < numberOfChildren);
    }

}
