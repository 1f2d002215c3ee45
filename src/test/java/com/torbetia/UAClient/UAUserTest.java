/*
 * Exercises UAUser against a fresh in-process ACI server for each test, reached through an
 * AciConnection on 127.0.0.1. Each test adds users and then reads them back through new UAUser
 * instances, so the assertions see what the server stored rather than local state. The tests cover
 * initial roles and extended fields, users built from a config section, per-type security fields,
 * batched and saved field changes, and a read-only user whose writes are refused.
 */
package com.torbetia.UAClient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import aciserver.AciServer;
import com.torbetia.TestPortal;
import com.torbetia.aci.AciConnection;
import com.torbetia.aci.AciConnectionDetails;
import com.torbetia.aci.businessobjects.Role;
import com.torbetia.aci.exceptions.UserNotFoundException;
import com.torbetia.aci.services.IDOLService;
import com.torbetia.config.ConfigSection;
import com.torbetia.portlet.PortletUtils;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UAUserTest {
    private AciServer server;
    private AciConnection connection;

    @Before
    public void startServer() throws Exception {
        server = AciServer.start(0, null);
        connection = new AciConnection("127.0.0.1", server.getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void userAddedWithInitialRoleIsReadBackWithItsRoleAndFields() throws Exception {
        AciConnectionDetails details = TestPortal.details(server);
        // The Staff role is created first so that alice's InitialRoleName field names a role that
        // exists.
        new IDOLService(details, details, details).useUserFunctionality().addRole(new Role("Staff"), null);

        Hashtable fields = new Hashtable();
        fields.put("InitialRoleName", "Staff");
        fields.put("dept", "Sales");
        new UAUser(connection, "alice", "secret", fields, 0).add();

        assertArrayEquals(new String[] {"Staff"}, PortletUtils.getUserRoleList("alice", connection));
        // This read passes the password as well; the int argument is the slot where
        // UAUser.READ_ONLY goes in a later test.
        UAUser read = new UAUser(connection, "alice", 0, "secret");
        assertEquals("Sales", read.getExtendedField("dept"));
    }

    @Test
    public void userFromAConfigSectionGetsItsOwnPasswordOrIsRefused() throws Exception {
        ConfigSection nameAndPassword = new ConfigSection("user");
        nameAndPassword.setString("SZUserName", "gina");
        nameAndPassword.setString("SZPassword", "pw");
        new UAUser(connection, nameAndPassword, 0).add();
        // Reading gina back with pw proves that the SZPassword value from the section became her
        // password.
        assertEquals("gina", new UAUser(connection, "gina", 0, "pw").getUserName());

        ConfigSection noPassword = new ConfigSection("user");
        noPassword.setString("SZUserName", "hal");
        noPassword.setString("SZFullName", "Hal");
        // A section with a name but no SZPassword is refused by add, with exactly this message.
        try {
            new UAUser(connection, noPassword, 0).add();
            fail("a user without a password was added");
        } catch (Exception e) {
            assertEquals("Please give a username & a password", e.getMessage());
        }
    }

    /**
     * Joins each SecurityField as name=value with single spaces between; trim drops the trailing
     * space, and an empty vector gives an empty string.
     */
    private static String fields(Vector v) {
        StringBuilder sb = new StringBuilder();
        for (Object o : v) {
            sb.append(((SecurityField) o).getName()).append('=').append(((SecurityField) o).getValue()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void securityFieldsAreSentAndReadBackPerType() throws Exception {
        UAUser user = new UAUser(connection, "erin", "pw", null, 0);
        // Names and field vectors are parallel arrays: index 0 holds the NT fields and index 1 the
        // Notes fields.
        user.setSecurityTypeInfo(new String[] {"NT", "Notes"}, new Vector[] {
            new Vector(Arrays.asList(new SecurityField("Domain", "CORP"), new SecurityField("User", "erin1"))),
            new Vector(Arrays.asList(new SecurityField("Password", "np"), new SecurityField("Empty", "")))});
        user.add();

        UAUser read = new UAUser(connection, "erin", 0, "pw");
        assertArrayEquals(new String[] {"NT", "Notes"}, read.getSecurityTypeNames());
        assertEquals("Domain=CORP User=erin1", fields(read.getSecurityTypeFields()[0]));
        // Only Password=np comes back for Notes, so the field with an empty value is not returned.
        assertEquals("Password=np", fields(read.getSecurityTypeFields()[1]));
        // A wrong password must throw UserNotFoundException, and the earlier read object must keep
        // its fields afterwards.
        try {
            new UAUser(connection, "erin", 0, "wrong");
            fail("a wrong password read the user");
        } catch (UserNotFoundException e) {
            assertEquals("Password=np", fields(read.getSecurityTypeFields()[1]));
        }
    }

    @Test
    public void batchedAndSavedChangesReachTheServerWithoutShadowingTheUsersOwnTags() throws Exception {
        new UAUser(connection, "frank", "pw", null, 0).add();
        UAUser user = new UAUser(connection, "frank", 0);
        // After batchReset, changes stay on this object until batchSend; the empty dept seen
        // through a fresh instance confirms that nothing has reached the server yet.
        user.batchReset();
        user.setExtendedField("dept", "Sales");
        user.setExtendedField("floor", "3");
        user.setExplicitField("EmailAddress", "frank@old");
        assertEquals("", new UAUser(connection, "frank", 0).getExtendedField("dept"));
        user.batchSend();
        UAUser read = new UAUser(connection, "frank", 0);
        assertEquals("Sales", read.getExtendedField("dept"));
        // An explicit field set inside the batch is read back through getExtendedField under the
        // same name.
        assertEquals("frank@old", read.getExtendedField("EmailAddress"));

        read.deleteExtendedField("floor");
        read.setClientField("desk", "12");
        // save sends the deleted floor and the client field desk together; the EmailAddress set
        // after save still shows up on a fresh read, so setExplicitField outside a batch reaches
        // the server without save.
        read.save();
        read.setExplicitField("EmailAddress", "frank@new");
        read = new UAUser(connection, "frank", 0);
        assertEquals("", read.getExtendedField("floor"));
        assertEquals("12", read.getExtendedField("desk"));
        assertEquals("frank@new", read.getExtendedField("EmailAddress"));

        UAUser readOnly = new UAUser(connection, "frank", UAUser.READ_ONLY);
        // A read-only user answers a field write with -2 instead of throwing, but save does throw,
        // and the stored dept keeps the value from the batch.
        assertEquals(-2, readOnly.setExtendedField("dept", "Ops"));
        try {
            readOnly.save();
            fail("a read-only user was saved");
        } catch (Exception e) {
            assertEquals("Sales", new UAUser(connection, "frank", 0).getExtendedField("dept"));
        }
    }
}
