/*
 * Tests a user's pages as the portal's pages call them: naming, the active-page mask, backgrounds
 * and styles, and the portlets on a page with the maximised one. Each test starts a test portal
 * and adds a user. Most checks fetch the user again through getUserInfo, so they see what the
 * server stored. Page 0 is reserved and real pages run from 1 to a limit of 10. The mask is
 * indexed by page number, and positions outside 1 to 10, as well as masks with characters other
 * than 0 and 1, are expected to be ignored.
 */
package com.torbetia.portal4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torbetia.TestPortal;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** P5: a user's pages (UserInfo page methods, UserPageInfo) as the portal's pages call them. */
public class UserPagesTest {
    private TestPortal portal;
    private PortalInfo info;
    private UserInfo alice;

    @Before
    public void setUp() throws Exception {
        portal = new TestPortal().start();
        info = PortalDistributor.getInstance(portal.configDir.getPath());
        alice = TestPortal.addAlice(info);
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    @Test
    public void pagesAreNamedActivatedAndStyledAndReadBackFromTheServer() throws Exception {
        String[] names = alice.getAllPageNames();
        // Eleven names cover index 0 to page 10, and unnamed pages read "Page N".
        assertEquals(11, names.length);
        assertEquals("Page 10", names[10]);
        UserPageInfo home = alice.getPageByNumber(1);
        home.setPageName("Home");
        alice.getPageByNumber(2).setPageName("News");
        // The name is longer than twenty characters, and page 3 still reads "Page 3" afterwards,
        // so it is not stored.
        alice.getPageByNumber(3).setPageName("A name longer than twenty");
        alice.activatePage(5);
        // The active list read back is pages 1, 3, 4 and 5, so pages 1 to 4 start out active, page
        // 2 is switched off and page 5 is added.
        alice.deactivatePage(2);
        // mistakes the code ignores: the reserved page 0, a page past the limit, a mask that is not binary
        alice.activatePage(0);
        alice.activatePage(11);
        // The mask contains an x, so it is expected to change nothing.
        alice.setPageMask("01x1".toCharArray());
        // The setter returns 0 when it accepts a value in the attribute form bgcolor="...". It
        // returns -1 for an empty value or a bare colour.
        assertEquals(0, home.setPageBackground("bgcolor=\"#eeeeee\""));
        assertEquals(-1, home.setPageBackground(""));
        assertEquals(-1, home.setPageBackground("#eeeeee"));
        home.setStyleFileName("2 Columns.jsp");
        home.setButtonStyle("green");
        home.setPageImage("sky.gif");

        UserInfo again = info.getUserInfo("alice");
        assertArrayEquals(new String[] {"Home", "Page 3", "Page 4", "Page 5"}, again.getActivePageNames());
        assertEquals(4, again.getNumberOfActivePages());
        // The argument counts active pages, so the second active page is page 3. With four active
        // pages, asking for a fifth gives null.
        assertEquals(3, again.getActivePageByNumber(2).getPageNumber());
        assertNull(again.getActivePageByNumber(5));
        UserPageInfo page = again.getPageByNumber(1);
        assertEquals("bgcolor=\"#eeeeee\"|2 Columns.jsp|green|sky.gif", page.getPageBackground() + "|"
            + page.getStyleFileName() + "|" + page.getButtonStyle() + "|" + page.getPageImage());
        page = again.getPageByNumber(2);
        // Page 2 was only renamed, so its other fields show the defaults.
        assertEquals("News|bgcolor=\"#ffffff\"|1 Then 2 Columns.jsp|blue|interface.gif", page.getPageName() + "|"
            + page.getPageBackground() + "|" + page.getStyleFileName() + "|" + page.getButtonStyle() + "|" + page.getPageImage());
    }

    @Test
    public void activePagesAreOnlyPagesOneToTheLimit() throws Exception {
        // page 0 is reserved even when the mask marks it
        alice.setPageMask("1101".toCharArray());
        assertArrayEquals(new String[] {"Page 1", "Page 3"}, alice.getActivePageNames());
        assertEquals(1, alice.getActivePageByNumber(1).getPageNumber());
        // a mask longer than the limit of 10 pages (the limit was lowered)
        alice.setPageMask("0111111111111".toCharArray());
        // Thirteen mask characters give ten active pages, because positions past page 10 are
        // dropped.
        assertEquals(10, alice.getActivePageNames().length);
        alice.setPageMask("0100000000011".toCharArray());
        // The trailing 1s lie past the limit, so only page 1 remains active.
        assertArrayEquals(new String[] {"Page 1"}, alice.getActivePageNames());
        assertEquals(1, alice.getNumberOfActivePages());
        assertNull(alice.getActivePageByNumber(2));
    }

    @Test
    public void portletsOnThePageAndTheMaximisedOneAreKeptOnTheServer() throws Exception {
        UserPageInfo page = alice.getPageByNumber(1);
        new PortletInfo(alice, page, 1).setPortletName("Retrieval");
        new PortletInfo(alice, page, 2).setPortletName("Agents");
        new PortletInfo(alice, page, 3).setPortletName("UserAdmin");
        // maximisePortlet returns 0 on success and stores the slot number in P1_MAXIMISED.
        assertEquals(0, page.maximisePortlet(page.getPortletByNumber(2)));
        // Page 2 gets UserAdmin as its maximised portlet, which is stored in slot 0.
        alice.getPageByNumber(2).makeSystemPortlet("UserAdmin");

        UserInfo again = info.getUserInfo("alice");
        page = again.getPageByNumber(1);
        StringBuilder names = new StringBuilder();
        // getFirstPortlet resets the page's cursor and getNextPortlet advances it until null.
        // Names come back in lower case.
        for (PortletInfo p = page.getFirstPortlet(); p != null; p = page.getNextPortlet()) {
            names.append(p.getPortletName()).append(' ');
        }
        assertEquals("retrieval agents useradmin ", names.toString());
        assertEquals(2, page.getFirstPortletByName("Agents").getPortletIndex());
        assertNull(page.getPortletByNumber(4));
        assertEquals("2", again.getExtendedField("P1_MAXIMISED"));
        assertEquals("agents", page.getMaximalPortlet().getPortletName());
        assertEquals("useradmin", again.getPageByNumber(2).getMaximalPortlet().getPortletName());
        assertEquals("0", again.getExtendedField("P2_MAXIMISED"));

        page.getPortletByNumber(1).minimise();
        // Minimising the portlet in slot 1 clears P1_MAXIMISED to an empty string, even though
        // slot 2 was the maximised one.
        assertEquals("", info.getUserInfo("alice").getExtendedField("P1_MAXIMISED"));
    }
}
