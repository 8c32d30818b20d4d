// Stand-in for the app's server: the media it serves (12-lead ECG waveforms computed from a heart
// rate, placeholder PNG photos) and the bank-card check digit.
package com.selbetor.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

final class Media {
    static final int RATE = 500, SECONDS = 10;
    static final ByteOrder ORDER = ByteOrder.BIG_ENDIAN;
    // Weights of the P wave, the QRS complex and the T wave in leads I, II and V1..V6.
    private static final double[][] W = {
            {0.6, 0.7, 0.6}, {1.0, 1.0, 1.0},
            {0.5, -0.5, -0.3}, {0.6, 0.3, 0.4}, {0.7, 0.8, 0.9}, {0.8, 1.5, 1.2}, {0.8, 1.3, 1.0}, {0.7, 1.0, 0.8}};

    private Media() {
    }

    /** Lead waveforms in millivolts, 10 s at 500 Hz, from the heart rate in beats per minute, in the
     *  order I, II, III, aVR, aVL, aVF, V1..V6. */
    static double[][] ecgMillivolts(int heartRate) {
        double rr = 60.0 / Math.max(20, Math.min(250, heartRate));
        int n = RATE * SECONDS;
        double[][] lead = new double[12][n];
        for (int i = 0; i < n; i++) {
            double t = (double) i / RATE;
            double ph = (t % rr) - 0.3 * rr;
            double p = 0, qrs = 0, tw = 0;
            for (double k = -1; k <= 1; k++) {
                double x = ph + k * rr;
                p += g(x, -0.16, 0.025, 0.15);
                qrs += g(x, -0.025, 0.01, -0.10) + g(x, 0, 0.012, 1.2) + g(x, 0.03, 0.012, -0.25);
                tw += g(x, 0.25 * Math.sqrt(rr), 0.045, 0.3);
            }
            double[] v = new double[8];
            for (int l = 0; l < 8; l++) v[l] = W[l][0] * p + W[l][1] * qrs + W[l][2] * tw;
            double lI = v[0], lII = v[1];
            lead[0][i] = lI;
            lead[1][i] = lII;
            lead[2][i] = lII - lI;
            lead[3][i] = -(lI + lII) / 2;
            lead[4][i] = lI - lII / 2;
            lead[5][i] = lII - lI / 2;
            for (int l = 2; l < 8; l++) lead[l + 4][i] = v[l];
        }
        return lead;
    }

    private static double g(double x, double mu, double sigma, double amp) {
        double d = (x - mu) / sigma;
        return amp * Math.exp(-d * d / 2);
    }

    /** One lead packed as the app reads it: version 0 as 16-bit samples of 1 uV, version 1 as 32-bit
     *  samples of 1/10.5 uV, in {@link #ORDER}, then gzipped. */
    static byte[] packLead(double[] mv, int version) {
        ByteBuffer b = ByteBuffer.allocate(mv.length * (version == 0 ? 2 : 4)).order(ORDER);
        for (double x : mv) {
            if (version == 0) b.putShort((short) Math.round(x * 1000));
            else b.putInt((int) Math.round(x * 10500));
        }
        return gzip(b.array());
    }

    static byte[] gzip(byte[] data) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream z = new GZIPOutputStream(out)) {
                z.write(data);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A plain square PNG in one colour taken from the key, with a lighter band across it. */
    static byte[] placeholderPng(String key, int size) {
        int rgb = 0x406080 ^ (key == null ? 0 : key.hashCode() & 0x3f3f3f);
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < size; y++) {
                    z.write(0);
                    boolean band = y > size / 3 && y < 2 * size / 3;
                    for (int x = 0; x < size; x++) {
                        int c = band ? rgb | 0x808080 : rgb;
                        z.write(c >> 16);
                        z.write(c >> 8);
                        z.write(c);
                    }
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(png);
            o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2);
            chunk(o, "IHDR", ihdr.array());
            chunk(o, "IDAT", raw.toByteArray());
            chunk(o, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        o.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        o.write(t);
        o.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt((int) crc.getValue());
    }

    static boolean luhn(String card) {
        if (card == null || !card.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < card.length(); i++) {
            int d = card.charAt(card.length() - 1 - i) - '0';
            if (i % 2 == 1 && (d *= 2) > 9) d -= 9;
            sum += d;
        }
        return sum % 10 == 0;
    }
}
