package com.selbetor.model.util;

import java.util.regex.Pattern;

public class RegexUtil {

    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public RegexUtil() {
    }

    /** A mainland China mobile number: 11 digits starting with 13..19. */
    public static boolean phone(String s) {
        return s != null && PHONE.matcher(s).matches();
    }
}
