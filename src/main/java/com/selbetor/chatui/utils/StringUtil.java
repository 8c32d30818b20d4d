/*
 * String checks and formats used across the app: emptiness, name validation, birth date, gender
 * and masking from identity card numbers, bank card masking, age in full years, and start times
 * for income date ranges.
 */
package com.selbetor.chatui.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * 字符串处理工具
 */
public class StringUtil {

    public static boolean isEmpty(String s) {
        // Whitespace-only strings count as empty.
        return s == null || s.trim().length() == 0;
    }

    /** 真实姓名：汉字或英文字母 */
    public static boolean verifyName(String name) {
        // The whole name must be one kind: all characters in the given CJK range, or all Latin
        // letters and spaces. A mix of the two fails, and so does an empty string.
        return name != null && name.matches("^[\\u4e00-\\u9fa5]+$|^[a-zA-Z ]+$");
    }

    /** 身份证号中的出生日期，格式yyyy-MM-dd；无法识别时返回null */
    public static String getBirthDay(String idCard) {
        String d;
        if (idCard == null) return null;
        // An 18-character number holds the date at positions 6..13; a 15-character one holds only
        // a two-digit year at 6..11, so "19" is put in front.
        if (idCard.length() == 18) d = idCard.substring(6, 14);
        else if (idCard.length() == 15) d = "19" + idCard.substring(6, 12);
        else return null;
        // Only checks for eight digits, not that the date exists: the digits 19900307 give
        // 1990-03-07.
        if (!d.matches("\\d{8}")) return null;
        return d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6);
    }

    /** 身份证号中的性别：“男”或“女”；无法识别时返回null */
    public static String getGender(String idCard) {
        if (idCard == null || (idCard.length() != 18 && idCard.length() != 15)) return null;
        // The sex digit is the 17th character of an 18-character number and the last of a
        // 15-character one; odd gives 男, even gives 女.
        char c = idCard.charAt(idCard.length() == 18 ? 16 : 14);
        if (!Character.isDigit(c)) return null;
        return (c - '0') % 2 == 1 ? "男" : "女";
    }

    /** 身份证号只显示前3位和后4位 */
    public static String inVisiable(String idCard) {
        if (idCard == null || idCard.length() < 8) return idCard;
        // For an 18-character number this shows 3 characters, then 11 stars, then 4 characters.
        // Numbers shorter than 8 characters are returned as given.
        return idCard.substring(0, 3) + stars(idCard.length() - 7) + idCard.substring(idCard.length() - 4);
    }

    /** 银行卡号只显示后4位 */
    public static String bankIdVisiable(String bankId) {
        if (bankId == null || bankId.length() < 4) return bankId;
        // The masked part is always three groups of four stars, whatever the real length.
        return "**** **** **** " + bankId.substring(bankId.length() - 4);
    }

    private static String stars(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append('*');
        return sb.toString();
    }

    /** 周岁 */
    public static String getAge(Date birthDay) {
        if (birthDay == null) return "";
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthDay);
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        int m = now.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
        // One year less if this year's birthday hasn't come yet: for someone born 15 June 2000, on
        // 14 June 2024 the year difference of 24 becomes 23.
        if (m < 0 || (m == 0 && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) age--;
        // A birth date in the future would give a negative age, so it is clamped to 0.
        return String.valueOf(Math.max(age, 0));
    }

    /**
     * 收入查询的起始时间，按我的账户列表（finance_date_range）的位置：最近一周、二周、一个月、二个月、
     * 三个月、半年、一年；其他位置（全部）返回-1
     */
    public static long getTimeLong(int position) {
        // Row i holds the Calendar field and amount for list position i, so position 2 goes back
        // one month.
        int[][] ranges = {{Calendar.DAY_OF_MONTH, 7}, {Calendar.DAY_OF_MONTH, 14}, {Calendar.MONTH, 1},
                {Calendar.MONTH, 2}, {Calendar.MONTH, 3}, {Calendar.MONTH, 6}, {Calendar.YEAR, 1}};
        if (position < 0 || position >= ranges.length) return -1;
        Calendar c = Calendar.getInstance();
        // Calendar.add clamps the day at month ends, so 31 March minus one month lands on the last
        // day of February.
        c.add(ranges[position][0], -ranges[position][1]);
        return c.getTimeInMillis();
    }
}
