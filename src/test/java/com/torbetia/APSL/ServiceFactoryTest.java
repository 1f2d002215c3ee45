/*
 * Tests that ServiceFactory picks a PortalService class for each portal type from the shape of the
 * request and response it is handed. It also checks that each such service builds names and links,
 * reads request, session and settings data, finds its user and servers, and logs. Before each test
 * an ACI server is started on a free port, the sample configuration is copied into a temporary
 * folder rewritten to that port, and user alice is created in role staff. The settings singleton
 * and BaseService's static connections are cleared before and after every test, because they live
 * for the whole JVM. page(type) builds the mock request and response a portal of that type would
 * send, and service(type) passes them to the factory.
 */
package com.torbetia.APSL;

import static org.junit.Assert.*;

import aciserver.AciServer;
import com.bea.p13n.usermgmt.profile.ProfileWrapper;
import com.epicentric.portalbeans.PortalBean;
import com.epicentric.portalbeans.beans.jspbean.JSPView;
import com.epicentric.user.User;
import com.evermind.server.http.HttpApplication;
import com.torbetia.aci.AciAction;
import com.torbetia.aci.AciConnection;
import com.torbetia.aci.AciConnectionDetails;
import com.torbetia.portal4.PortalDistributor;
import com.torbetia.portal4.PortalInfo;
import com.torbetia.portal4.PortletInfo;
import com.torbetia.portal4.UserInfo;
import com.torbetia.portal4.UserPageInfo;
import com.torbetia.portlet.AutonomyPortlet;
import com.torbetia.portlet.PortletUtils;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;
import request.filter.MyRequestWrapper;

/** Portlet pages of portlet "Retrieval", run by user alice inside each portal type, against the ACI server stand-in. */
public class ServiceFactoryTest {
    /**
     * The expected arrays in eachPortalGetsItsOwnService and pagesMakeTheirNamesLinksAndClasses
     * are indexed in step with this order, so adding or moving a type means updating them too. The
     * variant types VIGNETTE722, WEBLOGIC81_2, SYBASE2 and CLEVERPATH2 are not listed here; only
     * one test appends them.
     */
    static final String[] TYPES = {"STANDALONE", "PIB4PRE430", "PIB4POST430", "PIB4POST470", "PIB4ADMIN", "EPICENTRIC",
        "VIGNETTE7", "WEBSPHERE", "WEBSPHERE50", "ORACLE9I", "ORACLE9IRELEASE2", "ORACLE10G", "WEBLOGIC", "WEBLOGIC81",
        "SYBASE", "CLEVERPATH", "JSR168", "DEFAULT"};
    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so the copied config
     * and the log files never outlive a test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    AciServer server;
    File dir;
    /**
     * cfg is the path of the copied portletSettings.cfg, port is the server's actual port as text,
     * and security is alice's security string read straight from the server as the expected value.
     */
    String cfg, port, security;
    /**
     * Set only when a PIB4 page is built, so the test of the portal's character encoding can read
     * the content type written to it.
     */
    MockHttpServletResponse pibResponse;
    /**
     * Each call to page() replaces these, so a test can change the last page's request or session
     * after building it and before asking the factory again.
     */
    MockHttpServletRequest http;
    MockRenderRequest renderRequest;

    @Before
    public void start() throws Exception {
        // Port 0 is passed and the real port is read back with getPort; every later URL and config
        // rewrite depends on that value.
        server = AciServer.start(0, null);
        port = "" + server.getPort();
        dir = tmp.newFolder("config");
        for (File f : new File("src/main/webapp/WEB-INF/config").listFiles()) {
            // Every occurrence of 9000 is replaced, not just port keys. Logging is switched on and
            // logs go into the temp folder, where pagesLogToTheirUsersLogFile reads the file named
            // after the user.
            String text = new String(Files.readAllBytes(f.toPath()), "UTF-8").replace("9000", port)
                .replace("DoLogging=false", "DoLogging=true").replace("LogDirectory=.", "LogDirectory=" + dir);
            Files.write(new File(dir, f.getName()).toPath(), text.getBytes("UTF-8"));
        }
        cfg = new File(dir, "portletSettings.cfg").getPath();
        // The order matters: role staff and user alice must exist before alice can be added to the
        // role. Each stream is opened and closed only to send the GET.
        for (String a : new String[] {"RoleAdd&RoleName=staff", "UserAdd&UserName=alice&Password=pw",
                "RoleAddUserToRole&RoleName=staff&UserName=alice"})
            new URL("http://127.0.0.1:" + port + "/action=" + a).openStream().close();
        // Computed once from a direct connection, so later tests can compare what each service
        // reports against the server's own answer.
        security = PortletUtils.getUserSecurityString(new AciConnection("127.0.0.1", server.getPort()), "alice");
        // Without this, a settings object loaded by an earlier test from a deleted folder would
        // still be served.
        PortletConfigFile.reset();
        reset();
    }

