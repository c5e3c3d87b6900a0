/*
 * Wraps one parsed JSON settings document and answers ad questions from it: editing, relisting,
 * required images, per-category price and free option lookups under cp_options, plus the top-level
 * single_price array. Every getter catches JSONException, prints it and falls back to an empty
 * string, false or an empty array, so callers never see a parse failure.
 */
package com.mivanix.tickets.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Help to parse options related to Ad.
 */
public class AdOptions {
    /**
     * Parsed document shared by all getters; never null after construction, since a failed parse
     * leaves an empty object.
     */
    JSONObject root;

    /**
     * If parsing fails, root is an empty object and the getters below return their defaults.
     */
    public AdOptions(String json_options){
        try {
            root = new JSONObject(json_options);
        } catch (JSONException e) {
            e.printStackTrace();
            root = new JSONObject();
        }
    }


    /**
     * Returns cp_options[option_key] as a string, trimming the key first so " curr_symbol " finds
     * curr_symbol; a missing or JSON-null entry, or no cp_options object, gives an empty string.
     */
    public String getOption(String option_key){
        option_key = option_key.trim();
        try {
            JSONObject options = root.getJSONObject(OPTIONS_KEY);
            if (!options.isNull(option_key))
                return options.getString(option_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Ad editing and relisting
     **/
    public Boolean isAdEditEnabled(){
        try {
            // getBoolean throws when cp_options or ad_edit is absent, which lands in the catch and
            // returns false.
            return root.getJSONObject(OPTIONS_KEY).getBoolean("ad_edit");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public Boolean isRelistAllowed(){
        try {
            return root.getJSONObject(OPTIONS_KEY).getBoolean("allow_relist");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public JSONArray getSinglePrices(){
        JSONArray ar = new JSONArray();
        try {
            // Unlike the other getters this reads single_price from the document root, not from
            // cp_options; the empty array stays when the key is missing or not an array.
            ar = root.getJSONArray(SINGLE_PRICE_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ar;
    }

    /**
     * Image Options
     **/
    public Boolean isImageRequired(){
        try {
            JSONObject options = root.getJSONObject(OPTIONS_KEY);
            if (!options.isNull(REQUIRE_IMAGES_KEY))
                return options.getBoolean(REQUIRE_IMAGES_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Looks up cp_options.price_per_cat with the id as a string key, so id 12 reads
     * price_per_cat["12"]; an absent entry or absent object gives an empty string.
     */
    public String getPricePerCategory(int id_category) {
        String key = String.valueOf(id_category).trim();
        try {
            JSONObject o = root.getJSONObject(OPTIONS_KEY).getJSONObject(PRICE_PER_CAT_KEY);
            if (!o.isNull(key))
                return o.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String OPTIONS_KEY = "cp_options";
    public static String SPECIAL_PRICE_KEY = "sys_feat_price";
    public static String MAX_PICS_KEY = "num_images";
    public static String REQUIRE_IMAGES_KEY = "require_images";
    public static String PRICING_ENABLED_KEY = "charge_ads";
    public static String CURRENCY_KEY = "curr_symbol";
    public static String GATEWAY_OPTIONS_KEY = "gateways";
    public static String CONFIRM_PUBLISH_KEY = "moderate_edited_ads";
    public static String PRICE_MODE_KEY = "price_scheme";

    public static String PRICE_MODE_CATEGORY = "category";
    public static String PRICE_MODE_PACK = "single";
    public static String PRICE_MODE_OTHER = "featured";
    public static String PRICE_PER_CAT_KEY = "price_per_cat";
    public static String SINGLE_PRICE_KEY = "single_price";
}
