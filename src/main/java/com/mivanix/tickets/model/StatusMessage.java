/*
 * Result holder combining a success flag with a short message and longer details text, all public
 * and mutable.
 */
package com.mivanix.tickets.model;

public class StatusMessage {
    public Boolean success;
    public String message;
    public String details;
    public StatusMessage(boolean success, String message, String details) {
        this.success = success;
        this.message = message;
        this.details = details;
    }
}