    /** Forgets the server connections BaseService keeps for every service. */
    void reset() {
        // A chained assignment that nulls all three static connections at once; the next service
        // then has to open them again from its own settings.
        BaseService.m_acioDRE = BaseService.m_acioUA = BaseService.m_acioClass = null;
        BaseService.m_idolService = null;
    }

    /**
     * Undoing the static state here, rather than only in start(), keeps a failing test from
     * leaking debugging or cached connections into the next one.
     */
    @After
    public void stop() {
        server.stop();
        ServiceFactory.setDebugging(false);
        PortletConfigFile.reset();
        reset();
    }

    /**
     * Both array entries go to the factory with portlet name Retrieval. The fields http,
     * renderRequest and pibResponse still point at this page afterwards.
     */
    PortalService service(String type) throws Exception {
        Object[] page = page(type);
        return ServiceFactory.getService(page[0], page[1], "Retrieval");
    }

    /** The request and response a page gets from a portal of the given type. */
    Object[] page(String type) throws Exception {
        // A second context is registered at /AutonomyPortlets and carries CfgFilePath as an init
        // parameter, so a service can reach the settings through the portlets' web application.
        MockServletContext context = new MockServletContext("file:" + dir), portlets = new MockServletContext();
        portlets.addInitParameter("CfgFilePath", cfg);
        context.registerContext("/AutonomyPortlets", portlets);
        http = new MockHttpServletRequest(context, "GET", "/app/portlets/page.jsp");
        // This include URI explains the /app/portlets/retrieval/ prefix in the expected links of
        // several portal types, for example the Epicentric one.
        http.setAttribute("javax.servlet.include.request_uri", "/app/portlets/retrieval/page.jsp");
        http.setUserPrincipal(() -> "alice");
        HttpSession session = http.getSession();
        // Plain servlet mocks are the default; the switch below swaps in a portal-specific wrapper
        // or response where a type needs one.
        Object req = http, resp = new MockHttpServletResponse();
        // Bean id 42 comes back as the beanID hidden field of the Vignette page, and /portal/page
        // becomes the base of its /portal/page/MY_PORTAL_VIEW action link.
        PortalBean bean = new PortalBean(42, "/portal/page", Collections.singletonMap("cfgFilePath", cfg));
        session.setAttribute(User.class.getName(), new User("alice"));
        // The wrapper returns cfg for any set and property name asked.
        session.setAttribute(ProfileWrapper.class.getName(), (ProfileWrapper) (set, name) -> cfg);
        // Every PIB4 type gets alice's portlet 2 on page 1, which is where names such as
        // form_Retrieval_2_search come from. Its response is kept in pibResponse.
        if (type.startsWith("PIB4")) {
            // The distributor for dir is initialised only once and then reused by later PiB pages
            // in the same test.
            if (PortalDistributor.getInstance(dir.getPath()) == null)
                PortalDistributor.initialise(dir.getPath());
            PortalInfo portal = PortalDistributor.getInstance(dir.getPath());
            UserInfo user = portal.getUserInfo("alice");
            PortletInfo portlet = new PortletInfo(user, new UserPageInfo(user, 1), 2);
            portlet.setPortletName("Retrieval");
            session.setAttribute("APSLTransferPortlet", portlet);
            // Unlike the other types, a PiB page keeps its own response in pibResponse so the
            // encoding test can inspect it.
            resp = pibResponse = new MockHttpServletResponse();
        }
        // Each case sets only the markers its portal would leave. A type with no case, or a case
        // with no request wrapper, is handed the plain mocks.
        switch (type) {
        // The settings are loaded before the session is marked; standalonePageIsServedOnceMarked
        // shows that marking without loaded settings makes the factory fail.
        case "STANDALONE": PortletConfigFile.getInstance(cfg); StandaloneService.markAsStandalone(session); break;
        case "PIB4PRE430": session.setAttribute("APSLTransferIAmPiB4", 420); break;
        case "PIB4POST430": session.setAttribute("APSLTransferIAmPiB4", 450); break;
        case "PIB4POST470": session.setAttribute("APSLTransferIAmPiB4", 470); break;
        // Because there is no break, PIB4ADMIN also gets the DEFAULT attributes. That is why its
        // expected names and links match DEFAULT's exactly:
        // form_0_search|query|/app/portlets//AutonomyRetrieval/...
        case "PIB4ADMIN": session.setAttribute("APSLTransferIAmPiB4Admin", Boolean.TRUE); // and what a DEFAULT page has
        case "DEFAULT":
            session.setAttribute("APSLTransferUser", "alice");
            session.setAttribute("APSLPortletDir", "/app/portlets");
            session.setAttribute("APSLTransferConfigPath", cfg);
            break;
        case "EPICENTRIC": http.setAttribute("portalPageContext", "page"); http.setAttribute("bean", bean); break;
        // The two Vignette variants differ only in the request wrapper class, and both must map to
        // Vignette7Service.
        case "VIGNETTE7": case "VIGNETTE722":
            http.setAttribute("view", new JSPView(bean));
            req = type.equals("VIGNETTE7") ? new com.vignette.portal.website.internal.DefaultHttpRequestWrapper(http)
                : new HttpServletRequestWrapper(http);
            break;
        case "WEBSPHERE": case "WEBSPHERE50":
            org.apache.jetspeed.portlet.User wpsUser = new org.apache.jetspeed.portlet.User("alice");
            // Both WebSphere variants share the user, the settings lookup and the response below;
            // only the request implementation differs.
            req = type.equals("WEBSPHERE") ? new org.apache.jetspeed.portletcontainer.PortletRequestImpl(http, name -> cfg, wpsUser)
                : new com.ibm.wps.pe.pc.legacy.impl.PortletRequestImpl(http, name -> cfg, wpsUser);
            // The namespace and URI encodings here produce the PC_p1_ and /wps/PA_p1/ parts of the
            // expected WebSphere names and links.
            resp = new org.apache.jetspeed.portlet.PortletResponse() {
                public Object createURI() { return "/wps/myportal/p1"; }
                public String encodeNamespace(String name) { return "PC_p1_" + name; }
                public String encodeURI(String path) { return "/wps/PA_p1/" + path; }
            };
            break;
        case "ORACLE9I":
            AutonomyPortlet portlet = new AutonomyPortlet();
            portlet.setCfgFilePath(cfg);
            // The settings path is carried by the portlet object inside the render request;
            // pagesReadThePortletSettings later changes it through this attribute.
            http.setAttribute("oracle.portal.PortletRenderRequest", new oracle.portal.provider.v1.PortletRenderRequest("p1",
                portlet, new oracle.portal.provider.v1.ProviderSession(), new oracle.portal.provider.v1.ProviderUser("alice")));
            req = new oracle.jsp.provider.JspUniversalHttpRequest(http);
            break;
        case "ORACLE9IRELEASE2": case "ORACLE10G":
            // Oracle R2 and 10g pages carry their settings path as a CfgFilePath entry of this
            // servlet-context attribute instead of on a portlet.
            http.setAttribute("oracle.portal.ServletContext", new HttpApplication(Collections.singletonMap("CfgFilePath", cfg)));
            http.setAttribute("oracle.portal.PortletRenderRequest", new oracle.portal.provider.v2.render.PortletRenderRequest("p1",
                http, new oracle.portal.provider.v2.ProviderSession(), new oracle.portal.provider.v2.ProviderUser("alice")));
            req = type.equals("ORACLE10G") ? new oracle.webdb.provider.v2.utils.http.ProviderRequestWrapper(http)
                : new oracle.security.jazn.oc4j.JAZNServletRequest(http);
            break;
        // The WebLogic variants differ only in the class wrapping the same mock request.
        case "WEBLOGIC": req = new weblogic.servlet.internal.ServletRequestImpl(http); break;
        case "WEBLOGIC81": req = new com.bea.netuix.servlets.controls.content.HttpServletRequestImpl(http); break;
        case "WEBLOGIC81_2": req = new MyRequestWrapper(http); break;
        case "SYBASE": case "SYBASE2":
            // The remote user is given in directory-name form; pagesFindTheirUserAndSecurityString
            // shows that a plain name resolves to alice as well.
            http.setRemoteUser("uid=alice,ou=staff");
            req = type.equals("SYBASE") ? new com.sybase.jaguar.servlet.JaguarRequest(http) : new com.onepage.fw.uwp.shared.uwp.UWPRequestWrapper(http);
            break;
        case "CLEVERPATH": case "CLEVERPATH2":
            // CleverPath pages carry the user and settings path as request parameters, and
            // makeAbstractFormFields echoes both back as hidden fields.
            http.addParameter("user", "alice");
            http.addParameter("config", cfg);
            req = type.equals("CLEVERPATH") ? new org.apache.coyote.tomcat4.CoyoteRequestFacade(http) : new org.apache.tomcat.facade.HttpServletRequestFacade(http);
            break;
        // The portlet request and response are reached through the javax.portlet.request and
        // javax.portlet.response attributes of the servlet request; the user and settings path sit
        // on the render request.
        case "JSR168":
            renderRequest = new MockRenderRequest();
            renderRequest.setUserPrincipal(() -> "alice");
            renderRequest.getPreferences().setValue("CfgFilePath", cfg);
            http.setAttribute("javax.portlet.request", renderRequest);
            http.setAttribute("javax.portlet.response", new MockRenderResponse());
            break;
        }
        // Callers always use index 0 as the request and index 1 as the response.
        return new Object[] {req, resp};
    }

