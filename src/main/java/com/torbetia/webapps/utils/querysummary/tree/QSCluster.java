package com.torbetia.webapps.utils.querysummary.tree;

import com.torbetia.aci.businessobjects.ResultList;
import com.torbetia.utilities.StringUtils;
import com.torbetia.webapps.utils.querysummary.QSE;
import com.torbetia.webapps.utils.querysummary.QSESkeleton;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Container object for Query Summary clustering data.
 */
public class QSCluster {

    /**
     * The name of a cluster is typically a list of words obtained from
     * clustering a set of documents into a common topic.
     */
    private String _name = null;

    /** The location where this cluster is situated in the cluster tree. */
    private QSClusterPath _path = null;

    /**
     * The expansion status of this cluster. A cluster is considered expanded if
     * its children nodes are visible. Otherwise, the cluster is considered
     * contracted.
     */
    private boolean _expanded = false;

    /** Marks this cluster as a root cluster in the branch layout. */
    private boolean _isRoot = false;

    /** Contains references to all documents contained within this cluster. */
    private ArrayList _docReferences = null;

    /**
     * Contains references to child clusters. Empty when no child clusters
     * exist below this cluster.
     */
    private ArrayList _children = null;

    /**
     * If true, this cluster is not split any further; without children it is
     * not expandable.
     */
    private boolean _subClustered = false;

    /**
     * If true, this cluster is a catchall for documents not in any other
     * categories. This attribute has no bearing on the actual positioning of
     * the tree.
     */
    private boolean _other = false;

    /** Minimum cluster size used when building child clusters. */
    private static int _minClusterSize = 2;

    /** Strings used by toString */
    private static final String NL = "\n";

    private static final String TAB = "\t";

    private static final String EXPANDED = "Expanded";

    private static final String CONTRACTED = "Contracted";

    /** Used to indent sections of the tree when converting to a String. */
    private int INDENT;

    /**
     * Constructs and initialises an instance of a QSCluster object.
     */
    public QSCluster() {
        // All collections are created here, so the getters can clone them without null checks.
        _path = new QSClusterPath();
        _docReferences = new ArrayList();
        _children = new ArrayList();
        INDENT = 0;
    }

    /**
     * Fills this cluster with child clusters constructed from a ResultList,
     * plus an "Other" cluster for the remaining documents.
     */
    public void populateFromResultList(ResultList list) {
        // A null list leaves this cluster unchanged.
        if (list != null) {
            QSE[] elements = QSE.generateElementArray(list);
            String[] docRefs = QSE.getAllIDs(elements);

            String currentDocRefs[] = QSE.toStringArray(getDocReferences());

            // Keeps the larger set of document IDs. If this cluster already holds more references
            // than the list returns, they are kept and used to build "Other". Otherwise they are
            // replaced by the list's IDs.
            if (docRefs.length < currentDocRefs.length) {
                docRefs = currentDocRefs;
            } else {
                setDocReferences(QSE.toArrayList(docRefs));
            }

            // The minimum cluster size is passed to both filtering steps, so changing it affects
            // which child clusters survive.
            QSESkeleton qses = QSESkeleton.removeElementsByIDCount(
                    QSE.generateDynamicClusters(QSE.removeNegativeClusters(elements, 0.90, getMinClusterSize())),
                    getMinClusterSize());

            QSCluster child = null;
            for (int i = 0; i < qses.size(); i++) {
                child = new QSCluster();
                child.setName(qses.getValue(i));
                // A child's path is the parent path plus its index, e.g. parent "0" and child 2
                // give "0+2".
                child.setClusterPath(getClusterPath() + QSClusterPath.PATH_SEPARATOR + i);
                child.setDocReferences(QSE.toArrayList(qses.getIDs(i)));
                addChild(child);
            }

            // Whatever no child cluster claimed is left over for the "Other" cluster.
            for (int i = 0; i < qses.size(); i++) {
                docRefs = QSE.removeIDs(docRefs, qses.getIDs(i));
            }
            // "Other" is only added when there is at least one real child and some documents are
            // left. It takes the next index after the last child. It is marked subclustered so it
            // is never split further.
            if ((docRefs.length > 0) && (qses.size() != 0)) {
                child = new QSCluster();
                child.setName("Other");
                child.setOther(true);
                child.setClusterPath(getClusterPath() + QSClusterPath.PATH_SEPARATOR
                        + qses.size());
                child.setDocReferences(QSE.toArrayList(docRefs));
                child.setSubClustered(true);
                addChild(child);
            }
        }
    }

