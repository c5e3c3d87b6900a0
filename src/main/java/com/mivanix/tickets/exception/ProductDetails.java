/*
 * Wraps one product's JSON description: the constructor parses it once, keeps the raw string for
 * toString, and extracts productId, title and description with optString, so missing keys yield
 * empty strings instead of errors.
 */
package com.mivanix.tickets.exception;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetails {

    String productId;
    String title;
    String description;
    String json;

    public ProductDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.json = jsonSkuDetails;
        // Malformed JSON makes this constructor throw JSONException, so no instance is created
        // from text that does not parse.
        JSONObject jsonObject = new JSONObject(json);
        productId = jsonObject.optString("productId");
        jsonObject.optString("type");
        jsonObject.optString("price");
        title = jsonObject.optString("title");
        description = jsonObject.optString("description");
    }

    public String getDescription() {
        return description;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }

}
