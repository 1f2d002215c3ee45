package com.torbetia.webapps.utils.timeline;

import com.torbetia.utilities.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * A range of dates between two dates associated with a number. The number is defined by a specified period. This class
 * contains a period date and multiple date-number couples. Period date is used to decide the gap between every two dates.
 * The date-number couples stores the information of documents. A date-number couple means the date and how many
 * documents are published in that date. Every day's date-number couple will be maintained by a
 * <code>DateRanges</code> instance. Every two dates between two dates will become a DateRange instance. So a
 * <code>DateRanges</code> instance will have many <code>DateRange</code>instances.<code>DateRange</code>has
 * three properties, start date, end date and number.
 */
public class DateRanges {

    /**
     * Period by second.
     */
    public final static String PERIOD_SECOND = "second";


    /**
     * Period by minute.
     */
    public final static String PERIOD_MINUTE = "minute";


    /**
     * Period by hour.
     */
    public final static String PERIOD_HOUR = "hour";


    /**
     * Period by day.
     */
    public final static String PERIOD_DAY = "day";


    /**
     * Period by week.
     */
    public final static String PERIOD_WEEK = "week";


    /**
     * Period by month.
     */
    public final static String PERIOD_MONTH = "month";


    /**
     * Period by year.
     */
    public final static String PERIOD_YEAR = "year";

    /**
     * Date-number couples.
     */
    private Map dateRanges;

    /**
     * Period.
     */
    private String period;

    /**
     * Calendar field matching the period.
     */
    private int datefield;


    /**
     * Creates an instance of this class.
     *
     * @param period Period by which to create date ranges.
     */
    public DateRanges(String period) {
        setPeriod(period);
        // The TreeMap keeps dates in ascending order. addDate and the index lookups rely on
        // firstKey being the earliest date.
        this.dateRanges = new TreeMap();
    }


    /**
     * Sets the period of this date range.
     *
     * @param period Period.
     */
    private void setPeriod(String period) {
        // A valid period always overwrites this 0. An unknown one throws before the fields change.
        int datefield = 0;
        if (period == null) {
            throw new IllegalArgumentException("Period is invalid.");
        }
        // Interning lets the == checks below match the interned literal constants, so equal
        // strings built at runtime are still accepted.
        period = period.intern();
        if (period == PERIOD_SECOND) {
            datefield = Calendar.SECOND;
        } else if (period == PERIOD_MINUTE) {
            datefield = Calendar.MINUTE;
        } else if (period == PERIOD_HOUR) {
            // Calendar.HOUR and Calendar.HOUR_OF_DAY both add whole hours, so stepping is the same
            // with either.
            datefield = Calendar.HOUR;
        } else if (period == PERIOD_DAY) {
            datefield = Calendar.DAY_OF_MONTH;
        } else if (period == PERIOD_WEEK) {
            // Adding one WEEK_OF_YEAR advances the date by seven days.
            datefield = Calendar.WEEK_OF_YEAR;
        } else if (period == PERIOD_MONTH) {
            datefield = Calendar.MONTH;
        } else if (period == PERIOD_YEAR) {
            datefield = Calendar.YEAR;
        } else {
            throw new IllegalArgumentException("Period is invalid.");
        }
        this.period = period;
        this.datefield = datefield;
    }

