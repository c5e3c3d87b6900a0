/*
 * Answers per-field display settings from one ad JSON string by going through setting_fields to
 * the object named by the field. The methods share no state and each parses the whole string again
 * on every call, so reading several settings for one field repeats the parse. Failures of any kind
 * are printed and replaced by a default: false, an empty string, 0, 1000 for step, or general for
 * type.
 */
package com.mivanix.tickets.model;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Reads per-field settings (type, icon, range, min, max, step, unit)
 * from the "setting_fields" object, keyed by field name.
 */

public class SettingFields {
    public static String SETTING_FIELDS_KEY = "setting_fields";
    public static String ICON_KEY = "icon";

    public static Boolean isRangeEnabled(String ad_json, String fieldName) {
        try {
            JSONObject root = new JSONObject(ad_json);
            JSONObject fields = root.getJSONObject(SETTING_FIELDS_KEY);
            JSONObject field = fields.getJSONObject(fieldName);
            int range = field.getInt("range");
            // Only the exact integer 1 enables the range; 0, 2 or a missing range key all give
            // false.
            if (range == 1)
                return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getIcon(String ad_json, String fieldName) {
        try {
            JSONObject root = new JSONObject(ad_json);
            JSONObject fields = root.getJSONObject(SETTING_FIELDS_KEY);
            JSONObject field = fields.getJSONObject(fieldName);
            return field.getString(ICON_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static long getMax(String ad_json, String fieldName) {
        try {
            JSONObject root = new JSONObject(ad_json);
            JSONObject fields = root.getJSONObject(SETTING_FIELDS_KEY);
            JSONObject field = fields.getJSONObject(fieldName);
            return field.getLong("max");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Zero comes back both when max is 0 and when it cannot be read, so callers cannot tell
        // the two apart.
        return 0l;
    }

    public static long getMin(String ad_json, String fieldName) {
        try {
            JSONObject root = new JSONObject(ad_json);
            JSONObject fields = root.getJSONObject(SETTING_FIELDS_KEY);
            JSONObject field = fields.getJSONObject(fieldName);
            return field.getLong("min");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0l;
    }

    public static long getStep(String ad_json, String fieldName) {
        try {
            JSONObject root = new JSONObject(ad_json);
            JSONObject fields = root.getJSONObject(SETTING_FIELDS_KEY);
            JSONObject field = fields.getJSONObject(fieldName);
            return field.getLong("step");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A missing step falls back to 1000 rather than 0, so stepping by the result never meets
        // zero from this path.
        return 1000l;
    }

    public static String getUnit(String ad_json, String fieldName) {
        try {
            JSONObject root = new JSONObject(ad_json);
            JSONObject fields = root.getJSONObject(SETTING_FIELDS_KEY);
            JSONObject field = fields.getJSONObject(fieldName);
            return field.getString("unit");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getType(String ad_json, String fieldName) {

        // Kept when the document does not parse, setting_fields is missing, the field has no
        // entry, its entry is not an object, or that object has no type key.
        String type = "general";

        try {
            JSONObject root = new JSONObject(ad_json);
            JSONObject settings = root.getJSONObject(SETTING_FIELDS_KEY);

            // Scans the keys for an exact, case-sensitive match instead of a direct lookup; keys
            // are unique in a JSON object, so at most one iteration assigns type.
            Iterator<String> iter = settings.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                if (key.equals(fieldName)) {
                    Object value = settings.get(key);
                    if (value instanceof JSONObject) {
                        JSONObject field = settings.getJSONObject(key);
                        type = field.getString("type");
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return type;
    }
}
