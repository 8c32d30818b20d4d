/*
 * Checks DateUtils' seven-day chart axis. Slot keys 1 to 7 carry MM-dd labels from getLastWeek up
 * to today, and a date maps to a slot number, or to -1 when it falls before the week.
 */
package com.selbetor.model.util;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.junit.Test;

public class DateUtilsTest {

    @Test
    public void weekSlotsRunFromSixDaysAgoToToday() throws Exception {
        Map<Integer, String> week = DateUtils.getWeekLabel();
        String today = DateUtils.sdf_yyyy_MM_dd.format(new Date());
        assertEquals(7, DateUtils.getListWeekLabel().size());
        // Key 7 is today and key 1 is getLastWeek, so seven labels cover six days ago up to today.
        assertEquals(new SimpleDateFormat("MM-dd").format(new Date()), week.get(7));
        assertEquals(week.get(1), new SimpleDateFormat("MM-dd").format(DateUtils.getLastWeek()));

        Date noon = DateUtils.sdf_yyyy_MM_dd_HHmm.parse(today + " 12:00");
        assertEquals(7.0, DateUtils.getDoubleByDate(week, noon), 0);
        // For today at noon, getDoubleByDate gives the whole slot 7.0, while getPressDoubleByDate
        // gives 7.5, half a step further.
        assertEquals(7.5, DateUtils.getPressDoubleByDate(week, noon), 1e-9);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -7);
        // Seven days back falls before slot 1, so it maps to -1.
        assertEquals(-1.0, DateUtils.getPressDoubleByDate(week, c.getTime()), 0);
    }
}
