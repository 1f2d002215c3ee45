/*
 * Checks the static HTML and request helpers in Functions by comparing their output strings. The
 * select builders are checked for the selected marker and the disabled attribute. The colour
 * picker is checked against the portal's palette, and the colour darkener for channel arithmetic
 * and bad input. The request, session and markup helpers are checked against Spring's servlet
 * mocks. Most assertions look for a substring or a count rather than the whole markup.
 */
package com.torbetia.portal4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;

/** P11: the page helpers in Functions. */
public class FunctionsHelpersTest {

    /**
     * Counts occurrences of part: a limit of -1 keeps trailing empty pieces, so "a,b," split on
     * "," gives 3 pieces and a count of 2; quote makes part literal rather than a regex.
     */
    private static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void selectsAndTheColourPickerMarkTheCurrentValue() throws Exception {
        String[] values = {"a_b", "c", "d"};
        // Underscores in a value become spaces in the option label but stay in the value
        // attribute; an option that is not selected keeps two spaces before the closing bracket.
        assertEquals("<select name=\"s\" >\n<option value=\"a_b\"  >a b</option>\n<option value=\"c\" selected >c</option>\n"
            + "<option value=\"d\"  >d</option>\n</select>", Functions.f_createSelect("s", values, "c"));
        assertTrue(Functions.f_createSelect("s", values, "C", true).startsWith("<select name=\"s\" disabled >"));
        // The uppercase C selects nothing through f_createSelect but selects c through
        // f_createSelectNoLCase, so only the latter matches across case.
        assertEquals(0, count(Functions.f_createSelect("s", values, "C", true), "selected"));
        assertTrue(Functions.f_createSelectNoLCase("s", values, "C", false).contains("<option value=\"c\" selected >"));
        // A fourth string argument adds a leading option whose label is that value lower-cased
        // with underscores as spaces: Any_Value becomes any value.
        assertTrue(Functions.f_createSelect("s", values, "d", "Any_Value").startsWith("<select name=\"s\">\n<option value=\"Any_Value\">any value</option>"));
        assertTrue(Functions.f_createSelect("n", new int[] {5, 10}, 10).contains("<option value=\"10\" selected >10</option>"));
        assertTrue(Functions.f_createSelect("n", new long[] {5L, 10L}, 5L).contains("<option value=\"5\" selected >5</option>"));
        String multiple = Functions.f_createMultipleSelect("m", values, new String[] {"a_b", "d"}, "3");
        assertTrue(multiple.contains("<option value=\"a_b\" selected >a b</option>") && multiple.contains("<option value=\"d\" selected >"));
        assertEquals(2, count(multiple, "selected"));
        // A null list of values gives a None placeholder instead of an empty select.
        assertTrue(Functions.f_createMultipleSelect("m", null, null, "3").contains("--- None ---"));

        // the palette of [StyleDefaults] PortletColorsCSV, else the built-in one; no match checks the last colour
        PortalInfo info = new PortalInfo("src/main/webapp/WEB-INF/config/portal.cfg");
        // The current value is matched without regard to case: #6699CC checks the lower-case
        // #6699cc swatch among the five.
        String colours = Functions.f_displayColors(info, "bd", "#6699CC");
        assertEquals(5, count(colours, "type=\"radio\""));
        assertTrue(colours.contains("value=\"#6699cc\" style=\"background-color:#6699cc\" checked"));
        // This overload takes a string in place of PortalInfo; the empty one yields 21 swatches.
        String fallback = Functions.f_displayColors("", "bd", "no colour");
        assertEquals(21, count(fallback, "type=\"radio\""));
        assertTrue(fallback.contains("value=\"#FFFFFF\" style=\"background-color:#FFFFFF\" checked"));
    }