    @Test
    public void eachPortalGetsItsOwnService() throws Exception {
        // The four variant types are appended after TYPES, so entries 0 to 17 of services pair
        // with TYPES and the last four with the variants. For example, index 3 is PIB4POST470,
        // marked with 470, which gives PiBService470, while index 17 is DEFAULT, which gives
        // PortletService.
        String[] types = Arrays.copyOf(TYPES, TYPES.length + 4);
        System.arraycopy(new String[] {"VIGNETTE722", "WEBLOGIC81_2", "SYBASE2", "CLEVERPATH2"}, 0, types, TYPES.length, 4);
        String[] services = {"StandaloneService", "PiBService", "PiBService430", "PiBService470", "PiBAdminService",
            "EpicentricService", "Vignette7Service", "WebsphereService", "WebsphereService", "OracleService", "OracleR2Service",
            "Oracle10gService", "BEAP7Service", "BEAP8Service", "SybaseService", "CleverPath45Service", "JSR168Service",
            "PortletService", "Vignette7Service", "BEAP8Service", "SybaseService", "CleverPath45Service"};
        // Only the simple class name is compared, so a subclass with a different name fails even
        // when it behaves the same.
        for (int i = 0; i < types.length; i++)
            assertEquals(types[i], services[i], service(types[i]).getClass().getSimpleName());
        assertEquals("Release Version : 1.6.1 [JAR Build : 22]", ServiceFactory.getVersion());
        // a portlet handing over its own request and response, no servlet ones, with no portal type remembered
        service("DEFAULT");
        // The render request itself is handed to the factory rather than the servlet request, and
        // the user still comes out as alice.
        page("JSR168");
        assertEquals("alice", ServiceFactory.getService(renderRequest, new MockRenderResponse(), "Retrieval").getUser().getName());

        // a PiB page whose session lacks the PiB marker, or the portlet
        Object[] page = page("PIB4POST470");
        // The portlet stays in the session but the PiB marker goes. With debugging on, the factory
        // returns null, and its debug text records both the fallback and the failed user lookup.
        http.getSession().removeAttribute("APSLTransferIAmPiB4");
        ServiceFactory.setDebugging(true);
        assertNull(ServiceFactory.getService(page[0], page[1], "Retrieval"));
        assertTrue(ServiceFactory.getDebugInfo().contains("defaulting to PortletService"));
        assertTrue(ServiceFactory.getDebugInfo().contains("Could not read username"));
        ServiceFactory.setDebugging(false);
        // The opposite case keeps the marker but drops the portlet, and the factory throws instead
        // of returning null.
        Object[] noPortlet = page("PIB4POST470");
        http.getSession().removeAttribute("APSLTransferPortlet");
        assertEquals("No PortletInfo found in session.",
            assertThrows(APSLException.class, () -> ServiceFactory.getService(noPortlet[0], noPortlet[1], "Retrieval")).getMessage());
    }

