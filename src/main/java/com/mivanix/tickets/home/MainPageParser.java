/*
 * Reads the saved "pref_setting" JSON and builds one MainPageItem for each entry of its
 * "main_page" array, in order.
 */
package com.mivanix.tickets.home;

import android.content.Context;

import com.mivanix.tickets.preferences.PrefManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPageParser {

    public List<MainPageItem> loadMainPages(Context context) {
        PrefManager prefManager=new PrefManager(context);
        String setting=prefManager.getString("pref_setting","");
        List<MainPageItem>items=new ArrayList<>();
        JSONObject data=null;
        // An empty or malformed setting, or a missing array, is printed and returns the items
        // parsed so far. That may be an empty list, but never null.
        try {
            data=new JSONObject(setting);
            JSONArray mainPageArray=data.getJSONArray("main_page");
            for (int i=0;i<mainPageArray.length();i++){
                items.add(new MainPageItem(mainPageArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return items;
    }
}
