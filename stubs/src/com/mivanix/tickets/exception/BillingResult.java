package com.mivanix.tickets.exception;

// Stands in for the store's in-app billing (Bazaar/Myket), which cannot be had here: the answer
// of one billing call.
public class BillingResult {
    int response;
    String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Response 0 is the store's OK; every other code is a failure.
     */
    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
