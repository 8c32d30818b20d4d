package com.selbetor.model.util;

import java.nio.ByteBuffer;
import java.util.regex.Pattern;

/**
 * ECG lead samples travel big-endian with no header: version 0 as signed 16-bit values
 * ({@link #toShortArray}), version 1 as signed 32-bit values ({@link #toIntArray}); trailing
 * bytes that do not fill a sample are ignored.
 */
public class DataUtil {

    private static final Pattern USER_NAME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]{5,19}$");

    /** -1 neither, 1 a user name, 2 an ID card number. */
    public static int checkClientIdType(String s) {
        if (IDCardValidator.isValidateIDCard(s)) {
            return 2;
        }
        return checkUserAvailable(s) ? 1 : -1;
    }

    /** A letter followed by letters, digits or underscores, 6 to 20 characters in all. */
    public static boolean checkUserAvailable(String s) {
        return s != null && USER_NAME.matcher(s).matches();
    }

    public static short[] toShortArray(byte[] b) {
        short[] out = new short[b.length / 2];
        ByteBuffer.wrap(b).asShortBuffer().get(out);
        return out;
    }

    public static int[] toIntArray(byte[] b) {
        int[] out = new int[b.length / 4];
        ByteBuffer.wrap(b).asIntBuffer().get(out);
        return out;
    }
}