    /**
     * Returns a shallow copy of the children ArrayList.
     * 
     * @return ArrayList containing children of this QSCluster.
     */
    public ArrayList getChildren() {
        // Adding or removing entries in the returned list leaves this cluster untouched, but the
        // child objects themselves are shared.
        return (ArrayList) _children.clone();
    }

    /**
     * Adds a single <code>QSCluster</code> to this children ArrayList. If this
     * child already exists in the reference list, this method returns without
     * changing any references.
     */
    public void addChild(QSCluster child) {
        // QSCluster does not override equals, so this check is by identity; an identical-looking
        // but separate cluster is still added.
        if (!_children.contains(child)) {
            _children.add(child);
        }
    }

    /**
     * Sets the children ArrayList to be equal to the given ArrayList of
     * <code>QSCluster</code> children. If the parameter passed is null, this
     * method returns without changing anything.
     */
    public void setChildren(ArrayList children) {
        if (children != null) {
            // The given list is stored as is, so later changes the caller makes to it show up in
            // this cluster.
            _children = children;
        }
    }

    /** Sets the name of this cluster. */
    public void setName(String name) {
        _name = name;
    }

    /** Returns the name of this cluster. */
    public String getName() {
        return _name;
    }

    /** Returns the subclustered status of this cluster. */
    public boolean isSubClustered() {
        return _subClustered;
    }

    /** Sets whether this QSCluster has been cluster into subsets. */
    public void setSubClustered(boolean subClustered) {
        _subClustered = subClustered;
    }

    /**
     * Returns the expansion status of this cluster. A cluster can either be
     * expanded, meaning its child clusters are visible, or contracted; meaning
     * all of its children are invisible.
     */
    public boolean isExpanded() {
        return _expanded;
    }

    /** Sets this cluster's expansion status to the given boolean. */
    public void setExpanded(boolean expanded) {
        _expanded = expanded;
    }

    /**
     * Returns true if this cluster is flagged as a root cluster, false otherwise.
     */
    public boolean isRootCluster() {
        return _isRoot;
    }

    /**
     * Identifies whether this cluster is a root or part of a linked path
     * structure.
     */
    public void setIsRootCluster(boolean isRoot) {
        _isRoot = isRoot;
    }

    public void setExpandable() {
        // No-op; expandability is derived in isExpandable().
    }

    /**
     * Returns true if this cluster contains children or has not been marked
     * as subclustered.
     */
    public boolean isExpandable() {
        // A new cluster counts as expandable even without children. Only one marked subclustered
        // and childless is not expandable.
        return ((_children.size() > 0) || (!isSubClustered()));
    }

    /**
     * Returns a copy of this cluster's document references.
     */
    public ArrayList getDocReferences() {
        return (ArrayList) _docReferences.clone();
    }

    /**
     * Adds a single document reference to this cluster if it is not already
     * present.
     */
    public void addDocReference(String docRef) {
        if (!_docReferences.contains(docRef)) {
            _docReferences.add(docRef);
        }
    }

    /**
     * Sets the references to all documents contained within this cluster. If
     * the parameter passed is null, this method returns without changing
     * anything.
     */
    public void setDocReferences(ArrayList docRefs) {
        if (docRefs != null) {
            // The given list is stored without copying, as in setChildren.
            _docReferences = docRefs;
        }
    }

    /** No-op. */
    public void setDocRefsSV(String sv) {
    }

