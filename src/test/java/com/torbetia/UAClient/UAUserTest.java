package com.torbetia.UAClient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import aciserver.AciServer;
import com.torbetia.aci.AciConnection;
import com.torbetia.aci.AciConnectionDetails;
import com.torbetia.aci.businessobjects.Role;
import com.torbetia.aci.services.IDOLService;
import com.torbetia.portlet.PortletUtils;
import java.util.Hashtable;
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
        AciConnectionDetails details = new AciConnectionDetails();
        details.setHost("127.0.0.1");
        details.setPort(server.getPort());
        new IDOLService(details, details, details).useUserFunctionality().addRole(new Role("Staff"), null);

        Hashtable fields = new Hashtable();
        fields.put("InitialRoleName", "Staff");
        fields.put("dept", "Sales");
        new UAUser(connection, "alice", "secret", fields, 0).add();

        assertArrayEquals(new String[] {"Staff"}, PortletUtils.getUserRoleList("alice", connection));
        UAUser read = new UAUser(connection, "alice", 0, "secret");
        assertEquals("Sales", read.getExtendedField("dept"));
    }
}