    @Test
    public void colourDarkenerScalesEachChannelAndRejectsBadColours() {
        // Each channel is scaled and truncated: AE=174 times 0.5 gives 87=57, FF=255 gives 127.5,
        // truncated to 127=7f, and E0=224 gives 112=70; the output is lower-case hex whatever the
        // case of the input.
        assertEquals("#577f70", Functions.f_colorDarkener("#AEFFE0", 0.5));
        assertEquals("#577f70", Functions.f_colorDarkener("#aeffe0", 0.5));
        assertEquals("#010101", Functions.f_colorDarkener("#0a0B0c", 0.1));
        // Signed digits, non-hex letters, a colour name and a five-digit string all raise
        // NumberFormatException with the same message prefix.
        for (String bad : new String[] {"#-F-F-F", "#GGHHII", "red", "#12345"}) {
            try {
                Functions.f_colorDarkener(bad, 0.5);
                fail(bad);
            } catch (NumberFormatException e) {
                assertTrue(e.getMessage().startsWith("Invalid string given"));
            }
        }
        // f_padWithZeros pads with zeros on the left up to the width and leaves a longer string as
        // it is.
        assertEquals("00AEF", Functions.f_padWithZeros("AEF", 5));
        assertEquals("ABCDEF", Functions.f_padWithZeros("ABCDEF", 3));
    }

    @Test
    public void requestSessionAndMarkupHelpers() throws Exception {
        MockServletContext context = new MockServletContext("file:src/main/webapp");
        MockHttpServletRequest request = new MockHttpServletRequest(context);
        request.setContextPath("/portal");
        request.addParameter("q", "a b&c");
        request.addParameter("password", "secret");
        request.addParameter("db", new String[] {"one", "two"});
        // The password parameter is left out, a space becomes + and & becomes %26, and a repeated
        // parameter appears once per value; true gives a leading ?, false a leading &.
        assertEquals("?q=a+b%26c&db=one&db=two", Functions.f_requestToQueryString(request, true));
        // Parameters named in the array are dropped as well.
        assertEquals("&q=a+b%26c", Functions.f_requestToQueryStringAndStrip(request, false, new String[] {"db"}));
        // A missing parameter gives the supplied default, and an unknown charset name makes
        // f_URLEncode return an empty string.
        assertEquals("a b&c|none|", Functions.safeRequestGet(request, "q", "x") + "|" + Functions.safeRequestGet(request, "page", "none")
            + "|" + Functions.f_URLEncode("x", "no-such-charset"));
        assertArrayEquals(new String[] {"one", "two"}, Functions.safeRequestValuesGet(request, "db", null));
        assertArrayEquals(new String[] {"all"}, Functions.safeRequestValuesGet(request, "x", new String[] {"all"}));
        // The request's context path is cut from the front of a path; a path outside it comes back
        // unchanged.
        assertEquals("/portlets", Functions.f_resolveContext(request, "/portal/portlets"));
        assertEquals("/other", Functions.f_resolveContext(request, "/other"));
        // The folder is looked up below the webapp directory given to the mock context, after the
        // context path is removed; a missing folder gives null.
        assertArrayEquals(new String[] {"no_pane"}, Functions.f_getFilesInFolder(context, request, "/portal/portlets"));
        assertNull(Functions.f_getFilesInFolder(context, request, "/portal/missing"));

        assertFalse(Functions.f_browserIsIE(request));
        // IE is detected from the MSIE token in User-Agent; a request with no such header counts
        // as not IE.
        request.addHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)");
        assertTrue(Functions.f_browserIsIE(request));

        MockHttpSession session = new MockHttpSession(context);
        // These attributes give f_invalidateSession something to clear; afterwards no attribute
        // names remain.
        session.setAttribute("a", "1");
        session.setAttribute("b", "2");
        assertEquals("align=\"center\"", Functions.f_getTableCenter(session));
        Functions.f_invalidateSession(session);
        assertFalse(session.getAttributeNames().hasMoreElements());

        // f_displayError escapes <, >, both kinds of quote and & as HTML entities, with the single
        // quote as &#39;.
        assertTrue(Functions.f_displayError("<b>\"x\" & 'y'</b>").contains("&lt;b&gt;&quot;x&quot; &amp; &#39;y&#39;&lt;/b&gt;"));
        assertTrue(Functions.f_displayCancelButton("p").contains("href='javascript:history.back()'>Cancel</a>"));
        // A null target still yields a Back link.
        assertTrue(Functions.f_displayBackButton(null).contains(">Back</a>"));
    }
}
