package com.mivanix.tickets.exception;

import android.util.Base64;

public class BytesEncoder {

    /**
     * Base64 on one line, as the payment page reads its api_key.
     */
    public static String encode(byte[] bytes) {
        // NO_WRAP leaves out the line breaks that default Base64 inserts every 76 characters.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
