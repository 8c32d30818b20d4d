/*
 * Checks SampleDot's reduction from a source rate to a display rate. The tests cover how many
 * samples come out against the source length and the cap passed in, and the values produced from a
 * ramp input. They also show that pacing markers survive the reduction.
 */
package com.selbetor.model.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SampleDotTest {

    /**
     * A ramp makes each output value reveal which source samples produced it.
     */
    private static int[] ramp(int n) {
        int[] a = new int[n];
        for (int i = 0; i < n; i++) a[i] = i;
        return a;
    }

    @Test
    public void tenSecondsAt500HzFillTheDisplayBuffer() {
        int[] out = new int[1250];
        // 500 / 125 gives 4 source samples per slot, so 6000 samples could make 1500 slots, but
        // the count stops at the 1250 asked for. Slot 0 reads 1 and slot 1249 reads 4 × 1249 + 1 =
        // 4997.
        assertEquals(1250, new SampleDot(500, 125).SnapshotSample(ramp(6000), 6000, out, 1250));
        assertEquals(1, out[0]);
        assertEquals(4 * 1249 + 1, out[1249]);
        int[] out250 = new int[2500];
        // At 250 the ratio is 2, so 5000 samples make exactly 2500, and the last slot reads 4998.
        assertEquals(2500, new SampleDot(500, 250).SnapshotSample(ramp(5000), 5000, out250, 2500));
        assertEquals(4998, out250[2499]);
    }

    @Test
    public void shortRecordGivesFewerSamples() {
        int[] out = new int[1250];
        // 402 source samples at 4 per slot give only 100 slots, well under the cap.
        assertEquals(100, new SampleDot(500, 125).SnapshotSample(ramp(402), 402, out, 1250));
    }

    @Test
    public void paceMarksPassThrough() {
        int[] src = new int[40];
        src[9] = Integer.MAX_VALUE;
        src[22] = Short.MAX_VALUE;
        src[23] = 100;
        int[] out = new int[10];
        // With 4 source samples per slot, the marker at index 9 lands in slot 2 and the one at
        // index 22 lands in slot 5, even though index 23 in that same group holds 100.
        assertEquals(10, new SampleDot(500, 125).SnapshotSample(src, 40, out, 10));
        assertEquals(0, out[1]);
        assertEquals(Integer.MAX_VALUE, out[2]);
        assertEquals(Short.MAX_VALUE, out[5]);
    }
}
