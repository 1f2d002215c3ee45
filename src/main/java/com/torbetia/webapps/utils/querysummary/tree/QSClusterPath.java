package com.torbetia.webapps.utils.querysummary.tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Cluster Paths are custom objects specifying the location of a cluster within
 * a tree of clusters. A Cluster Path is comprised of a set of elements
 * which are separated by a '+', one per level of the tree.
 */
public class QSClusterPath {

    /**
     * One string element per tree level, starting at the top.
     */
    private List _pathElements = new ArrayList();

    public static final char PATH_SEPARATOR = '+';

    public QSClusterPath() {
        // Intentionally empty.
    }

    /**
     * Constructs a new ClusterPath initialised with the supplied String of
     * elements separated by '+'.
     *
     * @param dottedNotation
     *            A String containing an ordered list of elements that define
     *            the path to a cluster.
     */
    public QSClusterPath(String dottedNotation) {
        setPath(dottedNotation);
    }

    /**
     * Appends the elements of the given '+' separated String to this path.
     *
     * @param dottedNotation
     *            A String containing an ordered list of elements that define
     *            the path to a cluster.
     */
    public void setPath(String dottedNotation) {
        // StringTokenizer skips empty tokens, so "0++1" and "+0+1" give the same two elements as
        // "0+1". The elements are appended, never replacing the existing ones.
        StringTokenizer st = new StringTokenizer(dottedNotation, "" + PATH_SEPARATOR);
        while (st.hasMoreTokens()) {
            addPathElement(st.nextToken());
        }
    }

    /**
     * Returns a string that describes the path to this clusterPath object.
     *
     * @return A String containing an ordered list of elements that reflects the
     *         path to a cluster.
     */
    public String getPath() {
        // No separator is written after the last element; an empty path gives an empty string.
        StringBuffer dottedNotation = new StringBuffer();
        Iterator it = _pathElements.iterator();
        while (it.hasNext()) {
            dottedNotation.append((String) it.next());
            if (it.hasNext()) {
                dottedNotation.append(PATH_SEPARATOR);
            }
        }
        return dottedNotation.toString();
    }

    /**
     * Adds an element to the end of this clusterPath.
     *
     * @param elementValue
     *            A single String value reflecting the location of a single
     *            cluster in tree axis.
     */
    public void addPathElement(String elementValue) {
        _pathElements.add(elementValue);
    }

    public int depth() {
        return _pathElements.size();
    }

    public String toString() {
        return getPath();
    }

    /**
     * Two paths are equal when their joined strings match, so element boundaries only matter
     * through the '+' separator.
     */
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof QSClusterPath) {
            result = ((QSClusterPath) o).getPath().equals(getPath());
        }
        return result;
    }

    public int hashCode() {
        return getPath().hashCode();
    }
}
