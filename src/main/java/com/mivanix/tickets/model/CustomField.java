/*
 * Describes one custom ad field and offers static helpers that read field definitions out of a
 * server JSON string. parseFields turns every element of the root fields array into a CustomField,
 * while findField scans the cp_ad_fields array for one field by name; both catch JSONException,
 * print it and return what they have so far. getFirstString and splitValues unpack multi-valued
 * attributes, one from a JSON array and one from a comma-separated string.
 */
package com.mivanix.tickets.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomField {
    String name, label, description, type;
    /**
     * values holds the raw field_values text, which splitValues can break into options; search and
     * required stay the strings the server sent.
     */
    public String values, search, required;

    public CustomField(String id,
                       String name,
                       String label,
                       String description,
                       String type,
                       String values,
                       String tooltip,
                       String search,
                       String perm,
                       String core,
                       String required,
                       String owner,
                       String created,
                       String modified,
                       String min_length,
                       String validation) {

        this.name = name;
        this.label = label;
        this.description = description;
        this.type = type;
        this.values = values;
        this.search = search;
        this.required = required;
    }

    public String getDescription() {
        return description;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public String getRequired() {
        return required;
    }

    public String getSearch() {
        return search;
    }

    public String getType() {
        return type;
    }

    public String getValues() {
        return values;
    }

    /**
     * Returns the first element of the array under key; a missing or JSON-null key keeps the empty
     * array and gives an empty string, and a value that is not an array throws into the catch and
     * also gives an empty string.
     */
    public static String getFirstString(JSONObject obj, String key) {
        JSONArray ar = new JSONArray();
        try {
            if (!obj.isNull(key))
                ar = obj.getJSONArray(key);
            if (ar.length() > 0)
                return ar.getString(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    // Parse a json_string and extract CFs
    public static List<CustomField> parseFields(String json_field) {
        // The list grows element by element, so a malformed element stops the loop and the fields
        // parsed before it are still returned; an unparsable string or a missing fields array
        // returns an empty list.
        List<CustomField> fields = new ArrayList<>();
        CustomField field;
        try {
            JSONObject the_root = new JSONObject(json_field);
            JSONArray fields_json = the_root.getJSONArray("fields");
            for (int i = 0; i < fields_json.length(); i++) {
                JSONObject json_object = fields_json.getJSONObject(i);

                // Each attribute falls back to an empty string when absent or JSON null, so an
                // object with only field_name still yields a CustomField.
                String id = !json_object.isNull(ID_KEY) ? json_object.getString(ID_KEY) : "";
                String name = !json_object.isNull(NAME_KEY) ? json_object.getString(NAME_KEY) : "";
                String label = !json_object.isNull(LABEL_KEY) ? json_object.getString(LABEL_KEY) : "";
                String desc = !json_object.isNull(DESC_KEY) ? json_object.getString(DESC_KEY) : "";
                String type = !json_object.isNull(TYPE_KEY) ? json_object.getString(TYPE_KEY) : "";
                String values = !json_object.isNull(VALUES_KEY) ? json_object.getString(VALUES_KEY) : "";
                String tooltip = !json_object.isNull(TOOLTIP_KEY) ? json_object.getString(TOOLTIP_KEY) : "";
                String search = !json_object.isNull(SEARCH_KEY) ? json_object.getString(SEARCH_KEY) : "";
                String perm = !json_object.isNull(PERM_KEY) ? json_object.getString(PERM_KEY) : "";
                String core = !json_object.isNull(CORE_KEY) ? json_object.getString(CORE_KEY) : "";
                String required = !json_object.isNull(REQ_KEY) ? json_object.getString(REQ_KEY) : "";
                String owner = !json_object.isNull(OWNER_KEY) ? json_object.getString(OWNER_KEY) : "";
                String created = !json_object.isNull(CREATED_KEY) ? json_object.getString(CREATED_KEY) : "";
                String modified = !json_object.isNull(MODIFIED_KEY) ? json_object.getString(MODIFIED_KEY) : "";
                String min_length = !json_object.isNull(MIN_LENGTH_KEY) ? json_object.getString(MIN_LENGTH_KEY) : "";
                String validation = !json_object.isNull(VALIDATION_KEY) ? json_object.getString(VALIDATION_KEY) : "";

                field = new CustomField(id, name, label, desc, type, values, tooltip, search, perm, core, required, owner, created, modified, min_length, validation);
                fields.add(field);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fields;
    }

    /**
     * Root key read by findField; parseFields reads the literal fields key instead.
     */
    public static String FIELDS_KEY = "cp_ad_fields";
    public static String ID_KEY = "field_id";
    public static String NAME_KEY = "field_name";
    public static String LABEL_KEY = "field_label";
    public static String DESC_KEY = "field_desc";
    public static String TYPE_KEY = "field_type";
    public static String VALUES_KEY = "field_values";
    public static String TOOLTIP_KEY = "field_tooltip";
    public static String SEARCH_KEY = "field_search";
    public static String PERM_KEY = "field_perm";
    public static String CORE_KEY = "field_core";
    public static String REQ_KEY = "field_req";
    public static String OWNER_KEY = "field_owner";
    public static String CREATED_KEY = "field_created";
    public static String MODIFIED_KEY = "field_modified";
    public static String MIN_LENGTH_KEY = "field_min_length";
    public static String VALIDATION_KEY = "field_validation";

    // Find field based on its name
    public static CustomField findField(String json_field, String field_name) {
        // Stays null when nothing matches or the input cannot be parsed.
        CustomField field = null;
        try {
            JSONObject the_root = new JSONObject(json_field);
            JSONArray fields_arr = the_root.getJSONArray(FIELDS_KEY);

            for (int i = 0; i < fields_arr.length(); i++) {
                JSONObject json_object = fields_arr.getJSONObject(i);
                // The stored name is trimmed before comparing but field_name is not, so a stored "
                // price " matches "price" while a query of " price" never matches. Every element
                // needs field_name: one without it throws, ending the scan with whatever match was
                // found before it. The loop does not stop at a match, so with duplicate names the
                // last one wins.
                if (json_object.getString(NAME_KEY).trim().equals(field_name)) {
                    // Only field_name is required here; the other attributes default to an empty
                    // string when absent.
                    field = new CustomField(
                            json_object.optString(ID_KEY, ""),
                            json_object.getString(NAME_KEY),
                            json_object.optString(LABEL_KEY, ""),
                            json_object.optString(DESC_KEY, ""),
                            json_object.optString(TYPE_KEY, ""),
                            json_object.optString(VALUES_KEY, ""),
                            json_object.optString(TOOLTIP_KEY, ""),
                            json_object.optString(SEARCH_KEY, ""),
                            json_object.optString(PERM_KEY, ""),
                            json_object.optString(CORE_KEY, ""),
                            json_object.optString(REQ_KEY, ""),
                            json_object.optString(OWNER_KEY, ""),
                            json_object.optString(CREATED_KEY, ""),
                            json_object.optString(MODIFIED_KEY, ""),
                            json_object.optString(MIN_LENGTH_KEY, ""),
                            json_object.optString(VALIDATION_KEY, "")
                    );
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return field;
    }

    /**
     * Splits on commas without trimming, so "a, b" gives "a" and " b"; String.split drops trailing
     * empty pieces, so "a,b," gives two items, an empty string gives one empty item, and null
     * throws.
     */
    public static List<String> splitValues(String values) {
        List<String> l = new ArrayList<>();
        String[] temp = values.split(",");
        for (int i = 0; i < temp.length; i++) {
            l.add(temp[i]);
        }
        return l;
    }
}
