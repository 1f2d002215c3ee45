package com.torbetia;

import aciserver.AciServer;
import com.torbetia.portal4.listeners.PortalServletContextListener;
import java.io.File;
import java.nio.file.Files;
import javax.servlet.ServletContextEvent;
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
}
