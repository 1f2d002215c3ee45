/*
 * Builds a query-summary cluster tree by hand and checks the flat layout of its expanded branches.
 * The root is filled from one query result, marked expanded and wrapped in a tree. A child found
 * by its path is then filled from a second query, limited by MatchID to that child's documents,
 * and expanded too. Each layout row holds name, type, last flag, cluster path and document count,
 * and an expanded cluster closes with an end row. Unknown paths are expected to give null, and a
 * null result list to leave existing children alone.
 */
package com.torbetia.webapps.utils.querysummary.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import aciserver.AciServer;
import com.torbetia.TestPortal;
import com.torbetia.aci.ActionParameter;
import com.torbetia.aci.services.ConceptRetrievalFunctionality;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class QSClusterTest {
    private AciServer server;
    private ConceptRetrievalFunctionality concept;

    @Before
    public void start() throws Exception {
        server = AciServer.start(0, null);
        concept = TestPortal.concept(server);
    }

    @After
    public void stop() {
        server.stop();
    }

    private ArrayList query(String matchIDs) {
        ArrayList params = new ArrayList();
        params.add(new ActionParameter("Text", "energy transport health"));
        params.add(new ActionParameter("MaxResults", 30));
        params.add(new ActionParameter("QuerySummary", true));
        // Without IDs a null element is still added in place of a MatchID parameter, so both
        // queries send four entries.
        params.add(matchIDs == null ? null : new ActionParameter("MatchID", matchIDs));
        return params;
    }

    private static String layout(QSCluster cluster) {
        StringBuilder sb = new StringBuilder();
        // One line per layout element, so a whole branch compares as one string.
        for (QSClusterElement e : cluster.getBranchLayout()) {
            sb.append(e.getName()).append(' ').append(e.getType()).append(' ').append(e.getLast()).append(' ')
                .append(e.getClusterPath()).append(' ').append(e.getDocCount()).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void clustersQuerySummaryTermsAndLaysOutTheExpandedBranches() throws Exception {
        QSCluster root = new QSCluster();
        root.setName("energy transport health");
        // The root path is "0"; the expected rows show each child adding "+" and its index, as in
        // 0+0+1.
        root.setClusterPath("0");
        root.setIsRootCluster(true);
        root.populateFromResultList(concept.doQuery(query(null)));
        root.setExpanded(true);
        QSClusterTree tree = new QSClusterTree(root);
        assertEquals("energy transport health expanded root 0 20\n"
            + "energy contracted notlast 0+0 7\n"
            + "transport contracted notlast 0+1 7\n"
            + "health contracted last 0+2 6\n"
            + "energy transport health end notlast 0 20\n", layout(root));

        // expanding "energy" clusters its own documents; what no term takes goes to "Other"
        QSCluster energy = tree.findCluster(new QSClusterPath("0+0"));
        // The value from getDocRefsSV carries energy's documents as the MatchID, so its
        // sub-clusters hold 4 + 2 + 1 = 7, matching energy's own count.
        energy.populateFromResultList(concept.doQuery(query(energy.getDocRefsSV())));
        energy.setExpanded(true);
        assertTrue(layout(root).startsWith("energy transport health expanded root 0 20\n"
            + "energy expanded notlast 0+0 7\n"
            + "solar contracted notlast 0+0+0 4\n"
            + "turbines contracted notlast 0+0+1 2\n"
            + "Other other last 0+0+2 1\n"
            + "energy end notlast 0+0 7\n"
            + "transport contracted notlast 0+1 7\n"));
        // The one document that no term took is referenced by 5.
        assertEquals("[5]", tree.findCluster(new QSClusterPath("0+0+2")).getDocReferences().toString());
        assertEquals("energy transport health > energy > turbines", tree.getNamePath(new QSClusterPath("0+0+1"), " > "));

        // Index 7 is past the root's three children.
        assertNull(tree.findCluster(new QSClusterPath("0+7")));
        assertNull(tree.getNamePath(new QSClusterPath("0+7")));
        energy.populateFromResultList(null);
        assertEquals(3, energy.getChildren().size());
    }
}
