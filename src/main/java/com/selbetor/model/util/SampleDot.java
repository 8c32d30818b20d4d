package com.selbetor.model.util;

/**
 * Changes the sample rate of one ECG lead. When downsampling, each output sample is the mean of
 * the input samples it covers; when upsampling, input samples are repeated. A pace mark
 * (Integer.MAX_VALUE or Short.MAX_VALUE) anywhere in the covered input is passed through as is.
 */
public class SampleDot {

    private final int srcRate;
    private final int dstRate;

    public SampleDot(int srcRate, int dstRate) {
        this.srcRate = srcRate;
        this.dstRate = dstRate;
    }

    /** Resamples src[0..srcLen) into dst, at most dstLen samples; returns the number written. */
    public int SnapshotSample(int[] src, int srcLen, int[] dst, int dstLen) {
        int n = 0;
        while (n < dstLen) {
            int from = (int) ((long) n * srcRate / dstRate);
            int to = Math.max(from + 1, (int) ((long) (n + 1) * srcRate / dstRate));
            if (to > srcLen) {
                break;
            }
            long sum = 0;
            int mark = 0;
            for (int i = from; i < to; i++) {
                if (src[i] == Integer.MAX_VALUE || src[i] == Short.MAX_VALUE) {
                    mark = src[i];
                }
                sum += src[i];
            }
            dst[n++] = mark != 0 ? mark : (int) (sum / (to - from));
        }
        return n;
    }
}
