/*
 * Checks how a word cloud is built from query-summary elements: how many elements it keeps, the
 * size it gives each term, its alphabetical sort and its interleaved order. Each test starts a
 * local ACI server on any free port with the default documents. It then sends one fixed three-term
 * query through the concept service and stops the server afterward. The same query sent without
 * the summary flag gives the empty case.
 */
package com.torbetia.webapps.utils.querysummary.cloud;

import static org.junit.Assert.assertEquals;

import aciserver.AciServer;
import com.torbetia.TestPortal;
import com.torbetia.aci.ActionParameter;
import com.torbetia.aci.services.ConceptRetrievalFunctionality;
import com.torbetia.webapps.utils.querysummary.QSE;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class QSIdeasCloudTest {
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

    /**
     * Builds the parameters fresh on each call, so the two replies compared below differ only in
     * the QuerySummary flag.
     */
    private QSE[] elements(boolean querySummary) throws Exception {
        ArrayList params = new ArrayList();
        params.add(new ActionParameter("Text", "energy transport health"));
        params.add(new ActionParameter("MaxResults", 30));
        params.add(new ActionParameter("QuerySummary", querySummary));
        return QSE.generateElementArray(concept.doQuery(params));
    }

    private static String droplets(QSIdeasCloud cloud) {
        StringBuilder sb = new StringBuilder();
        for (Object o : cloud.getDroplets()) {
            QSIdeasDroplet d = (QSIdeasDroplet) o;
            // Writes each droplet as words:size, separated by spaces, so one string checks both
            // order and sizes.
            sb.append(sb.length() > 0 ? " " : "").append(d.getWords()).append(':').append(d.getSize());
        }
        return sb.toString();
    }

    @Test
    public void cloudSizesTheLeadingTermsByDocumentsAndOccurrences() throws Exception {
        QSE[] elements = elements(true);
        assertEquals(20, elements.length);
        // Keeps 8 of the 20 elements; the later check with 50 expects all 20, so the number is an
        // upper limit rather than a fixed count.
        QSIdeasCloud cloud = new QSIdeasCloud(elements, 8);
        cloud.sort();
        // sqrt(pdocs * poccs) from 3 (archive 3*3) to 8.4 (energy 7*10), scaled to five sizes
        assertEquals("archive:verysmall energy:verylarge finance:verysmall health:large public:verysmall"
            + " solar:small transport:verylarge wind:small", droplets(cloud));
        cloud.interleave(3);
        // Sizes are stripped here because only the order after interleaving is checked.
        assertEquals("archive health transport energy public wind finance solar", droplets(cloud).replaceAll(":\\w+", ""));

        assertEquals(20, new QSIdeasCloud(elements, 50).getDroplets().size());
        assertEquals(0, new QSIdeasCloud(elements(false), 8).getDroplets().size());
    }
}