    /**
     * Returns references to all documents contained within this cluster
     * separated by '+'.
     */
    public String getDocRefsSV() {
        return StringUtils.combine(getDocReferences(), "+");
    }

    /** No-op; the count is derived from the document references. */
    public void setNumResultDocs(int numResultDocs) {
    }

    /** Returns the number of documents held by this cluster. */
    public int getNumResultDocs() {
        return _docReferences.size();
    }

    /**
     * Returns the path location of this cluster within the tree from its top
     * (0th) level.
     */
    public String getClusterPath() {
        return _path.getPath();
    }

    /**
     * Sets the path location of this cluster within the tree from its top (0th)
     * level.
     */
    public void setClusterPath(String clusterPath) {
        // setPath appends to the existing elements, so calling this twice extends the path instead
        // of replacing it.
        _path.setPath(clusterPath);
    }

    /**
     * Returns true if this is a special 'all other' cluster. Returns false
     * otherwise.
     */
    public boolean isOther() {
        return _other;
    }

    /**
     * Sets whether this is a special 'all other' cluster.
     */
    public void setOther(boolean other) {
        _other = other;
    }

    /** No-op. */
    public void setBranchLayout() {
    }

    /**
     * Returns the layout elements of this cluster followed by those of its
     * visible descendants.
     */
    public QSClusterElement[] getBranchLayout() {
        // Returns this cluster's element first. If the cluster is expanded, the layouts of all its
        // children follow, then a closing END element.
        ArrayList myLayout = new ArrayList();

        String name;
        String type;
        String clusterPath;
        ArrayList docRefs = null;
        QSClusterElement[] elements;

        name = "";

        docRefs = getDocReferences();
        String[] docArray;

        docArray = QSE.toStringArray(docRefs);

        clusterPath = getClusterPath();
        // "Other" is checked before expandability, so an "Other" cluster never shows children,
        // whatever its flags.
        if (isOther()) {
            type = QSClusterElement.OTHER;
        } else if (isExpandable()) {
            if (isExpanded()) {
                type = QSClusterElement.EXPANDED;
                ArrayList tempChildren = getChildren();
                if ((tempChildren != null) && (tempChildren.size() > 0)) {
                    QSClusterElement[] tempChildLayout;
                    QSCluster child;
                    for (Iterator it = tempChildren.iterator(); it.hasNext();) {
                        child = (QSCluster) it.next();
                        tempChildLayout = child.getBranchLayout();
                        // Only the first element of the last child's layout is flagged LAST, which
                        // marks the end of this branch's children.
                        if (!it.hasNext()) {
                            tempChildLayout[0].setLast(QSClusterElement.LAST);
                        }
                        for (int i = 0; i < tempChildLayout.length; i++) {
                            myLayout.add(tempChildLayout[i]);
                        }
                    }
                }
                name = getName();
                // The END element repeats this cluster's name, documents and path, so the consumer
                // can match it to its opening element.
                myLayout.add(new QSClusterElement(name, QSClusterElement.END, docArray,
                        clusterPath));
            } else {
                type = QSClusterElement.CONTRACTED;
            }
        } else {
            type = QSClusterElement.LEAF;
        }
        name = getName();
        QSClusterElement local = new QSClusterElement(name, type, docArray, clusterPath);
        if (isRootCluster()) {
            local.setLast(QSClusterElement.ROOT);
        }

        // Inserted at the front after the descendants, so a node always comes before its own
        // subtree.
        myLayout.add(0, local);
        elements = new QSClusterElement[myLayout.size()];
        myLayout.toArray(elements);

        return elements;
    }

    /**
     * A depth-first search comparing joined path strings. Returns null when no cluster in this
     * subtree has the path.
     */
    public QSCluster findSubCluster(QSClusterPath clusterPath) {
        QSCluster cluster = null;

        if (new QSClusterPath(getClusterPath()).equals(clusterPath)) {
            cluster = this;
        } else {
            Iterator it = getChildren().iterator();
            QSCluster subCluster = null;
            while (it.hasNext() && cluster == null) {
                subCluster = (QSCluster) it.next();
                cluster = subCluster.findSubCluster(clusterPath);
            }
        }

        return cluster;
    }