    /**
     * Adds a start date with a count.
     *
     * @param startDate Start date.
     * @param count     Count of this date.
     */
    public void addDate(String startDate, int count) {
        if (count < 0) {
            throw new IllegalArgumentException("The input count invalid.");
        }
        // startDate is a count of seconds since the epoch, held as text. Text that does not parse
        // gives 0, which is rejected as well. For example, "1200000000" becomes 1200000000000
        // milliseconds.
        long seconds = StringUtils.atol(startDate, 0);
        if (seconds == 0) {
            throw new IllegalArgumentException("The start date is invalid.");
        }
        Date start = new Date(seconds * 1000);
        if (this.dateRanges.isEmpty()) {
            this.dateRanges.put(start, new Integer(count));
        } else {
            if (!this.dateRanges.containsKey(start)) {
                // This scan stops at the first stored date later than start. If there is none,
                // fillMaxDate ends as the last stored date. Either way it is the neighbour to fill
                // zero-count gaps towards.
                Iterator iter = this.dateRanges.keySet().iterator();
                Date fillMaxDate = null;
                while (iter.hasNext()) {
                    fillMaxDate = (Date)iter.next();
                    if (start.getTime() < fillMaxDate.getTime()) {
                        break;
                    }
                }
                // Gap dates are added first, so the map stays a run with one entry per period
                // step. getCount and getStartTime rely on that run having no holes.
                this.dateRanges.putAll(getGapEntries(fillMaxDate, start));
                this.dateRanges.put(start, new Integer(count));
            } else {
                // A date that is already stored may be set again only while its count is 0, as
                // when it was added as a gap filler. A nonzero count is never overwritten.
                Integer c = (Integer)this.dateRanges.get(start);
                if (c == null || c.intValue() != 0) {
                    throw new IllegalArgumentException("The input date range is invalid");
                }
                this.dateRanges.put(start, new Integer(count));
            }
        }
    }


    /**
     * Gets gap Entries.
     *
     * @param start Start date.
     * @param end   End date.
     * @return Gap entries.
     */
    private Map getGapEntries(Date start, Date end) {
        // Equal dates are rejected because there would be no gap to step across. The order of the
        // two dates does not matter.
        if (start == null || end == null || start.getTime() == end.getTime()) {
            throw new IllegalArgumentException("The input dates are invalid");
        }
        Date maxTime = null;
        Date minTime = null;

        if (start.getTime() < end.getTime()) {
            maxTime = end;
            minTime = start;
        } else {
            maxTime = start;
            minTime = end;
        }
        Map entries = new TreeMap();
        Calendar c = Calendar.getInstance();
        c.setTime(minTime);
        // getCount, getStartTime and getEndTime step in this same zone. Without that, the dates
        // computed there would not hit the stored keys.
        c.setTimeZone(TimeZone.getDefault());
        while (c.getTimeInMillis() < maxTime.getTime()) {
            c.add(this.datefield, 1);
            // Overshooting means the two dates are not a whole number of periods apart, so the new
            // date cannot fit the run.
            if (c.getTimeInMillis() > maxTime.getTime()) {
                throw new IllegalArgumentException("Two dates don't match");
            }
            // Neither end date is returned, only the dates strictly between them. For a daily
            // period from the 1st to the 4th, the 2nd and 3rd map to 0.
            if (c.getTimeInMillis() == maxTime.getTime()) {
                break;
            }
            entries.put(c.getTime(), new Integer(0));
        }
        return entries;
    }

    /**
     * Gets count based on a specific index.
     *
     * @param index Index.
     * @return Count.
     */
    public int getCount(int index) {
        int count = 0;
        if (index > this.dateRanges.size() - 1 || index < 0) {
            throw new IllegalArgumentException("index is invalid");
        }
        Calendar c = Calendar.getInstance();
        // The date is computed as the first date plus index periods, stepped as addDate fills
        // gaps, not by position. It is correct only while the map has no holes.
        c.setTime((Date)((TreeMap)this.dateRanges).firstKey());
        c.setTimeZone(TimeZone.getDefault());
        // Months and years clamp at a month end, so they step one at a time, as in getStartTime
        // and getEndTime; shorter periods never clamp and are added at once.
        int step = (this.datefield == Calendar.MONTH || this.datefield == Calendar.YEAR) ? 1 : Math.max(index, 1);
        for (int i = 0; i < index; i += step) {
            c.add(this.datefield, step);
        }
        count = ((Integer)this.dateRanges.get(c.getTime())).intValue();
        return count;
    }

    /**
     * Gets the start date based on a specific index.
     *
     * @param index Index.
     * @return Date.
     */
    public Date getStartTime(int index) {
        Date date = null;
        if (index > this.dateRanges.size() - 1 || index < 0) {
            throw new IllegalArgumentException("index is invalid");
        }
        Calendar c = Calendar.getInstance();
        c.setTime((Date)((TreeMap)this.dateRanges).firstKey());
        c.setTimeZone(TimeZone.getDefault());
        int step = (this.datefield == Calendar.MONTH || this.datefield == Calendar.YEAR) ? 1 : Math.max(index, 1);
        for (int i = 0; i < index; i += step) {
            c.add(this.datefield, step);
        }
        if (this.dateRanges.containsKey(c.getTime())) {
            date = c.getTime();
        } else {
            throw new IllegalArgumentException("index is invalid");
        }
        return date;
    }