    @Test
    public void pagesMakeTheirNamesLinksAndClasses() throws Exception {
        // Each entry is form name|parameter name|link|form action link|header CSS class, indexed
        // like TYPES. For example, PIB4PRE430 and PIB4POST430 differ only in the #Retrieval_2
        // anchor of the action link, and STANDALONE yields empty names, an empty action link and
        // an empty class.
        String[] expected = {
            "||./results.jsp||",
            "form_Retrieval_2_search|param_Retrieval_2_query|/portlets/./results.jsp|/user/home/home.jsp#Retrieval_2|normalbold",
            "form_Retrieval_2_search|param_Retrieval_2_query|/portlets/./results.jsp|/user/home/home.jsp|normalbold",
            "form_Retrieval_2_search|param_Retrieval_2_query|/portlets/AutonomyRetrieval/./results.jsp|/user/home/home.jsp#Retrieval_2|normalbold",
            "form_0_search|query|/app/portlets//AutonomyRetrieval/./results.jsp|/app/portlets/page.jsp|normalbold",
            "Retrievalsearch|Retrievalquery|/app/portlets/retrieval/./results.jsp||epi-BG1",
            "Retrievalsearch|Retrievalquery|/app/portlets/retrieval/./results.jsp|/portal/page/MY_PORTAL_VIEW|epi-BG1",
            "form_Retrieval_PC_p1_search|PC_p1_query|/wps/PA_p1/jsp/./results.jsp|/wps/myportal/p1|wpsPortletTitle",
            "form_Retrieval_PC_p1_search|PC_p1_query|/wps/PA_p1/jsp/./results.jsp|/wps/myportal/p1|wpsPortletTitle",
            "fp1_search|pp1_query|http://localhost/app/portlets/results.jsp|http://localhost/app/portlets/page.jsp|PortletHeaderColor",
            "fp1_search|p1.query|http://localhost/app/portlets/results.jsp|http://localhost/app/portlets/page.jsp|PortletHeaderColor",
            "fp1_search|p1.query|http://localhost/app/portlets/results.jsp|http://localhost/app/portlets/page.jsp|PortletHeaderColor",
            "fRetrievalsearch|pRetrievalquery|/app/portlets/retrieval/./results.jsp||portlettitlebar",
            "fRetrievalsearch|pRetrievalquery|/app/portlets/retrieval/results.jsp||portlettitlebar",
            "form_Retrieval_search|query|http://localhost/AutonomyPortlets/AutonomyRetrieval/./results.jsp||normalbold",
            "form_Retrieval_search|query|http://localhost/app/portlets/./results.jsp||normalbold",
            "search|query|http://localhost:80/jsp/./results.jsp|http://localhost/mockportlet?urlType=action#|wpsPortletTitle",
            "form_0_search|query|/app/portlets//AutonomyRetrieval/./results.jsp|/app/portlets/page.jsp|normalbold"};
        for (int i = 0; i < TYPES.length; i++) {
            PortalService s = service(TYPES[i]);
            assertEquals(TYPES[i], expected[i], s.makeFormName("search") + "|" + s.makeParameterName("query") + "|"
                + s.makeLink("./results.jsp") + "|" + s.makeFormActionLink("results.jsp") + "|" + s.getCSSClass(PortalService.HEADER_COLOUR));
            // getCSSClass(7) gives an empty string for STANDALONE and a single space for every
            // other type.
            assertEquals(TYPES[i], TYPES[i].equals("STANDALONE") ? "" : " ", s.getCSSClass(7));
        }
        // beanID comes from the PortalBean built in page() and viewID from the argument.
        assertEquals("<input type=\"hidden\" name=\"beanID\" value=\"42\">\n<input type=\"hidden\" name=\"viewID\" value=\"results\">\n",
            service("VIGNETTE7").makeAbstractFormFields("results"));
        assertEquals("<input type=hidden name=user value=\"alice\"><input type=hidden name=config value=\"" + cfg + "\">",
            service("CLEVERPATH").makeAbstractFormFields());
        // setParameter replaces the user alice set by page(), and the ampersand in the new value
        // comes back escaped as &amp; in the hidden field.
        Object[] clever = page("CLEVERPATH");
        http.setParameter("user", "Smith & Jones");
        assertTrue(ServiceFactory.getService(clever[0], clever[1], "Retrieval").makeAbstractFormFields()
            .startsWith("<input type=hidden name=user value=\"Smith &amp; Jones\">"));
        // The page parameter is added after the service is built and still appears, so the service
        // reads the live request rather than a copy made at creation.
        PortalService oracle = service("ORACLE9I");
        http.addParameter("page", "2");
        assertEquals("<input type=\"hidden\" name=\"page\" value=\"2\">\n", oracle.makeAbstractFormFields());
    }

