/*
 * Checks DataUtil and its neighbours. It covers classifying a login id as user name or ID card,
 * and decoding gzipped big-endian sample bytes back into short or int arrays through a round trip
 * with ZipUtil. It also covers rejecting input that is not gzip, and the lowercase hex form of
 * MD5Util.
 */
package com.selbetor.model.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;

import org.junit.Test;

public class DataUtilTest {

    @Test
    public void clientIdTypeTellsUserNameFromIdCard() {
        assertEquals(1, DataUtil.checkClientIdType("zhangwei"));
        assertEquals(1, DataUtil.checkClientIdType("li_ming2"));
        // A valid 18-digit ID card with a trailing X is type 2. The same number with a final 1
        // instead is refused outright, not taken as a user name.
        assertEquals(2, DataUtil.checkClientIdType("11010519491231002X"));
        assertEquals(-1, DataUtil.checkClientIdType("abc12"));
        // A leading digit, an embedded space and the short "abc12" all give -1, while letters with
        // an underscore and digits pass as type 1.
        assertEquals(-1, DataUtil.checkClientIdType("1zhangwei"));
        assertEquals(-1, DataUtil.checkClientIdType("zhang wei"));
        assertEquals(-1, DataUtil.checkClientIdType("110105194912310021"));
    }

    @Test
    public void version0LeadDecodesBigEndianShorts() {
        short[] samples = {-1000, 0, 1234, Short.MAX_VALUE};
        // The buffer is one byte longer than the shorts: 4 samples fill 8 bytes and a ninth byte
        // trails. The round trip still equals the samples, so a trailing odd byte is dropped.
        ByteBuffer b = ByteBuffer.allocate(samples.length * 2 + 1);
        b.asShortBuffer().put(samples);
        // ByteBuffer writes big-endian by default, which is the order toShortArray must read.
        assertArrayEquals(samples, DataUtil.toShortArray(ZipUtil.unGZip(ZipUtil.gZip(b.array()))));
    }

    @Test
    public void version1LeadDecodesBigEndianInts() {
        int[] samples = {-500000, 1, 10500, Integer.MAX_VALUE};
        // Four ints take 4 × 4 = 16 bytes with no spare byte.
        ByteBuffer b = ByteBuffer.allocate(samples.length * 4);
        b.asIntBuffer().put(samples);
        assertArrayEquals(samples, DataUtil.toIntArray(ZipUtil.unGZip(ZipUtil.gZip(b.array()))));
    }

    @Test(expected = RuntimeException.class)
    public void leadThatIsNotGzipIsRejected() {
        // Four plain bytes lacking a gzip header make unGZip throw a RuntimeException.
        ZipUtil.unGZip(new byte[]{1, 2, 3, 4});
    }

    @Test
    public void md5IsLowercaseHex() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Util.md5("123456"));
    }
}
