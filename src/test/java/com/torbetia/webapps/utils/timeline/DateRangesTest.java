/*
 * Checks that a date timeline puts dated document counts into consecutive day or month ranges and
 * fills gaps with zero counts. It also checks that ranges keep date order whatever the input
 * order, and that bad dates and periods are refused. The first test reads the document-date counts
 * of one cluster from a local ACI server's parametric values; the others pass epoch-second strings
 * directly. Each test runs with UTC as the default zone and puts the saved zone back afterward.
 */
package com.torbetia.webapps.utils.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import aciserver.AciServer;
import com.torbetia.TestPortal;
import com.torbetia.aci.AciConnectionDetails;
import com.torbetia.aci.ActionParameter;
import com.torbetia.aci.businessobjects.ParametricFieldValue;
import com.torbetia.aci.services.ParametricRetrievalFunctionality;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DateRangesTest {
    private final TimeZone zone = TimeZone.getDefault();

    /** The periods step in the default zone; the stand-in's dates and those below are UTC midnights. */
    @Before
    public void utc() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void dailyTimelineOfTheStandInsDocumentDates() throws Exception {
        AciServer server = AciServer.start(0, null);
        DateRanges ranges = new DateRanges("day");
        try {
            AciConnectionDetails details = TestPortal.details(server);
            ArrayList params = new ArrayList();
            params.add(new ActionParameter("Text", "*"));
            params.add(new ActionParameter("FieldText", "MATCH{Energy}:CLUSTER"));
            // Each DREDATE value of the documents that match the field text comes with its
            // document count and becomes one addDate call.
            for (Object o : new ParametricRetrievalFunctionality(details).getQueryParametricFieldValuesWithCount("DREDATE", params)) {
                ParametricFieldValue value = (ParametricFieldValue) o;
                ranges.addDate(value.getName(), value.getDocumentCount());
            }
        } finally {
            server.stop();
        }
        // six documents from 2017-01-12 to 2019-03-08: one range per day, the days between at 0
        assertEquals(786, ranges.size());
        assertEquals(0, ranges.getMinCount());
        assertEquals(1, ranges.getMaxCount());
        // 1484179200000 ms is the first document's UTC midnight, and the first range lasts
        // 86400000 ms, one day.
        assertEquals(1484179200000L, ranges.getStartTime(0).getTime());
        assertEquals(1484179200000L + 86400000L, ranges.getEndTime(0).getTime());
        int total = 0;
        for (Iterator it = ranges.iterator(); it.hasNext(); ) {
            total += ((DateRanges.DateRange) it.next()).getCount();
        }
        // Filling gaps adds ranges but no counts, so the sum comes back to the six documents.
        assertEquals(6, total);
    }

    @Test
    public void monthlyDatesFillGapsInAnyOrderAndMistakesAreRefused() {
        DateRanges ranges = new DateRanges("month");
        ranges.addDate("1609459200", 2); // 2021-01-01
        ranges.addDate("1614556800", 3); // 2021-03-01, February filled with 0
        ranges.addDate("1606780800", 4); // 2020-12-01
        // December was added last yet comes first, and February, never added, holds 0.
        assertEquals("4 2 0 3", counts(ranges));
        ranges.addDate("1612137600", 7); // February may take its count once
        assertEquals("4 2 7 3", counts(ranges));
        // March's range ends 31 days after its start at 1614556800 s, at 1617235200000 ms.
        assertEquals(1617235200000L, ranges.getEndTime(3).getTime());

        // Each pair of period and date must throw IllegalArgumentException. The cases are February
        // again once it has a count, a date one day after February's start (which opens no month),
        // a non-number, and an unknown period.
        String[][] mistakes = {{"month", "1612137600"}, {"month", "1612224000"}, {"month", "soon"}, {"fortnight", "1612137600"}};
        for (String[] m : mistakes) {
            try {
                (m[0].equals("month") ? ranges : new DateRanges(m[0])).addDate(m[1], 1);
                fail(m[0] + " " + m[1]);
            } catch (IllegalArgumentException expected) {
            }
        }
        // Refused dates leave the counts unchanged.
        assertEquals("4 2 7 3", counts(ranges));
    }

    /** Months from the 31st step as the gaps were filled (31 Jan, 28 Feb, 28 Mar); local midnights step in the local zone, also into summer time. */
    @Test
    public void periodsStepLikeTheFilledGaps() {
        DateRanges months = new DateRanges("month");
        months.addDate("1612051200", 1); // 2021-01-31
        months.addDate("1616889600", 3); // 2021-03-28, 28 February filled with 0
        assertEquals("1 0 3", counts(months));
        assertEquals(1619568000000L, months.getEndTime(2).getTime()); // 2021-04-28

        // London moves to summer time between the two dates below.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        DateRanges days = new DateRanges("day");
        days.addDate("1616716800", 1); // 2021-03-26 00:00 GMT
        days.addDate("1617058800", 2); // 2021-03-30 00:00 BST
        // Both dates are local midnights four days apart, though only 342000 s (95 hours) of UTC
        // time separate them; five ranges show that the days step in local time.
        assertEquals("1 0 0 0 2", counts(days));
    }

    private static String counts(DateRanges ranges) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ranges.size(); i++) {
            sb.append(i > 0 ? " " : "").append(ranges.getCount(i));
        }
        return sb.toString();
    }
}
