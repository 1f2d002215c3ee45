/*
 * Tests what starting the portal's web application puts into the servlet context and the back end.
 * This covers server connection details, the default role, the character set, language lists,
 * roles, privileges and users on a first and second start, and the encoding filter that follows
 * the configured character set. Each test builds a test portal but starts it itself, so it can
 * first edit or delete files in the config directory. The filter helper runs the encoding filter
 * once on fresh mock objects and returns the request so its character encoding can be checked.
 * Missing files or settings are expected to be logged or left unset, not thrown.
 */
package com.torbetia.portal4.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torbetia.TestPortal;
import com.torbetia.aci.AciConnectionDetails;
import com.torbetia.aci.businessobjects.Privilege;
import com.torbetia.aci.businessobjects.Role;
import com.torbetia.aci.services.IDOLService;
import com.torbetia.aci.services.UserFunctionality;
import com.torbetia.portal4.PortalDistributor;
import com.torbetia.portal4.PortalInfo;
import com.torbetia.portal4.filters.EncodingFilter;
import com.torbetia.portlet.PortletUtils;
import com.torbetia.webapps.listeners.AutonomyServletContextListener;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import javax.servlet.ServletContextEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

public class PortalServletContextListenerTest {
    private TestPortal portal;

    @Before
    public void setUp() throws Exception {
        // The portal is not started here, so each test can change its config files before start.
        portal = new TestPortal();
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    private MockHttpServletRequest filter() throws Exception {
        EncodingFilter filter = new EncodingFilter();
        filter.init(new MockFilterConfig(portal.context));
        MockHttpServletRequest request = new MockHttpServletRequest();
        MockHttpServletResponse response = new MockHttpServletResponse();
        filter.doFilter(request, response, new MockFilterChain());
        // The filter sets the content type only when it also sets a request encoding, so both are
        // unset, or both hold UTF-8 values.
        assertEquals(request.getCharacterEncoding() == null ? null : "text/html; charset=UTF-8", response.getContentType());
        return request;
    }

    @Test
    public void startWiresTheServersFromTheServerConfig() throws Exception {
        portal.start();
        AciConnectionDetails dish = (AciConnectionDetails) portal.context.getAttribute("com.torbetia.webapps.DISH_CONNECTION_DETAILS");
        // The connection details point at the port of the server the test portal runs.
        assertEquals(portal.server.getPort(), dish.getPort());
        assertEquals(new Role("guest"), portal.context.getAttribute("com.torbetia.webapps.DEFAULT_ROLE"));
        assertEquals("UTF-8", portal.context.getAttribute("com.torbetia.webapps.REFERENCE_ENCODING"));
        assertNotNull(portal.context.getAttribute("com.torbetia.webapps.LICENSED_FUNCTIONALTY"));
        IDOLService idol = (IDOLService) portal.context.getAttribute("com.torbetia.webapps.IDOL_SERVICE");
        // [Query] has Host and Port; [User] only a Childname that the distribution server resolves
        assertEquals(Arrays.asList("englishUTF8", "frenchUTF8"), idol.getLanguages());
        assertEquals("admin", idol.useUserFunctionality().getUser("admin").getUsername());
    }

    @Test
    public void firstStartCreatesRolesPrivilegeAndUsersAndSecondFindsThem() throws Exception {
        portal.start();
        assertEquals(Arrays.asList("englishUTF8", "frenchUTF8"), portal.context.getAttribute("LanguageTypes"));
        assertEquals(Arrays.asList("English", "French"), portal.context.getAttribute("LanguageNames"));
        UserFunctionality users = ((IDOLService) portal.context.getAttribute("com.torbetia.webapps.IDOL_SERVICE")).useUserFunctionality();
        assertTrue(users.getRoleList().containsAll(Arrays.asList("people", "portaladmin", "guest")));
        assertTrue(users.getPrivilegeList().contains(new Privilege("Databases", false)));
        assertTrue(users.getUser("admin").getRoles().contains(new Role("portaladmin")));
        // After the first start the default user is not yet in guest; the second start below adds
        // it.
        assertFalse(users.getUser("default").getRoles().contains(new Role("guest")));

        portal.start();
        assertTrue(users.getUser("default").getRoles().contains(new Role("guest")));
        // The default user's Databases privilege resolves to the single value Archive on the
        // portal's server.
        String[] databases = PortletUtils.getDatabaseList("127.0.0.1", String.valueOf(portal.server.getPort()), "default", "Databases");
        assertEquals(Arrays.asList("Archive"), Arrays.asList(databases));
    }

    @Test
    public void startInitialisesTheBackEndAndTheFilterUsesItsCharacterSet() throws Exception {
        // Before start there is no character set to apply, so the filter leaves the request alone.
        assertNull(filter().getCharacterEncoding());
        portal.start();
        PortalInfo info = PortalDistributor.getInstance(portal.configDir.getPath());
        assertTrue(info.isInitialised);
        // Start creates portal.log in the config directory, which later tests read.
        assertTrue(new File(portal.configDir, "portal.log").exists());
        assertEquals("UTF-8", filter().getCharacterEncoding());
    }

    /**
     * Reads the whole file as UTF-8 text.
     */
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /**
     * Rewrites the whole file with every literal occurrence replaced.
     */
    private static void replace(File file, String from, String to) throws Exception {
        Files.write(file.toPath(), read(file).replace(from, to).getBytes("UTF-8"));
    }

    @Test
    public void theBackEndKeepsTheAdminsPasswordFromItsFileAndRunsWithoutACharacterSet() throws Exception {
        File admin = new File(portal.configDir, "default_admin.cfg");
        // The admin password is changed in the admin user file before start, and logging in with
        // the new value must succeed.
        replace(admin, "SZPASSWORD=admin", "SZPASSWORD=s3cret");
        // Without the CharacterEncoding line the back end runs with no character set, and the
        // filter then sets no encoding.
        replace(new File(portal.configDir, "portal.cfg"), "CharacterEncoding=UTF-8", "");
        portal.start();
        PortalInfo info = PortalDistributor.getInstance(portal.configDir.getPath());
        assertTrue(info.authenticate("admin", "s3cret", null, null, false));
        assertNull(filter().getCharacterEncoding());

        // a file without a password gives no admin user, and the log says why
        replace(admin, "SZPASSWORD=s3cret", "");
        // admin is taken out of portaladmin and the file has no password, so reinitialising tries
        // to make a replacement admin and logs why it cannot. The existing admin can still log in.
        info.getRolesObject().removeUserFromRole("admin", "portaladmin");
        PortalDistributor.initialise(portal.configDir.getPath());
        assertTrue(read(new File(portal.configDir, "portal.log"))
            .contains("Could not create a replacement admin user - Please give a username & a password"));
        assertTrue(info.authenticate("admin", "s3cret", null, null, false));
    }

    @Test
    public void missingConfigFilesAreLoggedAndStopTheStartWithoutThrowing() throws Exception {
        // With both config files gone, start sets none of the checked attributes, gives no
        // PortalInfo, and returns normally.
        new File(portal.configDir, "idol.cfg").delete();
        new File(portal.configDir, "portal.cfg").delete();
        portal.start();
        assertNull(portal.context.getAttribute("com.torbetia.webapps.IDOL_SERVICE"));
        assertNull(portal.context.getAttribute("Version"));
        assertNull(PortalDistributor.getInstance(portal.configDir.getPath()));
        assertNull(filter().getCharacterEncoding());
    }

    /** An [Encryption] section missing a key leaves the servers unencrypted; no IDOLConfigFile parameter stops the start; neither throws. */
    @Test
    public void missingSettingsDoNotThrow() throws Exception {
        File idol = new File(portal.configDir, "idol.cfg");
        String text = read(idol);
        // Each variant enables encryption with one of the two settings missing, or with both
        // present. Removing the attribute first makes each assertion see a freshly set service,
        // and the variant serves as the failure message.
        for (String encryption : new String[] {"CommsEncryptionType=TEA", "UseEncryption=true", "UseEncryption=true\nCommsEncryptionType=TEA"}) {
            Files.write(idol.toPath(), text.replace("UseEncryption=false", encryption).getBytes("UTF-8"));
            portal.context.removeAttribute("com.torbetia.webapps.IDOL_SERVICE");
            new AutonomyServletContextListener().contextInitialized(new ServletContextEvent(portal.context));
            assertNotNull(encryption, portal.context.getAttribute("com.torbetia.webapps.IDOL_SERVICE"));
        }
        // A bare context carries no config parameters, so the listener sets no connection details
        // and does not throw.
        MockServletContext bare = new MockServletContext();
        new AutonomyServletContextListener().contextInitialized(new ServletContextEvent(bare));
        assertNull(bare.getAttribute("com.torbetia.webapps.DISH_CONNECTION_DETAILS"));
    }
}
