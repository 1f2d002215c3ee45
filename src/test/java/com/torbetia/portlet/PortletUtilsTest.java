/*
 * Tests the PortletUtils helpers a retrieval portlet page uses. Before each test a local ACI
 * server starts on a free port and is seeded through HTTP action URLs with a role pair, a user in
 * the child role, a Databases privilege with a value per role, and two agents. The portal service
 * for a retrieval results page is then built against that server. Lookups are checked both through
 * the service's user-server connection and through the host and port forms. Further tests cover
 * the empty answers for unknown users or no connection, and the formatting helpers the page uses
 * for arrays, names, colours, day strings and display options.
 */
package com.torbetia.portlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import aciserver.AciServer;
import com.torbetia.TestPortal;
import com.torbetia.APSL.PortalService;
import com.torbetia.aci.AciConnection;
import com.torbetia.portlet.constants.AgentConstants;
import java.awt.Color;
import java.io.StringWriter;
import java.net.URL;
import java.util.Arrays;
import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockJspWriter;

/** A portlet page of portlet Retrieval, run by alice under the DEFAULT adapter, against the ACI server stand-in. */
public class PortletUtilsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    AciServer server;
    String host = "127.0.0.1", port;
    PortalService portal;

    @Before
    public void start() throws Exception {
        // Port 0 lets the server pick a free port, which is then kept as a string for the
        // host-and-port helpers.
        server = AciServer.start(0, null);
        port = "" + server.getPort();
        // The order matters: roles exist before the user is added to one, and the privilege exists
        // before values are set. staff is made a child of people.
        for (String a : new String[] {"RoleAdd&RoleName=people", "RoleAdd&RoleName=staff&ParentRoleName=people",
                "UserAdd&UserName=alice&EmailAddress=alice@example.com&fieldDreLanguageType=englishUTF8",
                "RoleAddUserToRole&RoleName=staff&UserName=alice", "RoleAddPrivilege&Privilege=Databases",
                "RoleSetPrivilegeForRole&RoleName=people&Privilege=Databases&Value=News",
                "RoleSetPrivilegeForRole&RoleName=staff&Privilege=Databases&Value=Research",
                "AgentAdd&UserName=alice&AgentName=Power&Text=energy", "AgentAdd&UserName=alice&AgentName=Trains&Text=rail"})
            new URL("http://127.0.0.1:" + port + "/action=" + a).openStream().close();
        portal = TestPortal.retrievalPage(server, tmp.getRoot(), new MockHttpServletRequest("GET", "/portlets/retrieval/results.jsp"));
    }

    @After
    public void stop() {
        server.stop();
    }

    /** L1: the page looks its user up on the user server its settings name. */
    @Test
    public void pageLooksUpItsUser() {
        AciConnection users = portal.getUAServer();
        String alice = portal.getUser().getName();
        String[] databases = {"Research", "News"};
        // The user's own role comes before its parent, and the databases follow the same order:
        // Research from staff, then News from people.
        assertArrayEquals(new String[] {"staff", "people"}, PortletUtils.getUserRoleList(alice, users));
        assertArrayEquals(new String[] {"staff", "people"}, PortletUtils.getUserRoleList(alice, host, port));
        assertEquals("englishUTF8", PortletUtils.getUserLanguageType(users, alice));
        assertEquals("englishUTF8", PortletUtils.getUserLanguageType(alice, host, port));
        assertArrayEquals(databases, PortletUtils.getPrivilegeValuesForUser(host, port, alice, "Databases"));
        assertArrayEquals(databases, PortletUtils.getDatabaseList(users, alice, "Databases"));
        assertArrayEquals(databases, PortletUtils.getUserPrivilegeValueList(users, alice, "Databases"));
        assertEquals("alice@example.com", PortletUtils.getUsersEmail(host, port, alice));
        assertEquals(portal.getSecurityString(), PortletUtils.getUserSecurityString(alice, host, port));
        assertFalse(portal.getSecurityString().isEmpty());
        assertArrayEquals(new String[] {"Power", "Trains"}, PortletUtils.getUsersAgentList(PortletUtils.setupACIServer(host, port, "soon"), alice));
        // The five-argument setup takes the port as a number plus a timeout, and deleting profile
        // 3 succeeds.
        assertTrue(PortletUtils.deleteProfile("3", alice, PortletUtils.setupACIServer(host, server.getPort(), 2000)).checkForSuccess());
    }

    /** An unknown user, a blank name or no connection give empty answers, not exceptions. */
    @Test
    public void unknownUserGetsEmptyAnswers() {
        AciConnection users = portal.getUAServer();
        // Lookups for an unknown user give an empty array, an empty string or null, depending on
        // the helper.
        assertArrayEquals(new String[0], PortletUtils.getUserRoleList("nobody", users));
        assertEquals("", PortletUtils.getUserLanguageType(users, "nobody"));
        // was a NullPointerException: the error reply has no autn:numvalues
        assertArrayEquals(new String[0], PortletUtils.getPrivilegeValuesForUser(users, "nobody", "Databases"));
        assertArrayEquals(new String[0], PortletUtils.getDatabaseList(host, port, "nobody", "Databases"));
        assertNull(PortletUtils.getUserPrivilegeValueList(users, "nobody", "Databases"));
        assertEquals("", PortletUtils.getUsersEmail(host, port, "nobody"));
        assertEquals("", PortletUtils.getUserSecurityString(users, "nobody"));
        assertNull(PortletUtils.getUsersAgentList(users, "nobody"));
        assertFalse(PortletUtils.deleteProfile("3", "nobody", users).checkForSuccess());
        // A blank user name gives a response whose value is "failure".
        assertEquals("failure", PortletUtils.deleteProfile("3", "", users).getValue());
        // A null connection gives empty arrays instead of exceptions.
        assertArrayEquals(new String[0], PortletUtils.getUserRoleList("alice", (AciConnection) null));
        assertArrayEquals(new String[0], PortletUtils.getPrivilegeValuesForUser((AciConnection) null, "alice", "Databases"));
    }

    /** L2: the page writes the user's databases as a JavaScript array and formats names, colours, dates and options. */
    @Test
    public void pageUtilitiesFormatWhatThePageShows() throws Exception {
        StringWriter out = new StringWriter();
        MockJspWriter jsp = new MockJspWriter(out);
        Vector databases = new Vector(Arrays.asList(PortletUtils.getDatabaseList(portal.getUAServer(), "alice", "Databases")));
        // Several values are written as one literal constructor. A single value becomes Array(1)
        // with an indexed assignment, an empty vector yields only Array(1), a null vector writes
        // an alert, and a null writer writes nothing.
        PortletUtils.printJSArray("dbs", databases, jsp, true);
        PortletUtils.printJSArray("one", new Vector(databases.subList(1, 2)), jsp, true);
        PortletUtils.printJSArray("ids", new Vector(), jsp, false);
        PortletUtils.printJSArray("bad", null, jsp, true);
        PortletUtils.printJSArray("none", databases, null, true);
        assertEquals("var dbs = new Array(\"Research\",\"News\");\n\nvar one = new Array(1);\none[0] = \"News\";\n\n"
            + "var ids = new Array(1);\n\nalert('error printing array bad');", out.toString());

        DatabaseNameProcessor names = new DatabaseNameProcessor();
        // Percent escapes and + are decoded, so %E9 becomes é and + becomes a space. A malformed
        // escape such as a trailing % gives an empty string.
        assertEquals("Café News", names.process("Caf%E9+News"));
        assertEquals("", names.process("100%"));
        // Each channel becomes two upper-case hex digits, so 10, 11, 12 gives #0A0B0C. A null
        // colour gives black.
        assertEquals("#0A0B0C", PortletUtils.getColorString(new Color(10, 11, 12)));
        assertEquals("#FF8000", PortletUtils.getColorString(new Color(255, 128, 0)));
        assertEquals("#000000", PortletUtils.getColorString(null));
        // The seconds are formatted as a two-digit day, a short month name and a four-digit year.
        assertEquals("12 Jan 2017", PortletUtils.stringDayFromLongSeconds(1484222400L));
        assertEquals("01 Mar 2017", PortletUtils.stringDayFromLongSeconds(1488369600L));

        ResultListDisplayOptions options = new ResultListDisplayOptions("01Y10101011");
        // The Y is not 0 or 1 and comes back as 0, while every other character is kept.
        assertEquals("01010101011", options.toString());
        assertTrue(options.isRecyclingWindows() && !options.isShowingCheckboxes() && !options.isShowingTitle());
        // A string of the wrong length is expected to be discarded, leaving the default options.
        assertEquals("11111111110", new ResultListDisplayOptions("0101").toString());
        assertEquals(12, AgentConstants.maxAgeOptions().size());
        assertEquals(12, AgentConstants.maxAgeValues().size());
        // The two lists are parallel, so index 8 pairs the label "1 week" with the value 8.
        assertEquals("1 week=8", AgentConstants.maxAgeOptions().get(8) + "=" + AgentConstants.maxAgeValues().get(8));
    }
}
