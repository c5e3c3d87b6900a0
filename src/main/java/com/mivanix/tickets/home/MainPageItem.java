/*
 * Turns one entry of the main page setting into a typed item and, on request, into display
 * settings. The constructor reads only the integer type and keeps the raw JSON. getValue parses
 * the nested configuration again on each call, so callers should keep the returned PageConfig.
 */
package com.mivanix.tickets.home;

import com.mivanix.tickets.home.slide.SlideItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPageItem {
    public int type;
    private final JSONObject json;

    public MainPageItem(JSONObject json) {
        this.json=json;
        try {
            this.type=json.getInt("type");
        } catch (JSONException e) {
            e.printStackTrace();
            this.type=0;
        }
    }
    public PageConfig getValue(){
        return new PageConfig(json);
    }

    public static class PageConfig {
        public String buttonColor;
        public String textColor;
        public String mode;
        public List<SlideItem> items;

        /**
         * The "value" field holds JSON encoded as a string, so it is parsed a second time, and
         * each entry of its "items" array is also a string parsed into its own object. On a parse
         * error the exception is printed, fields assigned before the failure are kept, and later
         * ones stay null.
         */
        PageConfig(JSONObject json){
            try {
                String value=json.getString("value");
                JSONObject data=new JSONObject(value);
                // Colors are stored without a leading hash, so one is added: "ff8800" becomes
                // "#ff8800".
                this.buttonColor="#"+data.getString("btn_color");
                this.textColor="#"+data.getString("text_color");
                this.mode=data.getString("mode");

                JSONArray itemArray=data.getJSONArray("items");
                this.items=new ArrayList<>();
                JSONObject innerJson;
                SlideItem item;
                for (int i=0;itemArray.length()>i;i++){
                    innerJson=new JSONObject(itemArray.getString(i));
                    item=new SlideItem();

                    // Each field is copied only when it is present and non-null; otherwise the
                    // SlideItem keeps its default.
                    if (!innerJson.isNull("title"))
                        item.title=innerJson.getString("title");

                    if (!innerJson.isNull("val"))
                        item.value=innerJson.getString("val");

                    if (!innerJson.isNull("type"))
                        item.type=innerJson.getString("type");

                    if (!innerJson.isNull("img"))
                        item.image=innerJson.getString("img");

                    this.items.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

}
