/*
 * Checks PetitionPrice's isInside range test and toString text for brackets with only a start or
 * only an end bound.
 */
package com.eldelor.eldelor.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A petition's price bracket as petitions.xml may give it: a bound without <quant>, or without
 * <start> or <end>.
 */
public class PetitionPriceTest {

    @Test
    public void aBoundWithoutQuantIsTheNumberAsGivenAndAMissingBoundIsUnbounded() {
        PetitionPrice above = new PetitionPrice("percentage", null, 2.5, new Price(null, 5000), null);
        // The start bound is inclusive: 4999 is outside, 5000 inside, and with no end even
        // Integer.MAX_VALUE passes.
        assertFalse(above.isInside(4999));
        assertTrue(above.isInside(5000));
        assertTrue(above.isInside(Integer.MAX_VALUE));
        assertEquals("بیشتر از 5000", above.toString());

        PetitionPrice below = new PetitionPrice("percentage", null, 2.5, null, new Price(Price.MILION, 20));
        assertTrue(below.isInside(0));
        // 20000000, the end bound of 20 with MILION, lies outside.
        assertFalse(below.isInside(20000000));
        assertEquals("تا 20 میلیون", below.toString());
    }
}