    /**
     * Gets the end date based on a specific index.
     *
     * @param index Index.
     * @return Date.
     */
    public Date getEndTime(int index) {
        Date date = null;
        if (index > this.dateRanges.size() - 1 || index < 0) {
            throw new IllegalArgumentException("index is invalid");
        }
        Calendar c = Calendar.getInstance();
        c.setTime((Date)((TreeMap)this.dateRanges).firstKey());
        c.setTimeZone(TimeZone.getDefault());
        int step = (this.datefield == Calendar.MONTH || this.datefield == Calendar.YEAR) ? 1 : Math.max(index, 1);
        for (int i = 0; i < index; i += step) {
            c.add(this.datefield, step);
        }
        if (this.dateRanges.containsKey(c.getTime())) {
            // The end is one period after the start and is exclusive. For the last index, it lies
            // past every stored date.
            c.add(this.datefield, 1);
            date = c.getTime();
        } else {
            throw new IllegalArgumentException("index is invalid");
        }
        return date;
    }


    /**
     * Gets the maximum count.
     *
     * @return Maximum count.
     */
    public int getMaxCount() {
        // An empty map yields 0.
        int max = 0;
        for (Date date : (Set<Date>)this.dateRanges.keySet()) {
            Integer count = (Integer)this.dateRanges.get(date);
            if (max < count.intValue()) {
                max = count.intValue();
            }
        }
        return max;
    }


    /**
     * Gets the minimum count.
     *
     * @return Minimum count.
     */
    public int getMinCount() {
        // An empty map yields Integer.MAX_VALUE.
        int min = Integer.MAX_VALUE;
        for (Date date : (Set<Date>)this.dateRanges.keySet()) {
            Integer count = (Integer)this.dateRanges.get(date);
            if (min > count.intValue()) {
                min = count.intValue();
            }
        }
        return min;
    }


    /**
     * Gets the number of date ranges.
     *
     * @return Number of date ranges.
     */
    public int size() {
        return this.dateRanges.size();
    }


    /**
     * Retrieves an iterator over this <code>DateRanges</code> object.
     *
     * @return Iterator over this <code>DateRanges</code> instance.
     */
    public Iterator iterator() {
        // Each element is rebuilt from its index, so dates added while iterating shift later
        // ranges. Removal is not supported.
        return new Iterator() {

            private int pos = 0;


            public boolean hasNext() {
                    return pos < dateRanges.size();
            }


            public Object next() {
                    if (!hasNext()) {
                            throw new NoSuchElementException();
                    } else {
                            DateRange cur = new DateRange(
                                            getStartTime(pos),
                                            getEndTime(pos),
                                            getCount(pos));
                            pos++;
                            return cur;
                    }
            }


            public void remove() {
                    throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * DateRange maintains the statistic information between two dates.
     */
    public class DateRange {

        /**
         * Start date.
         */
        private Date start;

        /**
         * End date.
         */
        private Date end;

        /**
         * Count between start date and end date.
         */
        private int count;

        /**
         * Creates a <code>DateRange</code> instance.
         *
         * @param start Start date.
         * @param end   End date.
         * @param count Count.
         */
        private DateRange(Date start, Date end, int count) {
            this.start = start;
            this.end = end;
            this.count = count;
        }


        /**
         * Gets the start date of this <code>DateRange</code> instance.
         *
         * @return Start date.
         */
        public Date getStart() {
            return this.start;
        }


        /**
         * Gets the end date of this <code>DateRange</code> instance.
         *
         * @return End date.
         */
        public Date getEnd() {
            return this.end;
        }


        /**
         * Gets the count of this <code>DateRange</code> instance.
         *
         * @return Count.
         */
        public int getCount() {
            return this.count;
        }
    }
}
