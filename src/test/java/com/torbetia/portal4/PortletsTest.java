/*
 * Tests portlets placed on alice's first page, the portlet catalogue, and the page include that
 * renders each slot. Setup starts a test portal, adds alice and fills slot 1 with Retrieval and
 * slot 2 with UserAdmin. Settings made on one PortletInfo are checked through a freshly fetched
 * user and page, and catalogue changes through the saved portlets.cfg. The include is checked
 * through the URL each mock response records.
 */
package com.torbetia.portal4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torbetia.APSL.ServiceFactory;
import com.torbetia.TestPortal;
import com.torbetia.config.ConfigFile;
import java.io.File;
import java.util.Hashtable;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

/** P6: portlets on a page (PortletInfo), the catalogue (AllPortlets) and the page's include of each portlet. */
public class PortletsTest {
    private TestPortal portal;
    private PortalInfo info;
    private UserInfo alice;
    private UserPageInfo page;

    @Before
    public void setUp() throws Exception {
        portal = new TestPortal().start();
        info = PortalDistributor.getInstance(portal.configDir.getPath());
        alice = TestPortal.addAlice(info);
        page = alice.getPageByNumber(1);
        // Names are set in catalogue case; the tests read them back lower-cased, as retrieval and
        // agents.
        new PortletInfo(alice, page, 1).setPortletName("Retrieval");
        new PortletInfo(alice, page, 2).setPortletName("UserAdmin");
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    /**
     * Joins name, key, border, header, background and minimised state with spaces; the key is the
     * name plus the slot, as Retrieval_1.
     */
    private static String look(PortletInfo p) {
        return p.getPortletName() + " " + p.getPortletKey() + " " + p.getPortletBorderColor() + " "
            + p.getPortletHeaderColor() + " " + p.getPortletBackground() + " " + p.isMinimised();
    }

    @Test
    public void portletSettingsFollowTheCatalogueUntilTheUserSetsThem() throws Exception {
        PortletInfo retrieval = page.getPortletByNumber(1);
        PortletInfo admin = page.getPortletByNumber(2);
        // Before the user sets anything, the colours come from the catalogue: border #336699 and
        // header #ffffff.
        assertEquals("retrieval Retrieval_1 #336699 #ffffff bgcolor=\"#ffffff\" false", look(retrieval));
        retrieval.setPortletBorderColor("#111111");
        retrieval.setPortletHeaderColor("#222222");
        retrieval.setPortletBackground("bgcolor=\"#333333\"");
        retrieval.minimise();
        // people may not edit UserAdmin (panes_editable), so its own colour is not shown
        admin.setPortletBorderColor("#444444");
        // The former name Agents is what restoreFormerPortlet switches back to, after which the
        // former name reads as empty.
        admin.setFormerPortletName("Agents");

        UserInfo again = info.getUserInfo("alice");
        UserPageInfo pageAgain = again.getPageByNumber(1);
        assertEquals("retrieval Retrieval_1 #111111 #222222 bgcolor=\"#333333\" true", look(pageAgain.getPortletByNumber(1)));
        pageAgain.getPortletByNumber(1).restore();
        assertFalse(pageAgain.getPortletByNumber(1).isMinimised());
        assertEquals("#336699", pageAgain.getPortletByNumber(2).getPortletBorderColor());
        pageAgain.getPortletByNumber(2).restoreFormerPortlet();
        assertEquals("agents", pageAgain.getPortletByNumber(2).getPortletName());
        assertEquals("", pageAgain.getPortletByNumber(2).getFormerPortletName());

        Hashtable fields = new Hashtable();
        new UserInfo(info, "bob", "pw", fields, 0).add();
        UserInfo bob = info.getUserInfo("bob");
        // copyTo writes the portlet's settings into bob's extended fields under the same page and
        // slot, as P1_1_BDCOLOR, before delete empties alice's slot.
        pageAgain.getPortletByNumber(1).copyTo(bob);
        pageAgain.getPortletByNumber(1).delete();
        assertEquals("#111111", info.getUserInfo("bob").getExtendedField("P1_1_BDCOLOR"));
        assertNull(info.getUserInfo("alice").getPageByNumber(1).getPortletByNumber(1));
    }

    @Test
    public void catalogueListsCreatesSavesDeletesAndDetailsPortlets() throws Exception {
        AllPortlets all = info.getAllPortletsObject();
        // Normal and admin portlets are listed apart, UserAdmin being the only admin one here.
        assertArrayEquals(new String[] {"Retrieval", "Agents"}, all.getNormalPortletNames());
        assertArrayEquals(new String[] {"UserAdmin"}, all.getAdminPortletNames());
        // An unknown portlet name gives the name itself back as its full name.
        assertEquals("User administration|Your agents and their results|Nope|#336699|#ffffff",
            all.getFullName("UserAdmin") + "|" + all.getDescription("Agents") + "|" + all.getFullName("Nope")
            + "|" + all.getBorderColor("Agents") + "|" + all.getHeaderColor("Agents"));
        // getDetails renders each stored setting as a table row of key and value.
        assertTrue(all.getDetails("Retrieval").contains("<tr><td>DESCRIPTION</td><td>Search the documents</td></tr>"));

        all.createPortlet("News");
        all.setFullName("News", "Company news");
        all.setDescription("News", "What happens");
        all.setBorderColor("News", "#abcdef");
        all.setHeaderColor("News", "#000000");
        all.setBackgroundColor("News", "bgcolor=\"#fafafa\"");
        all.save();
        File file = new File(portal.configDir, "portlets.cfg");
        assertEquals("Company news", new ConfigFile(file.getPath()).readString("News", "NAME"));
        assertEquals("#abcdef bgcolor=\"#fafafa\"", all.getBorderColor("News") + " " + all.getBackgroundColor("News"));
        // News's setter values don't show up in getDetails, which gives an empty table for it.
        assertEquals("<table border=\"1\"></table>", all.getDetails("News"));
        all.deletePortlet("News");
        all.save();
        // deletePortlet followed by save removes the whole News section from the file.
        assertNull(new ConfigFile(file.getPath()).readSection("News"));
    }

    @Test
    public void theIncludeHandsEachPortletToTheContainerAndToThePortletPage() throws Exception {
        MockServletContext context = new MockServletContext();
        MockHttpServletRequest request = new MockHttpServletRequest(context);
        Functions.f_initUser(info, alice, true, null, request.getSession(), request);
        // loseDisallowedPortlets has marked UserAdmin; put Agents in slot 2
        new PortletInfo(alice, page, 2).setPortletName("Agents");
        StringBuilder included = new StringBuilder();
        // Each call includes the next slot in turn, so three calls cover slots 1 to 3: filled
        // slots go through the portlet container, and the empty slot 3 gets the no_pane page.
        for (int slot = 1; slot <= 3; slot++) {
            MockHttpServletResponse response = new MockHttpServletResponse();
            Functions.getPortlet_include(info, alice, page, context, new MockPageContext(context, request, response), request);
            included.append(response.getIncludedUrl()).append(' ');
            if (slot == 2) {
                // While slot 2 is being included, the current portlet is held both on the user and
                // in the session as the same object.
                PortletInfo current = (PortletInfo) alice.getAttribute("CurrentPortlet");
                assertEquals("agents", current.getPortletName());
                assertSame(current, request.getSession().getAttribute("APSLTransferPortlet"));
                // a portlet page inside the portal gets the PortletInfo through the PiB adapter
                assertEquals("form_Agents_2_q", ServiceFactory.getService(request, response, "Agents").makeFormName("q"));
            }
        }
        assertEquals("/user/header/portlet_container.jsp /user/header/portlet_container.jsp /portlets/no_pane/no_pane.jsp ",
            included.toString());
    }
}