    /**
     * Returns a complete path to this cluster containing all parent names,
     * separated with a '+'.
     */
    public String getNamePath(QSClusterPath clusterPath) {
        return getNamePath(clusterPath, "+");
    }

    /**
     * Returns a complete path to this cluster containing all parent names,
     * separated by the given String. If the String is null, then it is
     * ignored.
     */
    public String getNamePath(QSClusterPath clusterPath, String separator) {
        // A null separator joins the names with nothing between them.
        if (separator == null) {
            separator = "";
        }
        String[] namePathArray = getNamePathAsArray(clusterPath);
        if (namePathArray != null) {
            StringBuffer namePath = new StringBuffer();
            for (int i = 0; i < namePathArray.length; i++) {
                if (i != 0) {
                    namePath.append(separator);
                }
                namePath.append(namePathArray[i]);
            }
            return namePath.toString();
        } else {
            // Null means the path does not exist below this cluster.
            return null;
        }
    }

    /**
     * Returns a complete path to this cluster containing all parent names as an
     * array. Nodes are placed from left to right, starting from the root
     * cluster.
     */
    public String[] getNamePathAsArray(QSClusterPath clusterPath) {
        return getNamePathAsArray(clusterPath, 1);
    }

    /**
     * Returns a complete path to this cluster containing all parent names as an
     * array. Nodes are placed from left to right, starting from the root
     * cluster Used internally by
     * <code>public String[] getNamePathAsArray(QSClusterPath clusterPath)</code>.
     */
    private String[] getNamePathAsArray(QSClusterPath clusterPath, int pathSize) {
        // pathSize counts levels from the starting cluster. The array is sized at the match and
        // filled while unwinding, e.g. a target two levels down gives {root, child, target}.
        if (_path.equals(clusterPath)) {
            String[] path = new String[pathSize];
            path[pathSize - 1] = getName();
            return path;
        } else {
            Iterator it = getChildren().iterator();
            QSCluster cluster;
            while (it.hasNext()) {
                cluster = (QSCluster) it.next();
                String[] subPath = cluster.getNamePathAsArray(clusterPath, pathSize + 1);
                if (subPath != null) {
                    subPath[pathSize - 1] = getName();
                    return subPath;
                }
            }
        }
        return null;
    }

    /**
     * Sets the required minimum cluster size. This reflects the minimum number
     * of results a cluster must contain to be considered valid.
     */
    public static void setMinClusterSize(int minClusterSize) {
        // Static, so the value applies to every later populateFromResultList call on any cluster.
        _minClusterSize = minClusterSize;
    }

    /**
     * Gets the required minimum cluster size. This reflects the minimum number
     * of results a cluster must contain to be considered valid.
     */
    public static int getMinClusterSize() {
        return _minClusterSize;
    }

    /**
     * Provides a String representing the contents of this cluster. Note that
     * this method is primarily for debugging purposes and does not reflect a
     * complete representation of the contents of this cluster.
     */
    public String toString() {
        StringBuffer ret = new StringBuffer();
        ret.append(indent()).append(getName()).append("(").append(getNumResultDocs()).append(")")
                .append(NL);

        // Children are listed only for expanded clusters.
        if (isExpanded()) {
            ret.append(indent()).append(EXPANDED).append(NL);
            INDENT++;

            QSCluster child;
            Iterator it = getChildren().iterator();
            while (it.hasNext()) {
                child = (QSCluster) it.next();
                child.INDENT = INDENT;
                ret.append(child.toString());
            }
            INDENT--;
        } else {
            ret.append(indent()).append(CONTRACTED).append(NL);
        }

        ret.append(NL);

        return ret.toString();
    }

    /** Helper method to construct indentation for the toString method. */
    private String indent() {
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < INDENT; i++) {
            buff.append(TAB);
        }
        return buff.toString();
    }
}
