/*
 * Checked exception that carries a BillingResult. The int-and-message constructors wrap their
 * arguments in a new BillingResult, and each constructor ends in the two-argument one, which uses
 * error.getMessage() as the exception message.
 */
package com.mivanix.tickets.exception;

public class ApiException extends Exception {


    BillingResult error;

    public ApiException(BillingResult error) {
        this(error, null);
    }

    public BillingResult getError() {
        return error;
    }

    public ApiException(int statusCode, String msg) {
        this(new BillingResult(statusCode, msg));
    }


    public ApiException(BillingResult error, Exception exception) {
        super(error.getMessage(), exception);
        this.error = error;
    }

    public ApiException(int statusCode, String msg, Exception exception) {
        this(new BillingResult(statusCode, msg), exception);
    }
}
