/*
 * Tests the role and privilege store of a freshly started test portal. Each test starts the
 * portal, fetches its PortalInfo and role object, and builds a chain of four roles that the
 * assertions then query. The tests cover duplicate creation, hierarchy queries, privilege values
 * with and without inheritance, batched updates, user membership, walking the role tree and
 * permission checks. Several assertions rely on roles, users and privileges that the portal
 * creates when it starts, such as portaladmin, guest, admin, default, Databases and templateuser.
 * The two helpers turn the stateful tree cursor into "name+depth" strings so that whole walks can
 * be compared as lists.
 */
package com.torbetia.portal4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torbetia.TestPortal;
import com.torbetia.aci.exceptions.AciException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RolesInfoTest {
    private TestPortal portal;
    private PortalInfo info;
    private RolesInfo roles;

    @Before
    public void setUp() throws Exception {
        portal = new TestPortal().start();
        // The lookup comes after start(), because start is what sets up the PortalInfo for this
        // config directory.
        info = PortalDistributor.getInstance(portal.configDir.getPath());
        roles = info.getRolesObject();
        // people <- staff <- sales <- north
        roles.createRole("staff");
        roles.createRole("sales");
        roles.createRole("north");
        // The child role comes first and the parent second.
        roles.addRoleToRole("staff", "people");
        roles.addRoleToRole("sales", "staff");
        roles.addRoleToRole("north", "sales");
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    /**
     * Joins each member's name with its indent depth in walk order, so "sales" at depth 2 becomes
     * "sales2".
     */
    private static List<String> tree(List<RoleTreeMember> members) {
        List<String> out = new ArrayList<String>();
        for (RoleTreeMember m : members) {
            out.add(m.m_sRoleName + m.m_nIndent);
        }
        return out;
    }

    /**
     * Drains the cursor that the last getRoleTree call set up, stopping at the first null, and
     * leaves the cursor exhausted.
     */
    private List<String> walkTree() {
        List<RoleTreeMember> members = new ArrayList<RoleTreeMember>();
        for (RoleTreeMember m = roles.getNextTreeMember(); m != null; m = roles.getNextTreeMember()) {
            members.add(m);
        }
        return tree(members);
    }

    @Test
    public void rolesPrivilegesAndTheirValuesAreManaged() throws Exception {
        try {
            // "Sales" differs from the existing "sales" only in case, yet the call still fails
            // with "Already Exists", so the duplicate check ignores case.
            roles.createRole("Sales", roles.getRoleList());
            fail("a role was created twice");
        } catch (AciException e) {
            assertEquals("Already Exists", e.getMessage());
        }
        assertTrue(roles.isRoleInRole("north", "people"));
        assertFalse(roles.isRoleInRole("people", "north"));
        // Without recursion only direct children are listed: the two roles that start places under
        // people, then staff. The recursive form below adds sales and north beneath them.
        assertArrayEquals(new String[] {"portaladmin", "guest", "staff"}, roles.getChildRoleList("people", false));
        assertArrayEquals(new String[] {"portaladmin", "guest", "staff", "sales", "north"}, roles.getChildRoleList("people", true));
        // Parents are ordered nearest first, up to the root.
        assertArrayEquals(new String[] {"sales", "staff", "people"}, roles.getParentalRoleList("north", true));

        roles.createPrivilege("regions");
        roles.createPrivilege("motto", true);
        try {
            roles.createPrivilege("Regions", roles.getPrivilegeList());
            fail("a privilege was created twice");
        } catch (AciException e) {
            // After the failed duplicate, the list still holds the privileges made at start as
            // well as the two just created.
            assertTrue(Arrays.asList(roles.getPrivilegeList()).containsAll(Arrays.asList("Databases", "templateuser", "regions", "motto")));
        }
        // The comma list is split into two values, south and east, which sales and north later
        // inherit.
        roles.setPrivilegeForRole("regions", "south,east", "staff", true);
        roles.addPrivilegeToRole("regions", "north", "sales");
        roles.setPrivilegeForRole("motto", "hi", "sales", true);
        roles.setPrivilegeForRole("motto", "bye", "sales", true);
        // Setting hi and then bye leaves only bye, so for this privilege each set replaces the
        // last value.
        assertArrayEquals(new String[] {"bye"}, roles.getValuesForRole("sales", "motto", false));
        // The resolved list puts the role's own value (north) before the values inherited from
        // staff (south, east).
        assertArrayEquals(new String[] {"north", "south", "east"}, roles.getValuesForRole("sales", "regions", true));

        // From here until batchSend, changes are held back: the read before the send still sees no
        // values.
        roles.batchReset();
        roles.setPrivilegeForRole("regions", "west", "north", true);
        roles.setPrivilegeForRole("regions", "up", "north", true);
        // After the send, north's own values are only west and up, and south is missing from its
        // resolved list below even though staff holds it.
        roles.setPrivilegeForRole("regions", "south", "north", false);
        assertArrayEquals(new String[0], roles.getValuesForRole("north", "regions", false));
        roles.batchSend();
        assertArrayEquals(new String[] {"west", "up"}, roles.getValuesForRole("north", "regions", false));
        assertArrayEquals(new String[] {"west", "up", "north", "east"}, roles.getValuesForRole("north", "regions", true));
        // north is not listed, consistent with south being left out of north's resolved values.
        assertArrayEquals(new String[] {"staff", "sales"}, roles.getRoleListWithPrivileges("regions", "south", true, "resolved"));

        // Replaces north's own values with exactly a and b, dropping west and up.
        roles.setPrivilegeAbsolute("regions", new String[] {"a", "b"}, "north", true);
        roles.removePrivilegeFromRole("regions", "a", "north", true);
        assertArrayEquals(new String[] {"b"}, roles.getValuesForRole("north", "regions", false));
        roles.createRole("east");
        // Makes east a child of staff and copies staff's values to it. Removing south then leaves
        // only east.
        roles.addRoleToRoleWithPrivileges("east", "staff");
        roles.removePrivilegeFromRole("regions", "south", "east");
        assertArrayEquals(new String[] {"east"}, roles.getValuesForRole("east", "regions", false));
        assertArrayEquals(new String[] {"staff"}, roles.getParentalRoleList("east", false));

        roles.addUserToRole("admin", "sales");
        roles.addUserToRole("default", "north");
        // default was added to north, not sales, but it is listed because the recursive flag
        // includes members of descendant roles.
        assertArrayEquals(new String[] {"admin", "default"}, roles.getUserListWithRole("sales", -1, -1, "", true));
        roles.removeUserFromRole("admin", "sales");
        // Both removal calls end membership, so the recursive list for sales is empty afterwards.
        roles.deleteUserFromRole("default", "north");
        assertArrayEquals(new String[0], roles.getUserListWithRole("sales", -1, -1, "", true));

        // Cuts north loose from sales, leaving it with no parent at all.
        roles.removeRoleFromRole("north", "sales");
        roles.deleteRole("east");
        roles.deletePrivilege("motto");
        assertArrayEquals(new String[0], roles.getParentalRoleList("north", false));
        assertFalse(Arrays.asList(roles.getRoleList()).contains("east"));
        assertFalse(Arrays.asList(roles.getPrivilegeList()).contains("motto"));
    }

    @Test
    public void roleTreeListsEveryRoleBelowTheStartWithItsDepth() throws Exception {
        // The walk is depth-first, so each role is followed by its descendants before its next
        // sibling, with depth counted from the start role at 0.
        List<String> expected = Arrays.asList("people0", "portaladmin1", "guest1", "staff1", "sales2", "north3");
        assertTrue(roles.getRoleTree("people", true));
        assertEquals(expected, walkTree());
        // getRoleVector returns the same members as the cursor walk, and the cursor stays
        // exhausted afterwards.
        assertEquals(expected, tree(roles.getRoleVector()));
        assertEquals(null, roles.getNextTreeMember());

        // With a null start and no recursion flag, the walk begins at people and goes only one
        // level deep.
        assertTrue(roles.getRoleTree(null));
        assertEquals(Arrays.asList("people0", "portaladmin1", "guest1", "staff1"), walkTree());
        // The depth restarts at 0 from whichever role the walk begins at.
        assertTrue(roles.getRoleTree("sales", true));
        assertEquals(Arrays.asList("sales0", "north1"), walkTree());
    }

    @Test
    public void permissionChecksFollowRolesPrivilegesAndTemplates() throws Exception {
        // The role name matches despite the different case and the surrounding spaces.
        assertTrue(roles.doesUserHaveRole("admin", " PortalAdmin ", false));
        // admin is in portaladmin, a child of people, yet this check fails: membership of a child
        // role does not count as membership of its parent here.
        assertFalse(roles.doesUserHaveRole("admin", "people", true));
        assertFalse(roles.doesUserHaveRole("nobody", "portaladmin", true));
        // The check passes with the value in lower case, while Search is refused.
        assertTrue(roles.hasUserGotPrivilege("admin", "panes_selectable", "useradmin", true));
        assertFalse(roles.hasUserGotPrivilege("admin", "panes_selectable", "Search", true));
        assertFalse(roles.hasUserGotPrivilege("default", "panes_selectable", "Retrieval", true));
        assertTrue(roles.hasRoleGotPrivilege("people", "panes_viewable", "Retrieval", false));
        assertFalse(roles.hasRoleGotPrivilege("people", "panes_viewable", "UserAdmin", false));
        // north holds no value of its own, so Agents is found only when inherited values are
        // included.
        assertTrue(roles.hasRoleGotPrivilege("north", "panes_viewable", "Agents", true));
        assertFalse(roles.hasRoleGotPrivilege("north", "panes_viewable", "Agents", false));
        // The result is the union of the values of admin's roles.
        assertArrayEquals(new String[] {"Retrieval", "Agents", "UserAdmin"}, roles.getUserPrivilege("admin", "panes_viewable", true));

        // the template user of a role falls back to the security settings' default user
        assertEquals("default", roles.getTemplateUserName("people"));
        // Once portaladmin names a template user, admin resolves to that user instead of the
        // default one.
        roles.setPrivilegeForRole("templateuser", "default_setup", "portaladmin", true);
        UserInfo admin = info.getUserInfo("admin");
        assertEquals("portaladmin", admin.getTemplateRole());
        assertEquals("default_setup", roles.getTemplateUserName(admin));
        // Only the named template user counts as template user for the role; admin and a null role
        // do not.
        assertTrue(info.getUserInfo("default_setup").isTemplateUser("portaladmin"));
        assertFalse(admin.isTemplateUser("portaladmin"));
        assertFalse(admin.isTemplateUser(null));

        // a user without a role is put in the base role; it may then select normal portlets only
        Hashtable fields = new Hashtable();
        fields.put("P1_1_NAME", "Retrieval");
        fields.put("P1_2_NAME", "UserAdmin");
        fields.put("P1_3_NAME", PortletInfo.DISALLOWED_PORTLET);
        UserInfo bob = new UserInfo(info, "bob", "pw", fields, 0);
        bob.add();
        // With no role given, adding the user places it in people, which becomes its template
        // role.
        assertEquals("people", bob.getTemplateRole());
        assertArrayEquals(new String[] {"people"}, roles.getRoleList("bob", false));
        UserPageInfo page = bob.getPageByNumber(1);
        assertTrue(page.getPortletByNumber(1).isSelectable());
        // Only the slot holding UserAdmin is refused; the ordinary portlet and the disallowed
        // marker stay selectable.
        assertFalse(page.getPortletByNumber(2).isSelectable());
        assertTrue(page.getPortletByNumber(3).isSelectable());
    }
}
