package com.torbetia.webapps.utils.querysummary.tree;

public class QSClusterTree {

	private QSCluster _root;

	/**
	 * The default root is an empty cluster whose path has no elements.
	 */
	public QSClusterTree() {
		_root = new QSCluster();
	}

	/**
	 * Initialises a new tree with a given QSCluster as its root.
	 */
	public QSClusterTree(QSCluster rootClusters) {
		_root = rootClusters;
	}

	public void setRootCluster(QSCluster rootClusters) {
		_root = rootClusters;
	}

	public QSCluster getRootCluster() {
		return _root;
	}

	public QSCluster findCluster(QSClusterPath clusterPath) {
		// Null when no cluster in the tree has the given path.
		return getRootCluster().findSubCluster(clusterPath);
	}

	/**
	 * Returns the name path of a cluster.
	 */
	public String getNamePath(QSClusterPath clusterPath) {
		// Names are joined with '+'.
		return getRootCluster().getNamePath(clusterPath);
	}

	/**
	 * Returns the name path of a cluster with each part separated by the
	 * parameter String.
	 */
	public String getNamePath(QSClusterPath clusterPath, String separator) {
		return getRootCluster().getNamePath(clusterPath, separator);
	}

	/**
	 * Returns a representation of this tree of clusters.
	 */
	public String toString() {
		return getRootCluster().toString();
	}
}
