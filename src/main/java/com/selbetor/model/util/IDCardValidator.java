/*
 * Checks an 18-character ID number in a fixed order: its format, then the region code, then a
 * strict birth date, and last the weighted check character.
 */
package com.selbetor.model.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Second-generation resident ID number (GB 11643): 18 characters. */
public class IDCardValidator {

    /**
     * The accepted values of the first two characters.
     */
    private static final List<String> PROVINCES = Arrays.asList("11", "12", "13", "14", "15", "21", "22", "23",
            "31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50", "51", "52", "53",
            "54", "61", "62", "63", "64", "65", "71", "81", "82", "91");
    /**
     * One weight for each of the first 17 digits.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by the weighted sum mod 11.
     */
    private static final String CHECK = "10X98765432";

    /** Region (province code), birth date (real, not before 1900, not in the future) and check digit. */
    public static boolean isValidateIDCard(String id) {
        if (id == null || !id.matches("\\d{17}[0-9Xx]") || !PROVINCES.contains(id.substring(0, 2))) {
            return false;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects a date such as 20010230 instead of rolling it over into
        // March.
        f.setLenient(false);
        try {
            Date birth = f.parse(id.substring(6, 14));
            // A birth date of today still passes.
            if (birth.after(new Date()) || Integer.parseInt(id.substring(6, 10)) < 1900) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // The regex has already guaranteed these 17 characters are digits, so subtracting '0'
            // gives 0 to 9.
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // Example: a weighted sum of 189 leaves 2 mod 11, so the last character must be 'X' or
        // 'x'.
        return CHECK.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }
}
