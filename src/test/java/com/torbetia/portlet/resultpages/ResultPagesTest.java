/*
 * Exercises each kind of BatchedResultPages against a local AciServer that setup seeds with roles,
 * a user and two agents. The kinds are plain queries, agents, documents like chosen ones,
 * parametric refinements, and query-expansion and cluster nodes. Each page set splits its hits
 * into pages of a set size, fetches a page when it is first shown, and wraps page moves around
 * both ends. Tests read a page through the shown helper, which prints either the hit range and
 * titles or the page counts with the error. SecurityInfo expiry is caused by adding the user to a
 * second role after the query parameters were built.
 */
package com.torbetia.portlet.resultpages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aciserver.AciServer;
import com.torbetia.TestPortal;
import com.torbetia.APSL.PortalService;
import com.torbetia.aci.ActionParameter;
import com.torbetia.aci.businessobjects.Agent;
import com.torbetia.aci.businessobjects.ResultDocument;
import com.torbetia.portlet.PortletUtils;
import com.torbetia.tree.Tree;
import com.torbetia.utilities.NameValuePair;
import com.torbetia.webapps.utils.parametric.ParametricFieldInfo;
import com.torbetia.webapps.utils.queryexpansion.QueryExpansionNode;
import com.torbetia.webapps.utils.queryexpansion.QueryExpansionUtils;
import com.torbetia.webapps.utils.resultclustering.ResultCluster;
import com.torbetia.webapps.utils.resultclustering.ResultClusteringUtils;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;

/** Result pages of portlet Retrieval's pages, run by alice under the DEFAULT adapter, against the ACI server stand-in. */
public class ResultPagesTest {
    /**
     * Folder handed to TestPortal when the page is built in setup.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Started on a free port (port 0) before each test and stopped after it, so data added by send
     * does not carry over between tests.
     */
    AciServer server;
    MockHttpServletRequest request;
    PortalService portal;

