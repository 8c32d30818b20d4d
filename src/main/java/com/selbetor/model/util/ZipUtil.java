/*
 * Gzip-compresses and decompresses whole byte arrays in memory, turning I/O failures into
 * unchecked exceptions.
 */
package com.selbetor.model.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ZipUtil {

    public static byte[] gZip(byte[] data) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Closing the GZIP stream writes its trailer, so toByteArray must run after the try block,
        // not inside it.
        try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
            gz.write(data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bos.toByteArray();
    }

    public static byte[] unGZip(byte[] data) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(data))) {
            byte[] buf = new byte[8192];
            // Stops when read returns -1 at the end of the stream.
            for (int n; (n = gz.read(buf)) > 0; ) {
                bos.write(buf, 0, n);
            }
        } catch (IOException e) {
            // Input that is not gzip, is cut short or is empty ends up here as an
            // UncheckedIOException.
            throw new UncheckedIOException(e);
        }
        return bos.toByteArray();
    }
}
