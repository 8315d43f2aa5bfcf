/*
 * Checks ParaChecking's lookup by id. A match returns its position with name and range, and a miss
 * returns -1.
 */
package com.example.thinktec.mutipleactivities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ParaCheckingTest {

    @Test
    public void aMatchGivesItsPositionAndRange() {
        ParaChecking checking = new ParaChecking();
        assertEquals(2, checking.setIndex(14));
        assertEquals("Z轴偏移量", checking.getParaName());
        assertEquals(-90, checking.getMinValue());
        assertEquals(90, checking.getMaxValue());
    }

    @Test
    public void noMatchGivesMinusOneAndClearsTheLastMatch() {
        ParaChecking checking = new ParaChecking();
        checking.setIndex(16);
        // A miss after a match also resets the used id to -1 and the name to "", so nothing from
        // the earlier match remains.
        assertEquals(-1, checking.setIndex(15));
        assertEquals(-1, checking.getUsedParaId());
        assertEquals("", checking.getParaName());
    }
}
