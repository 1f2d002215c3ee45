/*
 * Checks that CustomPropertyList loads the custom properties from a copy of the portlet settings
 * file named in the session, stopping at the first missing number. It also checks that each
 * CustomProperty reports its permitted values, default and restriction. After the first load the
 * list is kept, so a later getInstance call returns the same object whatever portal it is given.
 */
package com.torbetia.portlet.docmanserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torbetia.APSL.PortalService;
import com.torbetia.APSL.ServiceFactory;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import javax.servlet.http.HttpSession;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class CustomPropertyListTest {
    /**
     * Gives each run its own folder for the edited settings copy, removed after the test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** L8: a document-manager page reads the custom properties of its portlet's settings, up to the first gap in their numbers. */
    @Test
    public void pageReadsTheCustomPropertiesOfItsSettings() throws Exception {
        File cfg = tmp.newFile("portletSettings.cfg");
        // Copies the shipped settings and inserts a property numbered 3 right after number 1, so
        // number 2 is missing and the inserted property must not be read.
        Files.write(cfg.toPath(), new String(Files.readAllBytes(Paths.get("src/main/webapp/WEB-INF/config/portletSettings.cfg")), "UTF-8")
            .replace("CustomTags.1.name=Reviewer", "CustomTags.1.name=Reviewer\nCustomTags.3.name=After a gap").getBytes("UTF-8"));
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/portlets/docman/properties.jsp");
        HttpSession session = request.getSession();
        session.setAttribute("APSLTransferUser", "alice");
        session.setAttribute("APSLPortletDir", "/portlets");
        // The service reads its settings path from this session attribute, so the edited temporary
        // copy is used instead of the shipped file.
        session.setAttribute("APSLTransferConfigPath", cfg.getPath());
        PortalService portal = ServiceFactory.getService(request, new MockHttpServletResponse(), "DocMan");

        CustomPropertyList list = CustomPropertyList.getInstance(portal);
        // Each name is followed by a comma, the last one included; the property after the gap is
        // absent.
        assertEquals("Project_Code,Reviewer,", list.getCustomPropertyNamesCSV());
        CustomProperty code = (CustomProperty) list.getCustomProperties().get(0);
        CustomProperty reviewer = (CustomProperty) list.getCustomProperties().get(1);
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), code.getPermittedValues());
        assertEquals("Beta", code.getDefaultValue());
        assertTrue(code.isRestrictedValued());
        assertFalse(reviewer.isRestrictedValued());
        // A property with no permitted values is unrestricted and defaults to the empty string,
        // which toString prints after two spaces.
        assertEquals("", reviewer.getDefaultValue());
        assertEquals("Name:  Reviewer\nValues are unrestricted\nDefault value:  \n", reviewer.toString());
        // The null portal shows that the settings are not read again and the kept list is
        // returned.
        assertSame(list, CustomPropertyList.getInstance(null));
    }
}
