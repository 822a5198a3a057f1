/*
 * Checks that Strage.GetFreeSpace returns available blocks times block size for a path that has
 * registered file-system stats, and 0 for a path that has none.
 */
package com.calvotor.PuyoQuest;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class StrageTest {
    @Test
    public void freeSpaceIsAvailableBlocksTimesBlockSize() {
        ShadowStatFs.registerStats("/sdcard/game", 1000, 600, 500);
        assertEquals(500L * ShadowStatFs.BLOCK_SIZE, Strage.GetFreeSpace("/sdcard/game"));
        // An unregistered path gives 0 rather than an exception.
        assertEquals(0L, Strage.GetFreeSpace("/no/such/path"));
    }
}
