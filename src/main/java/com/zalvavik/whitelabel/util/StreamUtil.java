/*
 * Stream helpers built on one buffered copy loop. The reading methods return the whole content as
 * bytes or text; writeFileToStream sends a file's bytes to an output stream. Only the file stream
 * opened here is closed; streams passed in stay open and belong to the caller.
 */
package com.zalvavik.whitelabel.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtil {
    /**
     * The whole stream is held in memory before decoding, so multi-byte characters are never split
     * across buffer reads.
     */
    public static String readInputStreamToString(InputStream in, String charsetName) throws IOException {
        return new String(readInputStream(in), charsetName);
    }

    public static byte[] readInputStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    public static void writeFileToStream(File file, OutputStream out) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            copy(in, out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // The loop reads in 8192-byte chunks until read returns -1, writing only the count
        // actually read, since the last chunk is usually shorter.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
