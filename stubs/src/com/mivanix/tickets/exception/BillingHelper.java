package com.mivanix.tickets.exception;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Stands in for the store's in-app billing (Bazaar/Myket), which cannot be had here. Nothing is
// ever bought: a purchase answers "canceled" unless a test has paid for it with payForTest. No
// public key is checked.
public class BillingHelper {
    static Map<String, String> paidForTest = new HashMap<>();

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onInventoryQueried(BillingResult result, BillingInventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    public BillingHelper(Context context, String base64PublicKey) {
    }

    /**
     * For tests only: the next purchase of sku goes through as if the user paid in the store.
     */
    public static void payForTest(String sku, String transactionId) {
        paidForTest.put(sku, transactionId);
    }

    public void startSetup(SetupFinishedListener listener) {
        listener.onSetupFinished(new BillingResult(0, null));
    }

    public void queryInventory(boolean querySkuDetails, List<String> moreSkus, InventoryListener listener) {
        listener.onInventoryQueried(new BillingResult(0, null), new BillingInventory());
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener, String payload) {
        String transactionId = paidForTest.remove(sku);
        if (transactionId == null) {
            listener.onPurchaseFinished(new BillingResult(1, null), null);
            return;
        }
        listener.onPurchaseFinished(new BillingResult(0, null), new Purchase(sku, transactionId));
    }

    public void consume(Purchase purchase, ConsumeFinishedListener listener) {
        listener.onConsumeFinished(purchase, new BillingResult(0, null));
    }

    /**
     * The stand-in opens no store screen, so no activity result is ever its own.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
