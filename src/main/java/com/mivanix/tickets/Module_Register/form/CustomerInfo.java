/*
 * Holds a customer record split into a customer JSON object and a free-form meta object. They are
 * either parsed from a wrapper object with keys customer and meta, or started empty. Each part is
 * parsed on its own, so a missing meta still leaves customer usable and the other way round. Parse
 * errors are logged and replaced by empty objects rather than thrown.
 */
package com.mivanix.tickets.Module_Register.form;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerInfo {

    JSONObject customer, meta;
    private int customerId;

    public CustomerInfo() {
        this.meta = new JSONObject();
        this.customer = new JSONObject();
    }

    public CustomerInfo(JSONObject jsonCustomer) {
        try {
            meta = jsonCustomer.getJSONObject("meta");
        } catch (JSONException e) {
            meta = new JSONObject();
            e.printStackTrace();
        }
        try {
            customer = jsonCustomer.getJSONObject("customer");
            // If customer exists but lacks an int id, the catch below replaces customer with an
            // empty object too, and customerId stays 0.
            customerId = customer.getInt("id");
        } catch (JSONException e) {
            customer = new JSONObject();
            e.printStackTrace();
        }
    }

    public JSONObject getCustomer() {
        return customer;
    }

    public int getCustomerId() {
        return customerId;
    }

    public JSONObject getMeta() {
        return meta;
    }

    public void putMeta(String key, Object value) {
        try {
            meta.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void removeMeta(String key) {
        meta.remove(key);
    }

    public String getMetaString(String key) {
        try {
            // isNull is true both for an absent key and for JSON null, so either case returns the
            // empty string.
            if (!meta.isNull(key)) {
                return meta.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
