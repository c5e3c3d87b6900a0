/*
 * Holds one category and converts it between three forms: the object, a flat JSON string and
 * Android ContentValues for database storage. toJson and fromJson use the same keys, so their
 * output round-trips, and the column names match those keys. The raw server JSON is kept whole in
 * json and read for extra attributes such as related_post_cat.
 */
package com.mivanix.tickets.model;

import android.content.ContentValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category {
    public int id;
    public String name, slug;
    public int parentId = 0;
    public String icon;
    public JSONObject json;

    public Category(int id, String name, String slug,  int parentId, String icon, JSONObject json_) {
        this.id = id;
        this.name = name;
        this.slug = slug;
        this.parentId = parentId;
        this.icon = icon;
        this.json = json_;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public JSONObject getJson() {
        return json;
    }

    public String getName() {
        return name;
    }

    public int getParentId() {
        return parentId;
    }

    public String getSlug() {
        return slug;
    }

    /**
     * Accepts related_post_cat either as an array, returning its first element, or as a plain
     * string; an empty array, a missing key or any other value type returns an empty string.
     */
    public String getRelatedPostCat(){
        try {
            if (json.get("related_post_cat") instanceof JSONArray) {
                JSONArray ar = json.getJSONArray("related_post_cat");
                if (ar.length() > 0)
                    return ar.getString(0);
            } else if (json.get("related_post_cat") instanceof String) {
                return json.getString("related_post_cat");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * A null name, slug, icon or json is dropped by put rather than written, so such a category
     * produces an object without that key.
     */
    public static String toJson(Category cat) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id_cat", cat.getId());
            obj.put("name", cat.getName());
            obj.put("parent", cat.getParentId());
            obj.put("slug", cat.getSlug());
            obj.put("icon", cat.getIcon());
            obj.put("json_", cat.getJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Keys are read in order, so a failure stops at the first missing or mistyped key: fields read
     * before it keep their parsed values, the rest keep the no-argument constructor defaults, and
     * a partial Category is returned, never null.
     */
    public static Category fromJson(String json_cat) {
        Category cat = new Category();
        try {
            JSONObject json_obj = new JSONObject(json_cat);

            cat.id = json_obj.getInt("id_cat");
            cat.name = json_obj.getString("name");
            cat.parentId = json_obj.getInt("parent");
            cat.slug = json_obj.getString("slug");
            cat.icon = json_obj.getString("icon");
            cat.json = json_obj.getJSONObject("json_");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cat;
    }

    /**
     * The json field is stored as its string form, so it must be non-null here or toString throws.
     */
    public static ContentValues toContentValues(Category cat) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ID, cat.getId());
        values.put(COLUMN_NAME_NAME, cat.getName());
        values.put(COLUMN_NAME_SLUG, cat.getSlug());
        values.put(COLUMN_NAME_PARENT, cat.getParentId());
        values.put(COLUMN_NAME_ICON, cat.getIcon());
        values.put(COLUMN_NAME_JSON, cat.getJson().toString());
        return values;
    }

    public Category() {
    }

    private static final String COLUMN_NAME_ID = "id_cat";
    private static final String COLUMN_NAME_NAME = "name";
    private static final String COLUMN_NAME_SLUG = "slug";
    private static final String COLUMN_NAME_PARENT = "parent";
    private static final String COLUMN_NAME_ICON = "icon";
    private static final String COLUMN_NAME_JSON = "json_";

}
