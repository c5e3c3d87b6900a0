/*
 * Copies an input stream to an output stream in 1 KB chunks until read returns -1.
 */
package com.mivanix.tickets.image;

import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
    public static void copyStream(InputStream is, OutputStream os) {
        try {
            byte[] buffer = new byte[1024];
            int len;
            while (true) {
                len = is.read(buffer, 0, buffer.length);
                if (len == -1) {
                    break;
                }
                os.write(buffer, 0, len);
            }
        } catch (Exception ex) {

        }
    }
}
