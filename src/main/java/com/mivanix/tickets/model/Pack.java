/*
 * Serializable pack model built from JSON by fromJsonArray. Each array element supplies id,
 * duration, price, pack_name and description under the public key constants. Once built, a pack
 * exposes its id and pack name.
 */
package com.mivanix.tickets.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pack implements Serializable {
    public static String ID_KEY = "id";
    public static String DURATION_KEY = "duration";
    public static String PRICE_KEY = "price";
    public static String PACK_NAME_KEY = "pack_name";
    public static String DESCRIPTION_KEY = "description";

    int id;
    String packName;


    public Pack(int id, String duration, String price, String packName, String description) {
        this.id = id;
        this.packName = packName;
    }

    public int getId() {
        return id;
    }

    public String getPackName() {
        return packName;
    }

    /**
     * Each element must have all five keys, with id as an int. The first element missing a key or
     * holding a wrong type throws and ends the loop, so packs parsed before it are returned and
     * the rest are dropped. An empty array gives an empty list.
     */
    public static List<Pack> fromJsonArray(JSONArray jsonArray){
        List<Pack> packList = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                packList.add(new Pack(obj.getInt(ID_KEY),
                        obj.getString(DURATION_KEY),
                        obj.getString(PRICE_KEY),
                        obj.getString(PACK_NAME_KEY),
                        obj.getString(DESCRIPTION_KEY)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return packList;
    }
}