    @Test
    public void pagesReadTheirRequestAndSessionData() throws Exception {
        for (String type : TYPES) {
            PortalService s = service(type);
            // STANDALONE makes an empty parameter name, so the test posts under plain query for
            // it.
            String name = s.makeParameterName("query"), posted = name.isEmpty() ? "query" : name;
            // Oracle R2 and 10g pages ask for the name they made a parameter name of
            String key = type.matches("ORACLE9IRELEASE2|ORACLE10G") ? "query" : posted;
            // JSR168 services read the render request, so its parameters go there rather than on
            // the servlet request.
            if (type.equals("JSR168"))
                renderRequest.addParameter(posted, new String[] {"cats", "dogs"});
            else
                http.addParameter(posted, "cats", "dogs");
            // With two values posted, the single-value getter returns the first one, cats.
            assertEquals(type, "cats", s.getRequestParameter(key));
            assertArrayEquals(type, new String[] {"cats", "dogs"}, s.getRequestParameterValues(key));
            assertEquals(type, "none", s.getSafeRequestParameter("absent", "none"));
            assertTrue(type, Collections.list(s.getRequestParameterNames()).contains(posted));
            s.setSessionAttribute("basket", "3 items");
            assertEquals(type, "3 items", s.getSessionAttribute("basket"));
            assertEquals(type, "empty", s.getSafeSessionAttribute("absent", "empty"));
            assertTrue(type, Collections.list(s.getSessionAttributeNames()).contains("basket"));
            s.putParameter("Colour", "red");
            s.putParameter("ParametricField.topentry", "---");
            assertEquals(type, "red", s.getParameter("Colour"));
            // The value stored as --- reads back as --- Select ---, the same text the settings
            // give for ParametricField.topentry.
            assertEquals(type, "--- Select ---", s.getParameter("ParametricField.topentry"));
        }
    }

