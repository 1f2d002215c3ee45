/*
 * Drives PortalInfo and its roles and security objects against a test portal started for each test
 * and obtained through PortalDistributor. The tests cover logging in and putting the user in the
 * session, and adding, listing, copying and removing users. They also cover password changes by
 * the user or by an admin, the default user's saved config, and security fields on new and
 * existing users. The rest covers database names cached in the object store, and settings,
 * attributes and the log file. Stored state is mostly checked through a fresh read, a reopened
 * config file or the log file on disk.
 */
package com.torbetia.portal4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torbetia.TestPortal;
import com.torbetia.UAClient.SecurityField;
import com.torbetia.UAClient.UAUser;
import com.torbetia.UAClient.UserSecurityFields;
import com.torbetia.aci.exceptions.AciException;
import com.torbetia.config.ConfigFile;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

public class PortalInfoTest {
    private TestPortal portal;
    private PortalInfo info;
    private RolesInfo roles;

    @Before
    public void setUp() throws Exception {
        portal = new TestPortal().start();
        info = PortalDistributor.getInstance(portal.configDir.getPath());
        roles = info.getRolesObject();
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    /**
     * Fields come as alternating name and value arguments; an odd count throws
     * ArrayIndexOutOfBoundsException on the last name.
     */
    private UserInfo addUser(String name, String password, String... fields) throws Exception {
        Hashtable htFields = new Hashtable();
        for (int i = 0; i < fields.length; i += 2) {
            htFields.put(fields[i], fields[i + 1]);
        }
        UserInfo user = new UserInfo(info, name, password, htFields, 0);
        user.add();
        return user;
    }

    @Test
    public void logInChecksThePasswordAndPutsTheUserInTheSession() throws Exception {
        // A wrong password and an unknown user both just return false rather than throwing.
        assertTrue(info.authenticate("admin", "admin", null, null, false));
        assertFalse(info.authenticate("admin", "wrong", null, null, false));
        assertFalse(info.authenticate("nobody", "admin", null, null, false));
        assertNull(info.readUserInfo("nobody"));

        UserInfo admin = info.getUserInfo("admin");
        assertEquals("Portal Administrator", admin.getFullName());
        MockHttpSession session = new MockHttpSession();
        // f_initUser stores the user under the base path followed by CurrentUser and also sets
        // APSLTransferIAmPiB4 in the session.
        Functions.f_initUser(info, admin, false, null, session, new MockHttpServletRequest());
        assertSame(admin, session.getAttribute(info.getBasePath() + "CurrentUser"));
        assertEquals(470, session.getAttribute("APSLTransferIAmPiB4"));
    }

    @Test
    public void usersAreAddedListedCopiedRemovedAndGetNewPasswords() throws Exception {
        UserInfo bob = addUser("bob", "pw1", "dept", "Sales");
        addUser("carol", "pw2", "dept", "Ops");
        assertEquals("Sales", bob.getExtendedField("dept"));
        assertTrue(info.authenticate("carol", "pw2", null, null, false));
        // With -1 and -1 the whole list comes back in name order, including the users the test
        // portal already holds.
        assertEquals(Arrays.asList("admin", "bob", "carol", "default", "default_setup"), Arrays.asList(roles.getUserList(-1, -1, null)));
        // 1 and 2 yield bob and carol, the entries at positions 1 and 2 counting from 0.
        assertArrayEquals(new String[] {"bob", "carol"}, roles.getUserList(1, 2, null));
        // The filter c keeps only carol.
        assertArrayEquals(new String[] {"carol"}, roles.getUserList(-1, -1, "c"));
        roles.addUserToRole("bob", "guest");
        // bob is added to guest, yet he appears under people when the last argument is true and
        // not when it is false, so true takes in users reached through other roles.
        assertTrue(Arrays.asList(roles.getUserListWithRole("people", -1, -1, "", true)).containsAll(Arrays.asList("admin", "bob")));
        assertFalse(Arrays.asList(roles.getUserListWithRole("people", -1, -1, "", true)).contains("carol"));
        assertFalse(Arrays.asList(roles.getUserListWithRole("people", -1, -1, "", false)).contains("bob"));

        info.copyUser("bob", "bob2", false);
        assertEquals("Sales", info.getUserInfo("bob2").getExtendedField("dept"));
        // Empty and null names in the array don't stop bob2 from being removed.
        info.removeUsers(new String[] {"bob2", "", null});
        info.removeUser("carol");
        assertArrayEquals(new String[] {"admin", "bob", "default", "default_setup"}, roles.getUserList(-1, -1, null));

        UAUser admin = new UAUser(info.getDefaultConnection(), "admin", 0);
        // An admin may reset bob's password without the old one; bob then changes it himself by
        // giving the old password and no admin.
        info.setPasswordFor("bob", null, "reset", admin);
        info.setPasswordFor("bob", "reset", "own", null);
        assertTrue(info.authenticate("bob", "own", null, null, false));
        // A wrong old password throws AciException and leaves the stored password as it was.
        try {
            info.setPasswordFor("bob", "wrong", "other", null);
            fail("a wrong old password changed the password");
        } catch (AciException e) {
            assertTrue(info.authenticate("bob", "own", null, null, false));
        }
        // A resetter outside the admin role is refused with AciException, and admin's password is
        // unchanged.
        try {
            info.setPasswordFor("admin", null, "other", bob);
            fail("a user outside the admin role reset a password");
        } catch (AciException e) {
            assertTrue(info.authenticate("admin", "admin", null, null, false));
        }

        UserInfo def = info.getDefaultUser(true);
        assertEquals("default", def.getUserName());
        def.setExtendedField("P1_NAME", "Home");
        // updateDefaultUserConfig writes the default user to default_default.cfg in the config
        // directory; null returns false instead of throwing.
        assertTrue(info.updateDefaultUserConfig(def));
        assertFalse(info.updateDefaultUserConfig(null));
        ConfigFile saved = new ConfigFile(new File(portal.configDir, "default_default.cfg").getPath());
        assertEquals("Home", saved.readString("user", "p1_name"));
        assertEquals("default", saved.readString("user", "SZUSERNAME"));
    }

    @Test
    public void updateOrCreateUserSetsPasswordAndSecurityFieldsOnNewAndExistingUsers() throws Exception {
        UserSecurityFields details = new UserSecurityFields();
        Vector nt = new Vector(Arrays.asList(new SecurityField("Domain", "CORP"), new SecurityField("User", "dave1")));
        details.setSecurityTypeNames(new String[] {"NT"});
        details.setSecurityTypeFields(new Vector[] {nt});
        // The three-argument form creates dave together with his NT fields; the two-argument form
        // changes the password of the existing admin.
        info.updateOrCreateUser("dave", "pw3", details);
        info.updateOrCreateUser("admin", "pw4");

        assertTrue(info.authenticate("dave", "pw3", null, null, false));
        assertTrue(info.authenticate("admin", "pw4", null, null, false));
        UserInfo dave = info.getUserInfo("dave");
        assertArrayEquals(new String[] {"NT"}, dave.getSecurityTypeNames());
        // Fields keep the order given, so index 1 of the NT fields is User=dave1.
        assertEquals("dave1", ((SecurityField) dave.getSecurityTypeFields()[0].get(1)).getValue());
    }

    @Test
    public void databaseNamesAreReadOnceUntilTheObjectStoreIsFlushed() throws Exception {
        // The first call fetches the names and stores a status object under PiBStatus; a second
        // call reuses that very object, and flushObjectStore drops it so the next call fetches
        // again.
        assertArrayEquals(new String[] {"News", "Research", "Archive"}, info.getDatabaseNames());
        Object status = info.getAttribute("PiBStatus");
        info.getDatabaseNames();
        assertSame(status, info.getAttribute("PiBStatus"));
        info.flushObjectStore();
        assertNull(info.getAttribute("PiBStatus"));
        assertArrayEquals(new String[] {"News", "Research", "Archive"}, info.getDatabaseNames());
    }

    @Test
    public void settingsAttributesAndLogAreKept() throws Exception {
        assertEquals(470, info.getVersionNumber());
        assertEquals(10, info.getUserMaxNumberOfPages());
        assertEquals(15, info.getMaxPortletsPerPage());
        assertEquals("default_setup", info.readDefaultSetupUser());
        info.setString("Portal", "OrganizationName", "Acme");
        info.save();
        // Reopening portal.cfg from disk proves that save wrote the change.
        assertEquals("Acme", new PortalInfo(new File(portal.configDir, "portal.cfg").getPath()).readString("Portal", "OrganizationName"));

        SecurityInfo security = info.getSecurityObject();
        security.setKeyByName("OtherInitialRoles", "sales");
        // A null key is ignored and a null value leaves AdminRole as portaladmin; an unknown key
        // reads as an empty string.
        security.setKeyByName(null, "ignored");
        security.setKeyByName("AdminRole", null);
        security.save();
        ConfigFile saved = new ConfigFile(new File(portal.configDir, "security.cfg").getPath());
        assertEquals("sales", saved.readString("DEFAULT", "OtherInitialRoles"));
        assertEquals("portaladmin", security.getKeyByName("AdminRole"));
        assertEquals("", security.getKeyByName("NoSuchKey"));

        info.setAttribute("colour", "red");
        info.setAttribute("size", "big");
        // A null value counts as absent, so the two-argument get falls back to small; a null name
        // gives null even with a default, and removeAttribute(null) does not throw.
        info.setAttribute("size", null);
        info.removeAttribute(null);
        assertEquals("red", info.getAttribute("colour"));
        assertEquals("small", info.getAttribute("size", "small"));
        assertNull(info.getAttribute(null, "small"));
        // flushObjectStore clears plain attributes too, not only the cached status.
        info.flushObjectStore();
        assertNull(info.getAttribute("colour"));

        info.Log("first message");
        // At the test portal's log level, Log messages reach portal.log but LogFull messages do
        // not.
        info.LogFull("only logged at full level");
        String log = new String(Files.readAllBytes(new File(portal.configDir, "portal.log").toPath()), "UTF-8");
        assertTrue(log.contains("first message"));
        assertFalse(log.contains("only logged at full level"));
    }
}
