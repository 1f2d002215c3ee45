/*
 * Checks the query-expansion trees built from a query's summary terms against a local AciServer.
 * Four builds are covered: the plain tree of terms with its branch display limit, and the counting
 * tree that splits the root's documents among terms. Also covered are that tree's incrementing
 * score threshold with SecurityInfo handling, and the QS variant with its own document and
 * sub-node limits. Each tree is built by buildInitialTree and then grown one node at a time by
 * populateSubNodes on that node's path. Empty or blank query text gives a root that is not a
 * QueryExpansionNode.
 */
package com.torbetia.webapps.utils.queryexpansion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import aciserver.AciServer;
import com.torbetia.TestPortal;
import com.torbetia.aci.AciConnectionDetails;
import com.torbetia.aci.ActionParameter;
import com.torbetia.aci.exceptions.SecurityInfoExpiredException;
import com.torbetia.aci.services.ConceptRetrievalFunctionality;
import com.torbetia.aci.services.IDOLService;
import com.torbetia.tree.Tree;
import com.torbetia.tree.TreeNode;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class QueryExpansionUtilsTest {
    private AciServer server;
    private ConceptRetrievalFunctionality concept;

    @Before
    public void start() throws Exception {
        server = AciServer.start(0, null);
        // The concept service comes from TestPortal and points at this test's server.
        concept = TestPortal.concept(server);
    }

    @After
    public void stop() {
        server.stop();
    }

    private static ArrayList query(String text) {
        ArrayList params = new ArrayList();
        params.add(new ActionParameter("Text", text));
        // Every tree in these tests is built from this query shape: the text plus MaxResults 30
        // and QuerySummary on.
        params.add(new ActionParameter("MaxResults", 30));
        params.add(new ActionParameter("QuerySummary", true));
        return params;
    }

    /** "name docs" of each node, with the documents only for nodes that count them. */
    private static String describe(List nodes) {
        StringBuilder sb = new StringBuilder();
        for (Object o : nodes) {
            QueryExpansionNode n = (QueryExpansionNode) o;
            sb.append(sb.length() > 0 ? ", " : "").append(n.getName());
            // Only counting nodes print a document count, so plain nodes show just a name.
            if (n instanceof QueryExpansionWithCountNode) {
                sb.append(' ').append(n.getNumResultDocs());
            }
        }
        return sb.toString();
    }

    @Test
    public void expansionTreeOffersSummaryTermsPagesBranchesAndExpandsATerm() throws Exception {
        QueryExpansionUtils utils = new QueryExpansionUtils(concept);
        QueryExpansionTree tree = (QueryExpansionTree) utils.buildInitialTree(query("energy transport health"));
        List terms = tree.getRoot().getChildren();
        // The root offers twenty terms, with the query's own three first.
        assertEquals(20, terms.size());
        assertTrue(describe(terms).startsWith("energy, transport, health, solar, wind"));
        // Ten branches show at first; showMoreBranches raises that to all twenty, and
        // showLessBranches lowers it again.
        assertEquals(10, tree.getNumberOfBranchesToShow());
        tree.showMoreBranches();
        assertEquals(20, tree.getNumberOfBranchesToShow());
        assertFalse(tree.hasMoreBranchesToShow());
        tree.showLessBranches();
        assertTrue(tree.hasMoreBranchesToShow());

        TreeNode energy = (TreeNode) terms.get(0);
        // A child's path is the query text, a plus sign and the term.
        assertEquals("energy transport health+energy", energy.getTreePath().toString());
        utils.populateSubNodes(tree, energy.getTreePath());
        QueryExpansionNode expanded = (QueryExpansionNode) tree.findNode(energy.getTreePath());
        // Populating fills the node's count, here the seven documents matching energy.
        assertEquals(7, expanded.getNumResultDocs());
        // terms the root already offers are not offered again
        assertTrue(describe(expanded.getChildren()).startsWith("output, power, record, turbines, policy"));
        tree.expandNode(energy.getTreePath());
        assertTrue(tree.findNode(energy.getTreePath()).isExpanded());
        // the root's children are plain nodes made from its terms
        assertEquals(7, ((QueryExpansionNode) tree.getRoot()).aggregateSubClusterDocs().size());
        tree.contractNode(energy.getTreePath());
        assertFalse(tree.findNode(energy.getTreePath()).isExpanded());

        // A path to a term the root does not have changes nothing.
        utils.populateSubNodes(tree, new QueryExpansionPath("energy transport health+nothing"));
        assertEquals(20, tree.getRoot().getChildren().size());
        // With empty text the root is a plain node, not a QueryExpansionNode.
        assertFalse(utils.buildInitialTree(query("")).getRoot() instanceof QueryExpansionNode);
    }

    @Test
    public void treeWithCountsSplitsTheRootDocumentsAmongExpansionTerms() throws Exception {
        QueryExpansionWithCountUtils utils = new QueryExpansionWithCountUtils(concept, 3, 50);
        Tree tree = utils.buildInitialTree(query("energy transport health"));
        QueryExpansionNode root = (QueryExpansionNode) tree.getRoot();
        // the root holds the first query's documents, and every one is under some term
        assertEquals(20, root.getNumResultDocs());
        String children = describe(root.getChildren());
        // Terms come in descending count order.
        assertTrue(children, children.startsWith("energy 7, transport 7, health 6, solar 4, wind 4, public 3"));
        // Since every root document falls under some term, no node for missing documents is added.
        assertFalse(children, children.contains(QueryExpansionWithCountUtils.MISSING_DOCS_NODE_NAME));

        TreeNode energy = (TreeNode) root.getChildren().get(0);
        utils.populateSubNodes(tree, energy.getTreePath());
        List sub = tree.findNode(energy.getTreePath()).getChildren();
        // Below the root, documents not under a shown sub-term are gathered in a last node, Other
        // topics.
        assertEquals("output 2, power 2, record 2, turbines 2, Other topics 1", describe(sub));
        // The Other topics node cannot be expanded.
        assertFalse(((TreeNode) sub.get(4)).isExpandable());

        // Text of only a space is treated like empty text.
        assertFalse(utils.buildInitialTree(query(" ")).getRoot() instanceof QueryExpansionNode);
    }

    @Test
    public void treeWithCountsIncrementsTheDefaultMinScoreAndPassesAnExpiredSecurityInfoUp() throws Exception {
        // Creates the user and the role; the user joins the role only later, which changes the
        // SecurityInfo.
        for (String a : new String[] {"UserAdd&UserName=alice", "RoleAdd&RoleName=staff"})
            new URL("http://127.0.0.1:" + server.getPort() + "/action=" + a).openStream().close();
        AciConnectionDetails details = TestPortal.details(server);
        ArrayList params = query("energy transport health");
        // The query carries the user's current SecurityInfo.
        params.add(new ActionParameter("SecurityInfo", new IDOLService(details, details, details).useUserFunctionality().getUser("alice").getSecurityInfo()));
        QueryExpansionWithCountUtils utils = new QueryExpansionWithCountUtils(concept, 3, 50);
        utils.setIsIncrementingThreshold(true); // no MinScore given: 20 and 20 a level
        Tree tree = utils.buildInitialTree(params);
        assertTrue(describe(tree.getRoot().getChildren()).startsWith("energy 7, transport 7, health 6, solar 4"));

        // Adding the user to the role puts the SecurityInfo in params out of date.
        new URL("http://127.0.0.1:" + server.getPort() + "/action=RoleAddUserToRole&RoleName=staff&UserName=alice").openStream().close();
        try {
            // Populating with the outdated SecurityInfo must throw SecurityInfoExpiredException
            // rather than leave the node empty.
            utils.populateSubNodes(tree, ((TreeNode) tree.getRoot().getChildren().get(0)).getTreePath());
            fail("children dropped without a word");
        } catch (SecurityInfoExpiredException expected) {
        }
    }

    @Test
    public void qsTreeReadsTheGivenNumberOfDocumentsAndCapsSubNodesBelowTheRoot() throws Exception {
        QueryExpansionQSWithCountUtils utils = new QueryExpansionQSWithCountUtils(concept, 50, 1);
        utils.setPDocsMultiplier(2);
        utils.setSubClusterNumDocsThreshold(60);
        // With the text * the root holds 24 documents under four terms.
        Tree tree = utils.buildInitialTree(query("*"));
        QueryExpansionQSWithCountNode root = (QueryExpansionQSWithCountNode) tree.getRoot();
        assertEquals(24, root.getNumResultDocs());
        assertEquals("energy 7, transport 7, health 6, finance 4", describe(root.getChildren()));

        // health's terms older (13,14) and hours (16,17) both qualify; one sub-node is allowed
        TreeNode health = (TreeNode) root.getChildren().get(2);
        utils.populateSubNodes(tree, health.getTreePath());
        List sub = tree.findNode(health.getTreePath()).getChildren();
        // The one allowed sub-node is older, and the remaining four of health's six documents go
        // to Other topics.
        assertEquals("older 2, Other topics 4", describe(sub));
        // QS nodes keep the ids of their documents.
        assertEquals("[13, 14]", ((QueryExpansionQSWithCountNode) sub.get(0)).getIds().toString());

        // Empty text again gives a root that is not a QueryExpansionNode.
        assertFalse(utils.buildInitialTree(query("")).getRoot() instanceof QueryExpansionNode);
    }
}