    @Test
    public void pagesFindTheirUserAndSecurityString() throws Exception {
        for (String type : TYPES) {
            PortalService s = service(type);
            boolean standalone = type.equals("STANDALONE");
            // STANDALONE reports a null user name and an empty security string; every other type
            // reports alice and the string read from the server in start().
            assertEquals(type, standalone ? null : "alice", s.getUser().getName());
            assertEquals(type, standalone ? "" : security, s.getSecurityString());
        }
        // users the portal names otherwise, or the user server does not know
        Object[] page = page("SYBASE");
        // Replacing the directory-name form with the bare name still yields alice.
        http.setRemoteUser("alice");
        assertEquals("alice", ServiceFactory.getService(page[0], page[1], "Retrieval").getUser().getName());
        page = page("VIGNETTE7");
        // A Vignette user whose name is null comes back as default.
        http.getSession().setAttribute(User.class.getName(), new User(null));
        assertEquals("default", ServiceFactory.getService(page[0], page[1], "Retrieval").getUser().getName());
        page = page("DEFAULT");
        // For a user the server does not know, the security string is empty rather than an error.
        http.getSession().setAttribute("APSLTransferUser", "nobody");
        assertEquals("", ServiceFactory.getService(page[0], page[1], "Retrieval").getSecurityString());
        page = page("DEFAULT");
        // The session's APSLTransferUser wins over the request parameter of the same name.
        http.addParameter("APSLTransferUser", "bob"); // the request names another user than the host
        assertEquals("alice", ServiceFactory.getService(page[0], page[1], "Retrieval").getUser().getName());
        // JSR168 is the type that throws here, with the message checked below, when its principal
        // is unknown to the server.
        Object[] stranger = page("JSR168");
        renderRequest.setUserPrincipal(() -> "nobody");
        assertEquals("could not create user in community",
            assertThrows(APSLException.class, () -> ServiceFactory.getService(stranger[0], stranger[1], "Retrieval")).getMessage());
    }

    @Test
    public void pagesReadThePortletSettings() throws Exception {
        for (String type : TYPES) {
            PortalService s = service(type);
            // Each type reads the portlet-only key, the rewritten IDOLPort and, for an absent key,
            // the caller's default.
            assertEquals(type, "--- Select ---", s.readConfigParameter("ParametricField.topentry", "x"));
            assertEquals(type, port, s.readConfigParameter("IDOLPort", "x"));
            assertEquals(type, "preset", s.readConfigParameter("NoSuchKey", "preset"));
        }
        PortletConfigFile config = service("DEFAULT").getConfig();
        // The number of names matches getNumberOfPortlets, and comparing the list with a TreeSet
        // copy proves they come back sorted with no duplicates.
        List names = Collections.list(config.getPortletNames());
        assertEquals(config.getNumberOfPortlets(), names.size());
        assertTrue(names.containsAll(Arrays.asList("Agents", "Retrieval")));
        assertEquals(new ArrayList(new TreeSet(names)), names);
        assertEquals(port, config.getPortletParam("Agents", "UserPort", "x"));
        assertEquals("127.0.0.1", config.getDefaultParam("IDOLHost", "x"));
        // ParametricField.topentry is not a default setting, only a Retrieval one, so the default
        // lookup falls back to x.
        assertEquals("x", config.getDefaultParam("ParametricField.topentry", "x"));

        Object[] page = page("DEFAULT");
        // A settings path that does not exist makes the factory throw, and the message names the
        // missing file.
        http.getSession().setAttribute("APSLTransferConfigPath", cfg + ".missing");
        assertTrue(assertThrows(APSLException.class, () -> ServiceFactory.getService(page[0], page[1], "Retrieval"))
            .getMessage().contains("Configuration file could not be read - file not found"));
        // settings named in the request in another folder than the host's or the web application's
        File elsewhere = new File(tmp.newFolder("elsewhere"), "portletSettings.cfg");
        Files.copy(new File(cfg).toPath(), elsewhere.toPath());
        Object[] named = page("DEFAULT");
        // The request parameter naming the other folder is ignored; the settings still come from
        // the session's path.
        http.addParameter("APSLTransferConfigPath", elsewhere.getPath());
        assertEquals(cfg, ServiceFactory.getService(named[0], named[1], "Retrieval").getConfig().getFilename());
        Object[] clever = page("CLEVERPATH");
        http.setParameter("config", elsewhere.getPath());
        // The CleverPath page, whose settings path is a request parameter, fails with
        // APSLException when that parameter names the other folder.
        assertThrows(APSLException.class, () -> ServiceFactory.getService(clever[0], clever[1], "Retrieval"));
        // an Oracle portlet whose settings file is missing
        Object[] oracle = page("ORACLE9I");
        ((AutonomyPortlet) ((oracle.portal.provider.v1.PortletRenderRequest) http.getAttribute("oracle.portal.PortletRenderRequest"))
            .getPortlet()).setCfgFilePath(cfg + ".missing");
        // A missing settings file for an Oracle 9i portlet does not throw; readConfigParameter
        // just returns the caller's default.
        assertEquals("x", ServiceFactory.getService(oracle[0], oracle[1], "Retrieval").readConfigParameter("IDOLPort", "x"));
    }

