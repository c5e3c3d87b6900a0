package com.mivanix.tickets.exception;

// Stands in for the store's in-app billing (Bazaar/Myket), which cannot be had here: one bought
// product and the store's id of that payment.
public class Purchase {
    String sku;
    String transactionId;

    Purchase(String sku, String transactionId) {
        this.sku = sku;
        this.transactionId = transactionId;
    }

    public String getSku() {
        return sku;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
