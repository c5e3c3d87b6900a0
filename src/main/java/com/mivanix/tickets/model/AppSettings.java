/*
 * Wraps one settings JSON document and offers typed lookups over it. Most lookups read inside the
 * nested app_setting object, and a few read top-level entries (package_bump, in_app_payments,
 * cpbump_options). The constructor parses the text once into the shared json field, and the
 * getters only read that tree. Every getter catches JSONException, prints the stack trace and
 * returns a fallback, so a missing or mistyped entry never reaches the caller as an exception. The
 * string getters differ only in their fallback rule, and the list getters build BumpPackage and
 * OrderPayload objects from JSON arrays.
 */
package com.mivanix.tickets.model;

import android.content.Context;

import com.mivanix.tickets.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSettings {

    /**
     * Parsed tree shared by all getters. After the constructor it holds either the parsed document
     * or an empty object, and no method here modifies it.
     */
    JSONObject json;

    /**
     * These key names and defaults are public, static and not final, so any code can reassign
     * them. Of these, the getters in this class read only SETTINGS_KEY and IN_APP_PAYMENTS_KEY
     * directly.
     */
    public static String CELL_BG_KEY = "clr_cell_bg";
    public static String CELL_TXT_KEY = "clr_cell_txt";
    public static String CELL_PRICE_KEY = "clr_cell_price";
    public static String PRICE_FIELDS_KEY = "str_price_fields";
    public static String HINT_EMAIL_KEY = "str_hint_email";
    public static String BLOG_CELL_BG_KEY = "COLOR_BLOG_CELL_BG";
    public static String BLOG_CELL_TXT_KEY = "COLOR_BLOG_CELL_TXT";
    public static String BLOG_HEADER_BG_KEY = "COLOR_BLOG_HEADER_BG";
    public static String BLOG_HEADER_TXT_KEY = "COLOR_BLOG_HEADER_TXT";
    public static String BLOG_FOOTER_BG_KEY = "COLOR_BLOG_FOOTER_BG";
    public static String BLOG_FOOTER_TXT_KEY = "COLOR_BLOG_FOOTER_TXT";
    public static String ADS_BG_KEY = "color_ads_bg";
    public static String ADS_TXT_KEY = "color_ads_txt";
    public static String ADS_CAT_BG_KEY = "color_ads_cat_bg";
    public static String ADS_CAT_TXT_KEY = "color_ads_cat_txt";
    public static String ADS_PFILE_TXT_KEY = "COLOR_ADS_PFILE_TXT";
    public static String ACT_SEND_BG_KEY = "color_act_send_bg";
    public static String DEFAULT_WHITE = "FFFFFF";
    public static String DEFAULT_LIGHT_GRAY = "D7D7D7";
    public static String DEFAULT_BLACK = "000000";
    public static String DEFAULT_DARK_GRAY = "5F5F5F";
    public static String DEFAULT_WHITE_2 = "ffffff";
    public static String DEFAULT_DARK_GRAY_2 = "5F5F5F";
    public static String DEFAULT_WHITE_3 = "ffffff";
    public static String DEFAULT_TRANSLUCENT_WHITE = "88ffffff";
    public static String DEFAULT_DARK_RED = "B80000";
    public static String DEFAULT_WHITE_4 = "ffffff";

    //Settings
    public static String SETTINGS_KEY = "app_setting";
    public static String DEFAULT_BLUE  = "53A3FF";
    public static String TOOLS_CONTENT_KEY = "str_tools_content";
    public static String DEFAULT_WHITE_5 = "ffffff";
    public static String ABOUT_CONTENT_KEY = "str_about_content";
    public static String DEFAULT_TRANSLUCENT_BLACK = "88000000";
    public static String IMGSPLASH_KEY = "str_imgsplash";
    public static String DEFAULT_RED = "ff0000";
    public static String DELAY_SPLASH_KEY = "str_delay_splash";
    public static String DEFAULT_WHITE_6 = "ffffff";
    public static String CATEGORY_THEME_KEY = "category_them";
    public static String DEFAULT_ORANGE = "FFB011";
    public static String MAIN_BG_KEY = "clr_main_bg";
    public static String DEFAULT_WHITE_7 = "ffffff";
    public static String ACT_BG_KEY = "clr_act_bg";
    public static String DEFAULT_GREEN = "00ff88";
    public static String ACT_TEXT_KEY = "clr_act_text";
    public static String DEFAULT_WHITE_8 = "ffffff";
    public static String TAB_BG_KEY = "clr_tab_bg";
    public static String DEFAULT_BLACK_2 = "000000";
    public static String TAB_TEXT_KEY = "clr_tab_text";
    public static String DEFAULT_ACT_SEND_BG = "ffffff";
    public static String TAB_TEXT_SELECTED_KEY = "clr_tab_text_selected";
    public static String DEFAULT_BLACK_3 = "000000";
    public static String PBTN_BG_KEY = "clr_pbtn_bg";
    public static String DEFAULT_WHITE_10 = "ffffff";
    public static String PBTN_TEXT_KEY = "clr_pbtn_text";
    public static String DEFAULT_BLACK_4 = "000000";
    public static String VIP_TEXT_KEY = "clr_vip_text";
    public static String MAP_FIELD_KEY = "str_map_field";
    public static String VIP_BG_KEY = "clr_vip_bg";
    public static String FILTER_META_NAME_KEY = "main_filter_meta_name";
    public static String SOLD_TEXT_KEY = "clr_sold_text";
    public static String FILTER_META_TITLE_KEY = "main_filter_meta_title";
    public static String SOLD_BG_KEY = "clr_sold_bg";
    public static String FIRST_LOGIN_FILTER_KEY = "first_login_filter_display";
    public static String STATUS_TEXT_KEY = "clr_status_text";
    public static String FIRST_LOGIN_CATEGORY_FILTER_KEY = "first_login_category_filter_display";
    public static String STATUS_BG_KEY = "clr_status_bg";
    public static String MAINPAGE_FILTER_KEY = "mainpage_filter_display";
    public static String TELL_FIELDS_KEY = "str_tell_fields";
    public static String MAINPAGE_CATEGORY_FILTER_KEY = "mainpage_category_filter_display";
    public static String MARKS_RULES_KEY = "clr_marks_rules";
    public static String IN_APP_PAYMENTS_KEY = "in_app_payments";
    public static String SEND_ADS_FIELDS_BG_KEY = "clr_send_ads_fields_bg";
    public static String DEFAULT_GREEN_2 = "00ff00";
    public static String SEND_ADS_FIELDS_TEXT_KEY = "clr_send_ads_fields_text";
    public static String BTN_MANAGE_AD_KEY = "clr_btn_manage_ad";
    public static String DEFAULT_BTN_MANAGE_AD = "ce3b3c";


    /**
     * If the JSON is invalid, json is an empty object, so every getter falls back to its default.
     */
    public AppSettings(String json) {
        try {
            this.json = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            this.json = new JSONObject();
        }
    }

    /**
     * Trims the key and then looks it up in app_setting, so " clr_main_bg " finds clr_main_bg.
     * Returns the fixed fallback string when app_setting or the key is absent or JSON null.
     * getString turns non-string values such as numbers into their string form. A stored empty
     * string is returned as it is.
     */
    public String getSetting(String key){
        String result = "eaeaea";
        key=key.trim();
        try {
            JSONObject setting = this.json.getJSONObject(SETTINGS_KEY);
            if (!setting.isNull(key)) {
                result = setting.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same lookup as getSetting, but a result that is empty or only whitespace (including a
     * missing key) is replaced by def. For example, a stored "  " returns def, while "0" is
     * returned unchanged.
     */
    public String getSettingNonEmpty(String key, String def){
        String result = "";
        key=key.trim();
        try {
            JSONObject setting = this.json.getJSONObject(SETTINGS_KEY);
            if (!setting.isNull(key)) {
                result = setting.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The trim is used only for this test, so a non-blank value keeps its surrounding spaces
        // when returned.
        if (result.trim().equals("")){
            return def;
        } else {
            return result;
        }
    }

    /**
     * Builds one BumpPackage per element of the top-level package_bump array. Each element needs
     * id as an int, plus pack_name, description, price and bumps. The first element lacking one of
     * these throws and ends the loop, so packages parsed before it are returned and the rest are
     * dropped. A missing array gives an empty list.
     */
    public List<BumpPackage> getBumpPackages() {
        List<BumpPackage> out = new ArrayList<>();
        try {
            JSONArray arr = this.json.getJSONArray("package_bump");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject json = arr.getJSONObject(i);
                BumpPackage bp = new BumpPackage(json.getInt("id"),
                        json.getString("pack_name"),
                        json.getString("description"),
                        json.getString("price"),
                        json.getString("bumps"));
                out.add(bp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * Starts as disabled, with empty button text and an empty link. Each part is overwritten only
     * when app_setting.send_post_rules has that key non-null. If send_post_rules is missing, all
     * defaults stay. If enable is not a boolean, the exception also skips btn_text and link.
     */
    public StatusMessage getSendPostRules() {
        StatusMessage out = new StatusMessage(false, "", "");
        try {
            JSONObject setting = this.json.getJSONObject("app_setting").getJSONObject("send_post_rules");
            if (!setting.isNull("enable")) out.success = setting.getBoolean("enable");
            if (!setting.isNull("btn_text")) out.message = setting.getString("btn_text");
            if (!setting.isNull("link")) out.details = setting.getString("link");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * Same shape and fallbacks as getSendPostRules, read from app_setting.send_register_rules
     * instead.
     */
    public StatusMessage getSendRegisterRules() {
        StatusMessage out = new StatusMessage(false, "", "");
        try {
            JSONObject setting = this.json.getJSONObject("app_setting").getJSONObject("send_register_rules");
            if (!setting.isNull("enable")) out.success = setting.getBoolean("enable");
            if (!setting.isNull("btn_text")) out.message = setting.getString("btn_text");
            if (!setting.isNull("link")) out.details = setting.getString("link");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * Reads the top-level in_app_payments array into OrderPayload objects built from the id, sku
     * and price strings. As in getBumpPackages, a malformed element stops parsing, and only the
     * earlier entries are kept.
     */
    public List<OrderPayload> getPaymentPacks() {
        List<OrderPayload> out = new ArrayList<>();
        try {
            JSONArray arr = this.json.getJSONArray(IN_APP_PAYMENTS_KEY);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject json = arr.getJSONObject(i);
                OrderPayload p = new OrderPayload(
                        json.getString("id"),
                        json.getString("sku"),
                        json.getString("price")
                );
                out.add(p);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * Returns app_setting.meta_user as stored. Returns a new empty array when app_setting or
     * meta_user is missing, null or not an array.
     */
    public JSONArray getMetaUserFields() {
        JSONArray out = new JSONArray();
        try {
            JSONObject s = this.json.getJSONObject("app_setting");
            out = s.getJSONArray("meta_user");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return out;
    }


    /**
     * Blog tab settings built from a small JSON object with title, cat and child keys, which
     * getBlogTab assembles from app_setting.
     */
    public static class BlogTab {

        public String title = "";
        public String categoryId = "0";
        public boolean enabled = false;

        /**
         * The title starts as a string resource and is replaced only by a non-null title key. An
         * empty cat becomes "0": cat "" gives "0", while "12" stays "12". If child is not a
         * boolean, the exception skips that normalisation and leaves categoryId as already set.
         */
        BlogTab(Context context, JSONObject json) {
            this.title = context.getResources().getString(R.string.mainpage_str_lerning);
            try {
                if (!json.isNull("title")) this.title = json.getString("title");
                if (!json.isNull("cat")) this.categoryId = json.getString("cat");
                if (!json.isNull("child"))
                    this.enabled = json.getBoolean("child");
                if (this.categoryId.equals(""))
                    this.categoryId = "0";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like getSetting, but the caller supplies the fallback. Unlike getSettingNonEmpty, a stored
     * empty string is returned rather than replaced.
     */
    public String getSettingOrDefault(String key, String def) {
        String result = def;
        key = key.trim();
        try {
            JSONObject setting = this.json.getJSONObject(SETTINGS_KEY);
            if (!setting.isNull(key)) {
                result = setting.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns app_setting.default_image.image_post. Returns an empty string when any level of that
     * path is missing or null.
     */
    public String getDefaultImagePost() {
        String result = "";
        try {
            JSONObject setting = this.json.getJSONObject("app_setting").getJSONObject("default_image");
            if (!setting.isNull("image_post")) result = setting.getString("image_post");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns def when app_setting or the key is missing or JSON null. getBoolean accepts a JSON
     * boolean or the strings "true" and "false". Any other value throws and def is kept. def may
     * itself be null, in which case null is returned.
     */
    public Boolean getBooleanSetting(String key, Boolean def) {
        Boolean result = def;
        key = key.trim();
        try {
            JSONObject setting = this.json.getJSONObject(SETTINGS_KEY);
            if (!setting.isNull(key)) {
                result = setting.getBoolean(key);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same rule as getDefaultImagePost, for the image_list entry of default_image.
     */
    public String getDefaultImageList() {
        String result = "";
        try {
            JSONObject setting = this.json.getJSONObject("app_setting").getJSONObject("default_image");
            if (!setting.isNull("image_list")) result = setting.getString("image_list");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Copies blog_tab_title, blog_tab_catid and blog_tab_catid_child into the key names BlogTab
     * expects, then builds the tab. Returns null when app_setting is missing or
     * blog_tab_catid_child is not a boolean, so callers must check for null. Absent individual
     * keys just leave BlogTab's defaults.
     */
    public BlogTab getBlogTab(Context context) {
        JSONObject out = new JSONObject();
        try {
            JSONObject setting = this.json.getJSONObject("app_setting");
            if (!setting.isNull("blog_tab_title")) out.put("title", setting.getString("blog_tab_title"));
            if (!setting.isNull("blog_tab_catid")) out.put("cat", setting.getString("blog_tab_catid"));
            if (!setting.isNull("blog_tab_catid_child"))
                out.put("child", setting.getBoolean("blog_tab_catid_child"));
            return new BlogTab(context, out);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the top-level cpbump_options object, not app_setting, and copies each non-null entry
     * as a string into a new BumpOptions. A missing object returns the BumpOptions untouched. An
     * exception partway leaves earlier fields set and later ones at their initial values.
     */
    public BumpOptions getBumpOptions() {
        BumpOptions out = new BumpOptions();
        try {
            JSONObject setting = this.json.getJSONObject("cpbump_options");
            if (!setting.isNull("default_wait_hours"))
                out.defaultWaitHours = setting.getString("default_wait_hours");
            if (!setting.isNull("show_bump_in_loop"))
                out.showBumpInLoop = setting.getString("show_bump_in_loop");
            if (!setting.isNull("bump_form_help"))
                out.bumpFormHelp = setting.getString("bump_form_help");
            if (!setting.isNull("charge_for_bump"))
                out.chargeForBump = setting.getString("charge_for_bump");
            if (!setting.isNull("extend_expiration"))
                out.extendExpiration = setting.getString("extend_expiration");
            if (!setting.isNull("cpbump")) out.cpbump = setting.getString("cpbump");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return out;
    }
}