    @Test
    public void administratorEditsThePortletSettings() throws Exception {
        PortletConfigFile config = service("DEFAULT").getConfig();
        // The Agents portlet gets two settings of its own; IDOLProtocol is set to null, after
        // which lookups give http.
        config.setPortletParam("Agents", "IDOLTimeout", "500");
        config.setPortletParam("Agents", "IDOLRetries", "2");
        config.setPortletParam("Agents", "IDOLProtocol", null);
        // Removing a setting from an unknown portlet passes without an exception.
        config.removePortletParam("NoSuchPortlet", "IDOLPort");
        String[] keys = config.listPortletKeys("Agents");
        PortletConfigEntry[] entries = config.listPortletParamEntries("Agents");
        // Agents lists exactly the default keys in the same order; Retrieval has one more key, its
        // portlet-only topentry, and an unknown portlet lists the defaults.
        assertEquals(Arrays.asList(config.listDefaultKeys()), Arrays.asList(keys));
        assertEquals(keys.length + 1, config.listPortletKeys("Retrieval").length);
        assertEquals(Arrays.asList(keys), Arrays.asList(config.listPortletKeys("NoSuchPortlet")));
        int timeout = Arrays.asList(keys).indexOf("IDOLTimeout"), retries = Arrays.asList(keys).indexOf("IDOLRetries");
        // Entries and values are indexed like the keys. The timeout set to 500 reports
        // OVERIDES_DEFAULT, while the retries set to 2 still reports IS_DEFAULT.
        assertEquals(PortletConfigEntry.OVERIDES_DEFAULT, entries[timeout].getType());
        assertEquals("500", config.listPortletValues("Agents")[timeout]);
        assertEquals(PortletConfigEntry.IS_DEFAULT, entries[retries].getType());
        assertEquals("http", config.getPortletParam("Agents", "IDOLProtocol", "x"));
        assertEquals(PortletConfigEntry.IS_PORTLET_ONLY, new PortletConfigEntry(config, "Retrieval", "ParametricField.topentry").getType());
        assertEquals(PortletConfigEntry.NOT_FOUND, new PortletConfigEntry(config, "Retrieval", "NoSuchKey").getType());

        // saved for a plain portal: kept whole
        config.writeAccordingToPortal(service("DEFAULT"));
        PortletConfigFile.reset();
        config = PortletConfigFile.getInstance(cfg);
        assertEquals("500", config.getPortletParam("Agents", "IDOLTimeout", "x"));
        // Removing the override falls back to the default, 10000.
        config.removePortletParam("Agents", "IDOLTimeout");
        assertEquals("10000", config.getPortletParam("Agents", "IDOLTimeout", "x"));
        config.setPortletParam("Agents", "IDOLTimeout", "2500");
        config.setPortletParam("Agents", "IDOLTimeout", "10000"); // back on the default: the portlet's entry goes
        assertEquals(PortletConfigEntry.IS_DEFAULT, new PortletConfigEntry(config, "Agents", "IDOLTimeout").getType());
        // saved inside PiB: the portal names the query, user and category servers
        PortalService pib = service("PIB4POST470");
        // Writing under PiB drops QueryHost and UserPort from the defaults, while IDOLPort and the
        // Agents timeout stay as they were.
        pib.getConfig().writeAccordingToPortal(pib);
        PortletConfigFile.reset();
        config = PortletConfigFile.getInstance(cfg);
        assertEquals("gone", config.getDefaultParam("QueryHost", "gone"));
        assertEquals("gone", config.getDefaultParam("UserPort", "gone"));
        assertEquals(port, config.getDefaultParam("IDOLPort", "gone"));
        assertEquals("10000", config.getPortletParam("Agents", "IDOLTimeout", "x"));
    }

    @Test
    public void pagesReachTheServersOfTheirSettings() throws Exception {
        for (String type : TYPES) {
            // Clearing the connections before each type makes every service open its servers from
            // its own settings instead of reusing the previous type's.
            reset();
            PortalService s = service(type);
            assertEquals(type, security, PortletUtils.getUserSecurityString(s.getUAServer(), "alice"));
            assertTrue(type, s.getDRE().aciActionExecute(new AciAction("GetStatus")).checkForSuccess());
            assertTrue(type, s.getClassServer().aciActionExecute(new AciAction("GetStatus")).checkForSuccess());
            assertEquals(type, "alice", s.getIDOLService().useUserFunctionality().getUser("alice").getUsername());
        }
        // two pages asking for the shared service at once on its first use
        reset();
        // Called only so that http holds a DEFAULT page for the subclass below.
        page("DEFAULT");
        CountDownLatch building = new CountDownLatch(1), release = new CountDownLatch(1);
        // This service signals building and then blocks inside getUserConnection until release is
        // counted down, which holds the first build of the shared IDOL service open.
        PortletService slow = new PortletService(http, new MockHttpServletResponse(), "Retrieval") {
            protected AciConnectionDetails getUserConnection() {
                building.countDown();
                try { release.await(); } catch (InterruptedException e) { }
                return super.getUserConnection();
            }
        };
        // The slow build runs on its own thread while the main thread waits until it is inside
        // getUserConnection.
        new Thread(slow::getIDOLService).start();
        building.await();
        PortalService other = service("DEFAULT");
        Object[] seen = new Object[1];
        // Any exception is stored in seen, so the final assertEquals fails on it rather than the
        // thread dying silently.
        Thread reader = new Thread(() -> {
            try { seen[0] = other.getIDOLService().useUserFunctionality().getUser("alice").getUsername(); } catch (Exception e) { seen[0] = e; }
        });
        reader.start();
        // The reader gets up to half a second while the first build is still blocked, then the
        // build is released and the reader is awaited in full.
        reader.join(500);
        release.countDown();
        reader.join();
        assertEquals("alice", seen[0]);
        // settings whose ports are no numbers
        String text = new String(Files.readAllBytes(new File(cfg).toPath()), "UTF-8").replace("Port=" + port, "Port=none");
        Files.write(new File(cfg + ".bad").toPath(), text.getBytes("UTF-8"));
        Object[] page = page("DEFAULT");
        http.getSession().setAttribute("APSLTransferConfigPath", cfg + ".bad");
        reset();
        PortalService s = ServiceFactory.getService(page[0], page[1], "Retrieval");
        // With unparsable ports, getDRE, getUAServer and getSecurityString all return null rather
        // than throwing.
        assertNull(s.getDRE());
        assertNull(s.getUAServer());
        assertNull(s.getSecurityString());
    }

