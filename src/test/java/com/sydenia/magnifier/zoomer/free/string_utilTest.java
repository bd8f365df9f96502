/*
 * Checks that int_to_string_with_point puts a point before the last digit, with a leading zero for
 * one digit.
 */
package com.sydenia.magnifier.zoomer.free;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class string_utilTest {

    @Test
    public void insertsPointBeforeLastDigit() {
        assertEquals("0.7", string_util.int_to_string_with_point(7));
        assertEquals("12.3", string_util.int_to_string_with_point(123));
    }
}