    @Before
    public void start() throws Exception {
        server = AciServer.start(0, null);
        // Gives the user the staff role and two agents, one on energy and one on rail and tram;
        // the editors role is left unassigned so tests can change the user's SecurityInfo later.
        send("RoleAdd&RoleName=staff", "RoleAdd&RoleName=editors", "UserAdd&UserName=alice", "RoleAddUserToRole&RoleName=staff&UserName=alice",
            "AgentAdd&UserName=alice&AgentName=Power&Text=energy", "AgentAdd&UserName=alice&AgentName=Trains&Text=rail+tram");
        request = new MockHttpServletRequest("GET", "/portlets/retrieval/results.jsp");
        // The portal takes the user's SecurityInfo at this point, and later role changes make it
        // stale.
        portal = TestPortal.retrievalPage(server, tmp.getRoot(), request);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Sends each action as an HTTP GET in the order given and closes the stream without reading
     * the reply.
     */
    private void send(String... actions) throws Exception {
        for (String a : actions)
            new URL("http://127.0.0.1:" + server.getPort() + "/action=" + a).openStream().close();
    }

    /** The page's query parameters: the user's SecurityInfo and the given names and values. */
    private ArrayList params(String... nameValues) {
        ArrayList params = new ArrayList();
        // SecurityInfo is always at index 0, which the expiry test reads back after renewal.
        params.add(new ActionParameter("SecurityInfo", portal.getSecurityString()));
        // Arguments come in name, value pairs; an odd count leaves the last name without a value
        // and the array index throws.
        for (int i = 0; i < nameValues.length; i += 2)
            params.add(new ActionParameter(nameValues[i], nameValues[i + 1]));
        return params;
    }

    /** "first-last: title, title" of the current page, or its error. */
    private static String shown(BatchedResultPages pages) {
        ResultPage page = pages.getCurrentPage();
        // Error pages carry no results, so the page count and hit total are printed with the
        // message; a query refused on its first page gives 1 page, 0 hits.
        if (page.getErrorMessage() != null)
            return pages.getTotalNumberOfPages() + " page, " + pages.getTotalHits() + " hits: " + page.getErrorMessage();
        StringBuilder sb = new StringBuilder(pages.getCurrentBatchStart() + "-" + pages.getCurrentBatchEnd() + ":");
        for (Object doc : page.getResults())
            sb.append(sb.charAt(sb.length() - 1) == ':' ? " " : ", ").append(((ResultDocument) doc).getTitle());
        return sb.toString();
    }

    /** L3: the results page moves through the hits, fetching each other page when it is first shown. */
    @Test
    public void queryPagesMoveThroughTheHits() {
        // Seven hits at three a page make three pages: 1-3, 4-6 and 7-7.
        QueryResultPages pages = new QueryResultPages(portal, params("Text", "energy"), 3);
        assertEquals(7, pages.getTotalHits());
        assertEquals(3, pages.getTotalNumberOfPages());
        assertEquals("1-3: Wind farm opens in the North Sea, Battery storage for renewable energy, Government publishes energy policy review",
            shown(pages));
        pages.moveToNextPage();
        assertEquals("4-6: Solar panel prices fall again, Coal mines close in the valley, Des éoliennes au large de la Bretagne", shown(pages));
        pages.moveToPage(5); // past the end: 5 % 3
        assertEquals("7-7: Green bonds attract investors", shown(pages));
        pages.moveToNextPage();
        // Moving on from the last page wraps to index 0.
        assertEquals(0, pages.getCurrentPageIndex());
        pages.moveToPreviousPage();
        pages.moveToPage(-1);
        // Previous from page 0 wraps to the last page, and -1 also selects the last page, index 2.
        assertEquals(2, pages.getCurrentPageIndex());

        // The fourth argument caps the hits used at 4, so three a page gives two pages and the
        // second holds only hit 4.
        QueryResultPages capped = new QueryResultPages(portal, params("Text", "energy"), 3, 4);
        assertEquals(2, capped.getTotalNumberOfPages());
        capped.moveToNextPage();
        assertEquals("4-4: Solar panel prices fall again", shown(capped));
        // A cap of 2, below the page size, leaves a single page of two hits.
        assertEquals("1-2: Wind farm opens in the North Sea, Battery storage for renewable energy",
            shown(new QueryResultPages(portal, params("Text", "energy"), 3, 2)));
        // Without a Text parameter there are no pages.
        assertEquals(0, new QueryResultPages(portal, new ArrayList(), 3).getTotalNumberOfPages());
    }

    /** An expired SecurityInfo is renewed for the page's user and the query sent again; a refused query gives an error page. */
    @Test
    public void expiredSecurityInfoIsRenewedAndRefusedQueriesGiveAnErrorPage() throws Exception {
        // The first page is fetched now, under the SecurityInfo the portal holds.
        QueryResultPages pages = new QueryResultPages(portal, params("Text", "energy"), 3);
        // A second list with the same SecurityInfo, kept to build a new page set after that value
        // has expired.
        List stale = params("Text", "energy");
        send("RoleAddUserToRole&RoleName=editors&UserName=alice"); // alice's SecurityInfo changes
        // The second page is fetched with the expired SecurityInfo, which is renewed for the
        // page's user before the query is sent again, so the page still shows hits 4-6.
        pages.moveToNextPage();
        assertEquals("4-6: Solar panel prices fall again, Coal mines close in the valley, Des éoliennes au large de la Bretagne", shown(pages));
        String current = PortletUtils.getUserSecurityString(portal.getUAServer(), "alice");
        assertFalse(current.equals(portal.getSecurityString()));
        // The renewed value is written into the page set's own parameter list, while the portal
        // keeps the old one.
        assertEquals(current, ((ActionParameter) pages._queryParameters.get(0)).getValue());
        QueryResultPages renewed = new QueryResultPages(portal, stale, 3);
        // A page set built from the stale list renews it the same way on its first fetch.
        assertEquals(current, ((ActionParameter) renewed._queryParameters.get(0)).getValue());
        assertEquals(7, renewed.getTotalHits());
        assertEquals("1-3: Wind farm opens in the North Sea, Battery storage for renewable energy, Government publishes energy policy review",
            shown(renewed));

        // The server refuses a MinScore that is not a number, and its message comes back on an
        // error page.
        assertEquals("1 page, 0 hits: Bad number for minscore: high", shown(new QueryResultPages(portal, params("Text", "energy", "MinScore", "high"), 3)));
    }

    /** When the user server cannot renew an expired SecurityInfo, the query is sent once more and the page shows the expiry (was a StackOverflowError). */
    @Test
    public void securityInfoThatCannotBeRenewedGivesAnErrorPage() throws Exception {
        QueryResultPages pages = new QueryResultPages(portal, params("Text", "energy"), 3);
        List stale = params("Text", "energy");
        send("RoleAddUserToRole&RoleName=editors&UserName=alice");
        // A server started and stopped at once gives connection details with nothing listening, so
        // renewing the SecurityInfo fails.
        AciServer gone = AciServer.start(0, null);
        gone.stop();
        portal.getIDOLService().setUserConnectionDetails(TestPortal.details(gone));
        // A new page set whose first fetch fails has nothing to count and reports one page and no
        // hits.
        assertEquals("1 page, 0 hits: SecurityInfo expired for alice", shown(new QueryResultPages(portal, stale, 3)));
        pages.moveToNextPage();
        // An existing page set keeps the counts from its first page; only the newly fetched page
        // shows the error.
        assertEquals("3 page, 7 hits: SecurityInfo expired for alice", shown(pages));
    }

    /**
     * Agent for the test user with three results a page, which becomes the page size of its result
     * pages.
     */
    private static Agent agent(String name) {
        Agent agent = new Agent();
        agent.setUsername("alice");
        agent.setAgentname(name);
        agent.setNumResults(3);
        return agent;
    }

    /** L4: the agents page lists alice's two agents and pages through each one's results; an unknown agent gives an error page. */
    @Test
    public void agentPagesShowEachAgentsResults() throws Exception {
        // Agent names come back from the user server with Power before Trains.
        String[] agents = PortletUtils.getUsersAgentList(portal.getUAServer(), portal.getUser().getName());
        assertArrayEquals(new String[] {"Power", "Trains"}, agents);
        AgentResultPages power = new AgentResultPages(portal, agent(agents[0]), params("Summary", "Context"));
        assertEquals("Matching documents for agent Power", power.getTitle());
        // Power matches the seven energy documents, three a page.
        assertEquals(3, power.getTotalNumberOfPages());
        // Previous from the first page wraps to the last one, hits 7-7.
        power.moveToPreviousPage();
        assertEquals("7-7: Green bonds attract investors", shown(power));
        // Trains matches two documents, so one page.
        assertEquals("1-2: Rail freight and road congestion, New tram line opens downtown",
            shown(new AgentResultPages(portal, agent(agents[1]), params("Summary", "Context"))));
        // An unknown agent name gives an error page with no hits.
        assertEquals("1 page, 0 hits: Agent not found: Boats", shown(new AgentResultPages(portal, agent("Boats"), params())));
    }

    /** L5: "more like these" pages show the documents like the chosen hits, never the chosen ones; an unknown document gives an error page. */
    @Test
    public void suggestPagesShowDocumentsLikeTheChosenOnes() {
        // The first page of a two-a-page query for solar supplies the two chosen documents.
        List chosen = new QueryResultPages(portal, params("Text", "solar"), 2).getCurrentPage().getResults();
        assertEquals(2, chosen.size());
        // The chosen documents go in as result objects and must be left out of every page.
        SuggestResultPages pages = new SuggestResultPages(portal, params(), chosen, 3);
        assertTrue(pages.getTotalNumberOfPages() > 1);
        // Makes one move per page, so after the loop the current page has wrapped back to the
        // first, which the next assertion relies on.
        for (int i = 0; i < pages.getTotalNumberOfPages(); i++, pages.moveToNextPage())
            for (Object doc : pages.getCurrentPage().getResults())
                assertFalse(chosen.contains(doc));
        assertEquals("1-3: Green bonds attract investors, Government publishes energy policy review, Wind farm opens in the North Sea", shown(pages));
        // A list holding an identifier string instead of a fetched document gives an error page
        // naming it.
        assertEquals("1 page, 0 hits: No such documents: 99 null", shown(new SuggestResultPages(portal, params(), Arrays.asList("99"), 3)));
    }

    /** L6: picking a value of one parametric field refines the last query by it and by the other field's value; the list's top entry adds nothing. */
    @Test
    public void parametricPagesRefineTheLastQuery() {
        ArrayList last = params("Text", "policy health energy");
        // The page refines the last query kept in the session under this name and changes that
        // same list in place.
        portal.setSessionAttribute("RetrievalLastQueryParameters", last);
        // Field infos pair each field with its display name; the other field's pick is read from
        // the request parameter ParametricField followed by that display name.
        portal.setSessionAttribute("RetrievalParametricFieldInfo",
            new ArrayList(Arrays.asList(new ParametricFieldInfo("CATEGORY", "Category"), new ParametricFieldInfo("AUTHOR", "Author"))));
        request.setParameter("ParametricFieldAuthor", "Jane Smith");
        ParametricResultPages pages = new ParametricResultPages(portal, new NameValuePair("CATEGORY", "Policy"));
        // The refinement lands at index 2, after SecurityInfo and Text, and joins both matches
        // with AND, with spaces turned into plus signs.
        assertEquals("MATCH{Policy}:*/CATEGORY+AND+MATCH{Jane+Smith}:*/AUTHOR", ((ActionParameter) last.get(2)).getValue());
        // The title is the picked field's name.
        assertEquals("CATEGORY", pages.getTitle());
        assertEquals("1-2: Government publishes energy policy review, Hospitals prepare for flu season", shown(pages));

        // Picking this entry for the author leaves it out of the field text.
        request.setParameter("ParametricFieldAuthor", "--- Select ---");
        // NumResults from the request sets the page size.
        request.setParameter("NumResults", "2");
        pages = new ParametricResultPages(portal, new NameValuePair("CATEGORY", "Policy"));
        // The same index is overwritten rather than a second refinement being added.
        assertEquals("MATCH{Policy}:*/CATEGORY", ((ActionParameter) last.get(2)).getValue());
        assertEquals(2, pages.getTotalNumberOfPages());
        pages.moveToNextPage();
        // Four hits at two a page; the second page holds hits 3-4.
        assertEquals("3-4: Coal mines close in the valley, Hospitals prepare for flu season", shown(pages));
    }

    /** L7: the documents of the query-expansion node or result cluster the page picked are paged without a new query. */
    @Test
    public void expansionAndClusterPagesShowTheirNodesDocuments() throws Exception {
        // The last query, with MaxResults and QuerySummary, from which both the expansion terms
        // and the clusters are built.
        ArrayList last = params("Text", "energy transport health", "DatabaseMatch", "News,Research,Archive", "MaxResults", "30", "QuerySummary", "true");
        portal.setSessionAttribute("RetrievalLastQueryParameters", last);
        QueryExpansionUtils expansion = new QueryExpansionUtils(portal.getIDOLService().useConceptRetrievalFunctionality());
        Tree terms = expansion.buildInitialTree(last);
        // The root's first child is the energy term.
        QueryExpansionNode energy = (QueryExpansionNode) terms.getRoot().getChildren().get(0);
        expansion.populateSubNodes(terms, energy.getTreePath());
        // Page size for both the node pages and the cluster pages comes from this request
        // parameter.
        request.setParameter("NumResults", "2");
        QueryExpansionResultPages nodePages = new QueryExpansionResultPages(portal, energy);
        assertEquals("energy", nodePages.getTitle());
        // Energy holds seven documents, which make four pages at two a page.
        assertEquals(4, nodePages.getTotalNumberOfPages());
        nodePages.moveToPage(7); // past the end: 7 % 4
        assertEquals("7-7: Green bonds attract investors", shown(nodePages));

        Tree clusters = new ResultClusteringUtils(portal.getIDOLService().useConceptRetrievalFunctionality(), 3, 50).buildInitialTree(last);
        // The root's second child is the Transport cluster.
        ResultCluster transport = (ResultCluster) clusters.getRoot().getChildren().get(1);
        ResultClusterResultPages clusterPages = new ResultClusterResultPages(portal, transport);
        assertEquals("Transport", clusterPages.getTitle());
        clusterPages.moveToPreviousPage();
        // Previous from the first page wraps to the last, and hits 5-6 show that the cluster holds
        // six documents.
        assertEquals("5-6: Motorway plans from the sixties, Safety of autonomous cars", shown(clusterPages));
        request.setParameter("NumResults", "all"); // not a number: six to a page
        // All six documents then fit on one page.
        assertEquals(1, new ResultClusterResultPages(portal, transport).getTotalNumberOfPages());
    }
}
