/*
 * Holds a label and value for display, and builds the order JSON string that combines order, user,
 * ad and pricing selections.
 */
package com.mivanix.tickets.model;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPayload {

    String label;
    String value;

    public OrderPayload(String key, String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The three ids are written as JSON numbers and the rest as strings; a null category, single,
     * featured or bump_id removes that key instead of writing null.
     */
    public static String buildOrderJson(int order_id, int user_id, int ad_id, String category, String single, String featured, String bump_id) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("order_id", order_id);
            obj.put("user", user_id);
            obj.put("post_id", ad_id);
            obj.put("category", category);
            obj.put("single", single);
            obj.put("featured", featured);
            obj.put("bump_id", bump_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

}
