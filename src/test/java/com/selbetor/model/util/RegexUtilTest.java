/*
 * Checks RegexUtil.phone: it accepts 11-digit numbers starting 13 or 19, and refuses a 12 prefix,
 * wrong lengths, letters, empty text and null.
 */
package com.selbetor.model.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RegexUtilTest {

    @Test
    public void phoneAcceptsMobileNumbersOnly() {
        assertTrue(RegexUtil.phone("13800138000"));
        assertTrue(RegexUtil.phone("19912345678"));
        // The only difference from an accepted number is the second digit, 2.
        assertFalse(RegexUtil.phone("12800138000"));
        assertFalse(RegexUtil.phone("1380013800"));
        assertFalse(RegexUtil.phone("138001380001"));
        assertFalse(RegexUtil.phone("1380013800a"));
        assertFalse(RegexUtil.phone(""));
        // Null returns false rather than throwing.
        assertFalse(RegexUtil.phone(null));
    }
}
