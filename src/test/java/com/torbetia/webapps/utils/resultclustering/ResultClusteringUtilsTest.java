/*
 * Checks the result-clustering helper against a local ACI server. The areas covered are the
 * cluster tree built from a query over three databases, sub-clustering, and expanding and
 * contracting a cluster found by its path. The tests also cover one-document groups, an unknown
 * path and an empty query. A new server and helper are made for each test, and the server is
 * stopped afterward. The helper gets the concept service and the numbers 3 and 50; 3 matches the
 * document count above which the first test expects clusters to be sub-clustered.
 */
package com.torbetia.webapps.utils.resultclustering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import aciserver.AciServer;
import com.torbetia.TestPortal;
import com.torbetia.aci.ActionParameter;
import com.torbetia.aci.businessobjects.ResultDocument;
import com.torbetia.tree.Tree;
import com.torbetia.tree.TreeNode;
import com.torbetia.tree.TreePath;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ResultClusteringUtilsTest {
    private AciServer server;
    private ResultClusteringUtils utils;

    @Before
    public void start() throws Exception {
        server = AciServer.start(0, null);
        utils = new ResultClusteringUtils(TestPortal.concept(server), 3, 50);
    }

    @After
    public void stop() {
        server.stop();
    }

    private static ArrayList query(String text) {
        ArrayList params = new ArrayList();
        params.add(new ActionParameter("Text", text));
        // Both tests search the same three databases; only the text differs.
        params.add(new ActionParameter("DatabaseMatch", "News,Research,Archive"));
        return params;
    }

    private static String describe(List clusters) {
        StringBuilder sb = new StringBuilder();
        for (Object o : clusters) {
            ResultCluster c = (ResultCluster) o;
            // Name and document count per cluster, comma-separated, in child order.
            sb.append(sb.length() > 0 ? ", " : "").append(c.getName()).append(' ').append(c.getNumResultDocs());
        }
        return sb.toString();
    }

    @Test
    public void buildsClusterTreeAndExpandsAndContractsACluster() throws Exception {
        Tree tree = utils.buildInitialTree(query("energy transport health"));
        ResultCluster root = (ResultCluster) tree.getRoot();
        // The four clusters of 6, 6, 6 and 2 documents add up to the root's 20.
        assertEquals(20, root.getNumResultDocs());
        // the last group (Finance) is a cluster of its own, not left to "Unclustered"
        assertEquals("Energy 6, Transport 6, Health 6, Finance 2", describe(root.getChildren()));
        // clusters over 3 documents were sub-clustered by the same call, each document counted once
        ResultCluster energy = (ResultCluster) root.getChildren().get(0);
        assertTrue(energy.isSubClustered());
        // Energy's six documents are expected to form a single sub-cluster with the same name and
        // size.
        assertEquals("Energy 6", describe(energy.getChildren()));
        // The two-document Finance cluster is expected to offer no expansion.
        assertFalse(((ResultCluster) root.getChildren().get(3)).isExpandable());

        // A path joins the root's query text and a cluster name with '+', the same form
        // getClusterPath gives for Unclustered below.
        TreePath path = new ResultClusterPath("energy transport health+Energy");
        // The tree is changed in place and the same object is returned.
        assertSame(tree, utils.populateSubNodes(tree, path));
        assertTrue(tree.findNode(path).isExpanded());
        // Expanding reaches one level deeper: Energy's sub-cluster is now sub-clustered too.
        assertTrue(((ResultCluster) energy.getChildren().get(0)).isSubClustered());
        tree.contractNode(path);
        assertFalse(tree.findNode(path).isExpanded());
    }

    @Test
    public void oneDocumentGroupsGoToUnclusteredAndMistakesLeaveTheTreeAlone() throws Exception {
        Tree tree = utils.buildInitialTree(query("energy health"));
        List clusters = tree.getRoot().getChildren();
        assertEquals("Energy 6, Health 6, Unclustered 1", describe(clusters));
        ResultCluster unclustered = (ResultCluster) clusters.get(2);
        assertEquals("Green bonds attract investors", ((ResultDocument) unclustered.getDocuments().get(0)).getTitle());
        assertEquals("energy health+Unclustered", unclustered.getClusterPath());

        // A path that names no cluster is expected to leave the children unchanged rather than
        // throw.
        utils.populateSubNodes(tree, new ResultClusterPath("energy health+Nothing"));
        assertEquals("Energy 6, Health 6, Unclustered 1", describe(tree.getRoot().getChildren()));

        // An empty query text is expected to give a plain root node with no children.
        TreeNode empty = utils.buildInitialTree(query("")).getRoot();
        assertFalse(empty instanceof ResultCluster);
        assertTrue(empty.getChildren().isEmpty());
    }
}
