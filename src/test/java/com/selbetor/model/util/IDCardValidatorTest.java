/*
 * Checks IDCardValidator on 18-character ID numbers: the region prefix, the birth date, the check
 * character and the length are each varied one at a time.
 */
package com.selbetor.model.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IDCardValidatorTest {

    @Test
    public void validNumbers() {
        assertTrue(IDCardValidator.isValidateIDCard("440304198506151237"));
        // A lowercase x is accepted as the check character.
        assertTrue(IDCardValidator.isValidateIDCard("11010519491231002x"));
        // 29 February 2000 is a real leap day and passes.
        assertTrue(IDCardValidator.isValidateIDCard("110101200002290018"));
    }

    @Test
    public void badCheckDigit() {
        // This is the first valid number with only its last digit changed from 7 to 8.
        assertFalse(IDCardValidator.isValidateIDCard("440304198506151238"));
    }

    @Test
    public void badDate() {
        // 30 February fails, and so does a birth year of 2099.
        assertFalse(IDCardValidator.isValidateIDCard("110101199002300014"));
        assertFalse(IDCardValidator.isValidateIDCard("110101209901010017"));
    }

    @Test
    public void badRegionOrShape() {
        // The region prefix 99 fails, and so does a 17-character number.
        assertFalse(IDCardValidator.isValidateIDCard("990304198506151234"));
        assertFalse(IDCardValidator.isValidateIDCard("44030419850615123"));
        // Null gives false rather than throwing.
        assertFalse(IDCardValidator.isValidateIDCard(null));
    }
}
