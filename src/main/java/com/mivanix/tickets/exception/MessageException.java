/*
 * Checked exception that only carries a detail message.
 */
package com.mivanix.tickets.exception;

public class MessageException extends Exception {
    public MessageException(String detailMessage) {
        super(detailMessage);
    }

}