    @Test
    public void portalServerSettingsOverlayThePortletSettings() throws Exception {
        // the portal names its user server (UA) and query engine (DRE); nothing listens on port 1
        Files.write(new File(dir, "portal.cfg").toPath(), ("\n[Servers]\nUAHost=127.0.0.1\nUAPort=" + port
            + "\nDREHost=127.0.0.1\nDREPort=1\n[Language]\nCharacterEncoding=ISO-8859-1\n").getBytes("UTF-8"), StandardOpenOption.APPEND);
        PortalService s = service("PIB4POST470");
        assertEquals(port, s.readConfigParameter("UserPort", "x"));
        assertEquals("1", s.readConfigParameter("QueryPort", "x"));
        assertEquals(security, s.getSecurityString());
        assertEquals("ISO-8859-1", s.readConfigParameter("CharacterEncoding", "x"));
        // The portal's encoding is applied to the PiB page's response as its content type.
        assertEquals("text/html; charset=ISO-8859-1", pibResponse.getContentType());
        // the PiB administration pages lay the same settings over theirs
        PortalDistributor.getInstance(dir.getPath()).flushObjectStore();
        PortletConfigFile.reset();
        reset();
        s = service("PIB4ADMIN");
        assertEquals(port, s.readConfigParameter("UserPort", "x"));
        assertEquals(security, s.getSecurityString());
    }

    @Test
    public void standalonePageIsServedOnceMarked() throws Exception {
        // The first request is served by StandaloneService, and afterwards the session marker is
        // gone, so a second request fails to find a user.
        Object[] page = page("STANDALONE");
        assertTrue(ServiceFactory.getService(page[0], page[1], "Retrieval") instanceof StandaloneService);
        assertNull(http.getSession().getAttribute(StandaloneService.SESSION_ATTRIB_NAME));
        assertTrue(assertThrows(APSLException.class, () -> ServiceFactory.getService(page[0], page[1], "Retrieval"))
            .getMessage().contains("Could not read username"));
        // Marking a null session does not throw.
        StandaloneService.markAsStandalone(null);
        // marked before any page read the settings
        PortletConfigFile.reset();
        StandaloneService.markAsStandalone(http.getSession());
        assertTrue(assertThrows(APSLException.class, () -> ServiceFactory.getService(page[0], page[1], "Retrieval"))
            .getMessage().contains("Unable to retrieve singleton configuration object"));
    }

    @Test
    public void pagesLogToTheirUsersLogFile() throws Exception {
        for (String type : TYPES) {
            PortalService s = service(type);
            s.log("logged by " + type + ".");
            // The temp folder reported is the JVM's java.io.tmpdir for every type.
            assertEquals(type, System.getProperty("java.io.tmpdir"), s.getTempDir());
        }
        // The log file is named after the user inside dir, where setup pointed LogDirectory.
        String log = new String(Files.readAllBytes(new File(dir, "alice").toPath()), "UTF-8");
        for (String type : TYPES)
            assertEquals(type, !type.matches("STANDALONE|PIB4ADMIN"), log.contains("logged by " + type + "."));
        // logging switched off
        Files.write(new File(cfg + ".off").toPath(), "[Default]\nDoLogging=false\n".getBytes("UTF-8"));
        Object[] page = page("DEFAULT");
        http.getSession().setAttribute("APSLTransferConfigPath", cfg + ".off");
        http.getSession().setAttribute("APSLTransferUser", "bob");
        ServiceFactory.getService(page[0], page[1], "Retrieval").log("not logged");
        assertFalse(new File(dir, "bob").exists());
    }
}
