package com.selbetor.model.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Week charts have 7 slots keyed 1..7 (getWeekLabel): the six days before today, then today, each
 * labelled "MM-dd". getLastWeek() is 00:00 of the day in slot 1.
 */
public class DateUtils {

    public static SimpleDateFormat sdf_yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat sdf_yyyy_MM_dd_HHmm = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private static final String[] SUGAR_TYPES = {"早餐前", "早餐后一小时", "早餐后两小时", "午餐前", "午餐后一小时",
            "午餐后两小时", "晚餐前", "晚餐后一小时", "晚餐后两小时", "睡前", "其它"};

    /** The blood sugar type labels, in BloodSugarType order. */
    public static List<String> getListSugarType() {
        return new ArrayList<>(Arrays.asList(SUGAR_TYPES));
    }

    public static Date getLastWeek() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, -6);
        return c.getTime();
    }

    public static Map<Integer, String> getWeekLabel() {
        Map<Integer, String> m = new LinkedHashMap<>();
        Calendar c = Calendar.getInstance();
        c.setTime(getLastWeek());
        SimpleDateFormat f = new SimpleDateFormat("MM-dd");
        for (int i = 1; i <= 7; i++) {
            m.put(i, f.format(c.getTime()));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return m;
    }

    public static List<String> getListWeekLabel() {
        return new ArrayList<>(getWeekLabel().values());
    }

    /** The slot of the date's day in the week map, or -1 when the day is not in it. */
    public static Double getDoubleByDate(Map<Integer, String> mapWeek, Date date) {
        String label = new SimpleDateFormat("MM-dd").format(date);
        for (Map.Entry<Integer, String> e : mapWeek.entrySet()) {
            if (e.getValue().equals(label)) {
                return (double) e.getKey();
            }
        }
        return -1.0;
    }

    /** The day's slot plus the elapsed fraction of that day, or -1 when the day is not in the map. */
    public static double getPressDoubleByDate(Map<Integer, String> mapWeek, Date date) {
        double slot = getDoubleByDate(mapWeek, date);
        if (slot < 0) {
            return slot;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return slot + (c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)) / 1440.0;
    }
}
