package com.mivanix.tickets.exception;

// Stands in for the store's in-app billing (Bazaar/Myket), which cannot be had here: what the
// user owns, which is nothing; the stand-in store knows no product details either.
public class BillingInventory {

    public boolean hasPurchase(String sku) {
        return false;
    }

    public ProductDetails getSkuDetails(String sku) {
        return null;
    }
}
