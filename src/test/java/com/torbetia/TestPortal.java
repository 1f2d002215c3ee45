package com.torbetia;

import aciserver.AciServer;
import com.torbetia.APSL.PortalService;
import com.torbetia.APSL.PortletConfigFile;
import com.torbetia.APSL.ServiceFactory;
import com.torbetia.aci.AciConnectionDetails;
import com.torbetia.aci.services.ConceptRetrievalFunctionality;
import com.torbetia.aci.services.IDOLService;
import com.torbetia.portal4.PortalInfo;
import com.torbetia.portal4.UserInfo;
import com.torbetia.portal4.listeners.PortalServletContextListener;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;
import javax.servlet.ServletContextEvent;
import javax.servlet.http.HttpSession;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

/**
 * Starts the web app as web.xml does, on a copy of the sample configuration pointed at an
 * in-process ACI server stand-in.
 */
public class TestPortal {
    public final AciServer server;
    public final File configDir;
    public final MockServletContext context = new MockServletContext();

    public TestPortal() throws Exception {
        server = AciServer.start(0, null);
        configDir = Files.createTempDirectory("portal-config").toFile();
        for (File f : new File("src/main/webapp/WEB-INF/config").listFiles()) {
            if (f.getName().endsWith(".cfg")) {
                String text = new String(Files.readAllBytes(f.toPath()), "UTF-8");
                Files.write(new File(configDir, f.getName()).toPath(),
                    text.replace("=9000", "=" + server.getPort()).getBytes("UTF-8"));
            }
        }
        context.addInitParameter("PortalConfigFile", new File(configDir, "portal.cfg").getPath());
        context.addInitParameter("IDOLConfigFile", new File(configDir, "idol.cfg").getPath());
        context.addInitParameter("ConfigLocation", configDir.getPath());
    }

    /** Runs the start-up listener once more, as a restart of the web app would. */
    public TestPortal start() {
        new PortalServletContextListener().contextInitialized(new ServletContextEvent(context));
        return this;
    }

    public void stop() {
        server.stop();
    }

    /**
     * A page of portlet Retrieval run by alice under the DEFAULT adapter, on a copy of the sample
     * portletSettings.cfg in folder pointed at the stand-in. The service layer keeps its settings
     * and connections for the whole JVM, so they are cleared first.
     */
    public static PortalService retrievalPage(AciServer server, File folder, MockHttpServletRequest request) throws Exception {
        File cfg = new File(folder, "portletSettings.cfg");
        Files.write(cfg.toPath(), new String(Files.readAllBytes(Paths.get("src/main/webapp/WEB-INF/config/portletSettings.cfg")), "UTF-8")
            .replace("9000", "" + server.getPort()).getBytes("UTF-8"));
        for (String name : new String[] {"m_acioDRE", "m_acioUA", "m_acioClass", "m_idolService"}) {
            Field f = Class.forName("com.torbetia.APSL.BaseService").getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        PortletConfigFile.reset();
        HttpSession session = request.getSession();
        session.setAttribute("APSLTransferUser", "alice");
        session.setAttribute("APSLPortletDir", "/portlets");
        session.setAttribute("APSLTransferConfigPath", cfg.getPath());
        return ServiceFactory.getService(request, new MockHttpServletResponse(), "Retrieval");
    }

    /** Connection details of a stand-in, for the code that is handed its servers. */
    public static AciConnectionDetails details(AciServer server) {
        AciConnectionDetails details = new AciConnectionDetails();
        details.setHost("127.0.0.1");
        details.setPort(server.getPort());
        return details;
    }

    /** Query functionality on a stand-in, as the retrieval helpers are handed it. */
    public static ConceptRetrievalFunctionality concept(AciServer server) {
        AciConnectionDetails details = details(server);
        return new IDOLService(details, details, details).useConceptRetrievalFunctionality();
    }

    /** Adds user alice (password pw) in role people, as the portal's user pages do, and reads her back. */
    public static UserInfo addAlice(PortalInfo info) throws Exception {
        Hashtable fields = new Hashtable();
        fields.put("InitialRoleName", "people");
        new UserInfo(info, "alice", "pw", fields, 0).add();
        info.getRolesObject().addUserToRole("alice", "people");
        return info.getUserInfo("alice");
    }
}
