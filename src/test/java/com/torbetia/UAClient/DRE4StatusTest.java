package com.torbetia.UAClient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import aciserver.AciServer;
import com.torbetia.client.aciObject;
import com.torbetia.client.client;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DRE4StatusTest {
    private AciServer server;
    private client aciClient = new client();

    @Before
    public void startServer() throws Exception {
        server = AciServer.start(0, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private aciObject connect(int port) {
        aciObject connection = aciClient.aciObjectCreate(1);
        connection.paramSetString("ACIO HOSTNAME", "127.0.0.1");
        connection.paramSetString("ACIO PORT", String.valueOf(port));
        return connection;
    }

    @Test
    public void statusListsTheDatabasesAndAnUnreachableServerReportsNoResponse() throws Exception {
        DRE4Status status = new DRE4Status(aciClient, connect(server.getPort()));
        // The database names stay null until getStatus has run, so getStatus must come first;
        // andThrow returns quietly here because the reply was a success.
        assertNull(status.getDatabaseNames());
        AutnError error = status.getStatus();
        error.andThrow();
        assertEquals("Success", error.getMessage());
        assertArrayEquals(new String[] {"News", "Research", "Archive"}, status.getDatabaseNames());

        // Starting a server and stopping it at once leaves a port with nothing listening on it,
        // which serves as the unreachable target.
        AciServer gone = AciServer.start(0, null);
        gone.stop();
        DRE4Status unreachable = new DRE4Status(aciClient, connect(gone.getPort()));
        assertEquals(-101, unreachable.getStatus().getCode());
        assertNull(unreachable.getDatabaseNames());
    }

    @Test
    public void failedReplyGivesTheServersErrorCodeAndDescription() {
        aciObject command = aciClient.aciObjectCreate(2);
        command.paramSetString("ACIO COMMAND", "UserRead");
        command.paramSetString("UserName", "nobody");
        // AutnError is built straight from a raw reply, so a failed command's code and description
        // come through without DRE4Status.
        AutnError error = new AutnError(connect(server.getPort()).aciObjectExecute(command));
        assertEquals(-4, error.getCode());
        assertEquals("User not found: nobody", error.getMessage());
    }
}
