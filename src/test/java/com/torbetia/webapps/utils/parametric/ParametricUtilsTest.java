/*
 * Checks that ParametricUtils builds a one-level tree per parametric field from a local AciServer.
 * The root is named after the field, and each child is a field value with its document count, in
 * descending count order. Display names come from the field's value mappers, and the values helper
 * feeds the field info with the tree's value names. A second field can be restricted by FieldText
 * on the first field's value, while a blank or unknown field yields no tree.
 */
package com.torbetia.webapps.utils.parametric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import aciserver.AciServer;
import com.torbetia.TestPortal;
import com.torbetia.aci.AciConnectionDetails;
import com.torbetia.aci.ActionParameter;
import com.torbetia.aci.services.ParametricRetrievalFunctionality;
import com.torbetia.tree.Tree;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ParametricUtilsTest {
    private AciServer server;
    private ParametricRetrievalFunctionality parametric;

    @Before
    public void start() throws Exception {
        // A fresh server on a free port for each test; the parametric service reaches it through
        // the connection details from TestPortal.
        server = AciServer.start(0, null);
        AciConnectionDetails details = TestPortal.details(server);
        parametric = new ParametricRetrievalFunctionality(details);
    }

    @After
    public void stop() {
        server.stop();
    }

    private static ArrayList query(String text, String fieldText) {
        ArrayList params = new ArrayList();
        params.add(new ActionParameter("Text", text));
        // The second slot is always present and holds null when there is no field text.
        params.add(fieldText == null ? null : new ActionParameter("FieldText", fieldText));
        return params;
    }

    /** Lays out the tree's values as "name docs", and stores their names in the field info. */
    private static String values(Tree tree, ParametricFieldInfo field) {
        StringBuilder sb = new StringBuilder();
        List names = new ArrayList();
        for (Object o : tree.getRoot().getChildren()) {
            ParametricNode node = (ParametricNode) o;
            sb.append(sb.length() > 0 ? ", " : "").append(node.getName()).append(' ').append(node.getNumResultDocs());
            names.add(node.getName());
        }
        // Setting the value names lets getValueDisplayNames map them in tree order.
        field.setIDOLValues(names);
        return sb.toString();
    }

    @Test
    public void navigationTreesListTwoFieldsValuesWithCountsAndDisplayNames() throws Exception {
        ParametricFieldInfo category = new ParametricFieldInfo("CATEGORY", "Category");
        // The two lists pair up by position, so technology shows as Sci-Tech and markets as Money.
        category.addFieldValueMapper(new CSVFieldValueMapper("technology,science,policy,markets", "Sci-Tech,Research,Policy making,Money"));
        Tree tree = new ParametricUtils(parametric, category).buildInitialTree(query("energy transport health", null));
        assertEquals("CATEGORY", tree.getRoot().getName());
        assertTrue(tree.getRoot().isExpanded());
        // Values come back in descending count order.
        assertEquals("Policy 8, Science 6, Technology 4, Markets 2", values(tree, category));
        // display names come back as configured, whichever constructor the mapper had
        assertEquals(Arrays.asList("Policy making", "Research", "Sci-Tech", "Money"), category.getValueDisplayNames());
        // Lookup ignores case: a mapper built from Science answers for science.
        assertEquals("Research", new CSVFieldValueMapper(Arrays.asList("Science"), Arrays.asList("Research")).mapToDiplayName("science"));
        // A path made from the lower-case value still finds the Science node.
        assertEquals(6, ((ParametricNode) tree.findNode(new ParametricPath("science"))).getNumResultDocs());
        assertNull(tree.findNode(new ParametricPath("Nothing")));

        // the second field, restricted to the chosen category
        ParametricFieldInfo author = new ParametricFieldInfo("AUTHOR");
        // Shows values exactly as the server returns them.
        author.addFieldValueMapper(new UnmodifiedFieldValueMapper());
        // FieldText limits the author counts to documents in the Policy category.
        Tree authors = new ParametricUtils(parametric, author).buildInitialTree(query("energy transport health", "MATCH{Policy}:CATEGORY"));
        assertEquals("Anna Lee 2, Claire Martin 2, Jane Smith 2, Tom Wilson 2", values(authors, author));
        assertEquals("Jane Smith", author.getValueDisplayNames().get(2));
    }

    @Test
    public void unmappedValuesAreDroppedAndABlankOrEmptyFieldGivesNoTree() throws Exception {
        CSVFieldValueMapper mapper = new CSVFieldValueMapper("technology,science", "Sci-Tech,Research");
        // Values with no mapping, the empty one included, are dropped from the result.
        assertEquals(Arrays.asList("Research"), mapper.mapToDisplayNames(Arrays.asList("Science", "Markets", "")));
        // With fewer display names than values, the unpaired value maps to the empty string.
        assertEquals("", new CSVFieldValueMapper("technology,science", "Sci-Tech").mapToDiplayName("science"));

        // A field name made only of spaces gives no tree, and neither does a field the server does
        // not know.
        assertNull(new ParametricUtils(parametric, new ParametricFieldInfo(" ")).buildInitialTree(query("*", null)));
        assertNull(new ParametricUtils(parametric, new ParametricFieldInfo("NOSUCHFIELD")).buildInitialTree(query("*", null)));
    }
}
