/*
 * Tests two behaviours of the portal: copying a role's template user's pages to a user when it
 * logs in, and marking or emptying portlets a user may no longer use. Each test starts a test
 * portal, fetches its PortalInfo and role object, and adds a user. logIn runs the same user
 * initialisation a request does, using a mock session. After each change the user is fetched again
 * through getUserInfo, so the assertions check the values the portal stored. The copy is repeated
 * only when the role's templateuserrev value changes, so a user's own edits survive logins until
 * the revision moves.
 */
package com.torbetia.portal4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torbetia.TestPortal;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/** P7 (a role's template user's pages handed to its users) and P8 (portlets a user may no longer see). */
public class TemplatePagesTest {
    private TestPortal portal;
    private PortalInfo info;
    private RolesInfo roles;
    private UserInfo alice;

    @Before
    public void setUp() throws Exception {
        portal = new TestPortal().start();
        info = PortalDistributor.getInstance(portal.configDir.getPath());
        roles = info.getRolesObject();
        alice = TestPortal.addAlice(info);
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    /**
     * A fresh mock request supplies both the session and the request passed to the initialisation.
     */
    private void logIn(UserInfo user) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest();
        Functions.f_initUser(info, user, true, null, request.getSession(), request);
    }

    @Test
    public void logInCopiesTheTemplateUsersPagesOncePerRevision() throws Exception {
        UserInfo template = info.getUserInfo("default");
        template.getPageByNumber(1).setPageName("Start");
        template.getPageByNumber(2).setPageName("Research");
        template.getPageByNumber(2).setPageImage("lab.gif");
        // Portlets are addressed as user, page, slot.
        new PortletInfo(template, template.getPageByNumber(1), 1).setPortletName("Retrieval");
        new PortletInfo(template, template.getPageByNumber(1), 2).setPortletName("Agents");
        // A second PortletInfo for the same slot only sets the border colour; the name Agents set
        // just before is kept, as the assertion shows.
        new PortletInfo(template, template.getPageByNumber(1), 2).setPortletBorderColor("#123456");
        // people names the template user, and the revision value below controls when its pages are
        // copied again.
        roles.setPrivilegeForRole("templateuser", "default", "people", true);
        roles.setPrivilegeForRole("templateuserrev", "1", "people", true);
        template.copyPortalSettingsTo(null);

        logIn(alice);
        UserInfo again = info.getUserInfo("alice");
        // The copied portlet name is stored as extended field P1_2_NAME, next to the page names,
        // the page image and the border colour.
        assertEquals("Start Research lab.gif Agents #123456", again.getPageByNumber(1).getPageName() + " "
            + again.getPageByNumber(2).getPageName() + " " + again.getPageByNumber(2).getPageImage() + " "
            + again.getExtendedField("P1_2_NAME") + " " + again.getPageByNumber(1).getPortletByNumber(2).getPortletBorderColor());

        // the user's own change stays until the role's template revision changes
        again.getPageByNumber(1).setPageName("Mine");
        // With the revision still 1, logging in again keeps the user's renamed page.
        logIn(info.getUserInfo("alice"));
        assertEquals("Mine", info.getUserInfo("alice").getPageByNumber(1).getPageName());
        // Raising the revision to 2 makes the next login copy the template pages over the user's
        // change.
        roles.setPrivilegeForRole("templateuserrev", "2", "people", true);
        logIn(info.getUserInfo("alice"));
        assertEquals("Start", info.getUserInfo("alice").getPageByNumber(1).getPageName());
        // the form without a session does the same
        info.getUserInfo("alice").getPageByNumber(1).setPageName("Mine");
        roles.setPrivilegeForRole("templateuserrev", "3", "people", true);
        // The initialisation form without session or request also copies, here for revision 3.
        Functions.f_initUser(info, info.getUserInfo("alice"), true, null);
        assertEquals("Start", info.getUserInfo("alice").getPageByNumber(1).getPageName());

        // the template user itself is left alone; a copied user starts with the same pages
        logIn(template);
        info.copyUser("alice", "carol", false);
        assertEquals("Research", info.getUserInfo("carol").getPageByNumber(2).getPageName());
    }

    @Test
    public void disallowedPortletsAreMarkedOrBlankedUpToTheLastSlot() throws Exception {
        // The batch writes all 15 slots of page 1 at once. Slots 2 and 15 hold UserAdmin and the
        // rest hold Agents.
        alice.batchReset();
        for (int slot = 1; slot <= 15; slot++) {
            alice.setExtendedField("P1_" + slot + "_NAME", slot == 2 || slot == 15 ? "UserAdmin" : "Agents");
        }
        alice.batchSend();
        UserInfo admin = info.getUserInfo("admin");
        // admin may use UserAdmin, so its slot is the control case and must stay unchanged.
        admin.setExtendedField("P1_1_NAME", "UserAdmin");

        // With true, refused slots take the name disallowed and keep their old name in
        // P<page>_<slot>_FORMERLY. Slot 15 shows that the pass reaches the last slot.
        alice.loseDisallowedPortlets(true);
        admin.loseDisallowedPortlets(true);
        UserInfo again = info.getUserInfo("alice");
        assertEquals("disallowed UserAdmin Agents disallowed", again.getExtendedField("P1_2_NAME") + " "
            + again.getExtendedField("P1_2_FORMERLY") + " " + again.getExtendedField("P1_3_NAME") + " "
            + again.getExtendedField("P1_15_NAME"));
        assertEquals("disallowed", again.getPageByNumber(1).getPortletByNumber(2).getPortletName());
        assertEquals("UserAdmin", info.getUserInfo("admin").getExtendedField("P1_1_NAME"));

        // a second pass keeps the real name; without storing as disallowed the slot is emptied
        again.loseDisallowedPortlets(true);
        again.getPageByNumber(1).getPortletByNumber(2).restoreFormerPortlet();
        // After restoring the former name, the pass with false empties the slot, so no portlet
        // remains in it while FORMERLY still holds UserAdmin.
        again.loseDisallowedPortlets(false);
        again = info.getUserInfo("alice");
        assertNull(again.getPageByNumber(1).getPortletByNumber(2));
        assertEquals("UserAdmin", again.getExtendedField("P1_2_FORMERLY"));
    }
}
