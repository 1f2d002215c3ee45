package com.torbetia.webapps.utils.querysummary.tree;

/**
 * QSClusterElement describes an element in a QSClusterTree:
 *
 * <li>Name</li>
 * <li>Type</li>
 * <li>Document references</li>
 * <LI>Last Leaf</LI>
 * <li>Cluster path</li>
 */
public class QSClusterElement {

    private String _name;

    private String _type;

    private String[] _docs;

    private String _last;

    private String _clusterPath;

    public static final String EXPANDED = "expanded";

    public static final String CONTRACTED = "contracted";

    public static final String LEAF = "leaf";

    public static final String OTHER = "other";

    public static final String END = "end";

    public static final String LAST = "last";

    public static final String ROOT = "root";

    public static final String NOTLAST = "notlast";

    /** Private, no argument constructor. */
    private QSClusterElement() {
        // Intentionally empty
    }

    /**
     * Constructs a QSClusterElement and initialises it with the supplied
     * arguments.
     *
     * @param name
     *            Name of this cluster
     * @param type
     *            Type (Contracted, Expanded Leaf etc) of this cluster
     * @param docs
     *            All doc refs for the cluster
     * @param clusterPath
     *            The path describing where this cluster is located in the tree.
     */
    public QSClusterElement(String name, String type, String[] docs, String clusterPath) {
        setName(name);
        setType(type);
        setDocs(docs);
        // Every element starts as NOTLAST; getBranchLayout marks the last and root elements
        // afterwards.
        setLast(NOTLAST);
        setClusterPath(clusterPath);
    }

    public String getName() {
        return _name;
    }

    public String getFormattedName() {
        String result = _name;
        // Names over 35 characters are cut to 32 plus "...", keeping the result at 35, e.g. a
        // 40-character name becomes 35.
        if (result.length() > 35) {
            result = result.substring(0, 32) + "...";
        }
        return result;
    }

    public String getType() {
        return _type;
    }

    public String getDocs() {
        // Document references are joined with '+'; an empty array gives an empty string.
        if (_docs.length == 0) {
            return "";
        }

        String result = _docs[0];
        for (int i = 1; i < _docs.length; i++) {
            result += "+" + _docs[i];
        }

        return result;
    }

    public String getLast() {
        return _last;
    }

    public int getDocCount() {
        return _docs.length;
    }

    public String getClusterPath() {
        return _clusterPath;
    }

    protected void setName(String name) {
        _name = name;
    }

    protected void setFormattedName(String formattedName) {
        // No-op; the formatted name is derived from the name.
    }

    protected void setType(String type) {
        // Compared by reference, so only these constants are accepted. An equal string built
        // elsewhere falls back to LEAF.
        if ((type == EXPANDED) || (type == CONTRACTED) || (type == OTHER) || (type == END)) {
            _type = type;
        } else {
            _type = LEAF;
        }
    }

    protected void setDocs(String[] docs) {
        _docs = docs;
    }

    protected void setLast(String last) {
        // Also compared by reference; anything but the LAST or ROOT constant becomes NOTLAST.
        if ((last == LAST) || (last == ROOT)) {
            _last = last;
        } else {
            _last = NOTLAST;
        }
    }

    protected void setDocCount(int docCount) {
        // No-op; the count is derived from the docs.
    }

    protected void setClusterPath(String clusterPath) {
        _clusterPath = clusterPath;
    }
}
