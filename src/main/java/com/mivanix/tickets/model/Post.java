/*
 * Models a post received from the server, plus the helpers used to display it. fromJson/toJson
 * convert single posts, and parseList/toJsonArray convert lists. The raw server object is kept as
 * a string in json, so getExpireTime, getPublishTime and getOrder can parse it on demand. Custom
 * fields live in meta and are read through PostMeta, where each key holds an array and its last
 * element wins. Static helpers format dates, prices and timestamps and encode bitmaps.
 * getStatusText combines status, order and the server time from preferences into a translated
 * label.
 */
package com.mivanix.tickets.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.mivanix.tickets.R;
import com.mivanix.tickets.network.DateHelper;
import com.mivanix.tickets.preferences.PrefManager;
import com.valreria.multilan.Translator;

import java.io.ByteArrayOutputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Post {
    public static String PRICE_KEY = "cp_price";
    public static String AD_SOLD_KEY = "cp_ad_sold";
    public static String STATUS_PENDING = "pending";
    public static String STATUS_DRAFT = "draft";
    public static String STATUS_PUBLISH = "publish";
    public static String ID_KEY = "id";
    public static String URL_KEY = "url";

    /**
     * Inner (non-static) class over the post meta object, in which every key maps to a JSON array
     * of strings.
     */
    public class PostMeta {
        JSONObject json;

        public PostMeta(JSONObject json) {
            this.json = json;
        }

        /**
         * Returns the last element of the cp_price array, so ["100","250"] gives "250". An empty
         * or missing array leaves "0".
         */
        public String getPrice() {
            String result = "0";
            try {
                JSONArray jarr = this.json.getJSONArray(PRICE_KEY);
                for (int i = 0; i < jarr.length(); i++) {
                    result = jarr.getString(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Same last-element rule as getPrice, applied to cp_ad_sold, with an empty string as the
         * fallback. The constructor compares this value with "yes" to set sold.
         */
        public String getAdSold() {
            String result = "";
            try {
                JSONArray jarr = this.json.getJSONArray(AD_SOLD_KEY);
                for (int i = 0; i < jarr.length(); i++) {
                    result = jarr.getString(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * General form of the two getters above. Returns the last array element for any key, or an
         * empty string when the key is missing or not an array.
         */
        public String getValue(String key) {
            String result = "";
            try {
                JSONArray jarr = this.json.getJSONArray(key);
                for (int i = 0; i < jarr.length(); i++) {
                    result = jarr.getString(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    public String title;
    public String content;
    public String date;
    public String featuredSrc;
    public JSONArray images;
    public int postId;
    public String cats;
    public int payment;
    public int catId;
    public String json;
    public int sticky;
    public String status;
    public int sold;
    public JSONObject meta;
    public JSONArray metaUser;
    public long publishTime;
    public String guid;

    public int getCatId() {
        return catId;
    }

    public String getCats() {
        return cats;
    }

    public String getGuid() {
        return guid;
    }

    public int getPostId() {
        return postId;
    }

    /**
     * Turns each images element into an ImageItem from its url and id, with null as the first
     * argument. An element missing either key throws and stops the loop, so only the earlier
     * images are returned.
     */
    public List<ImageItem> getImages() {
        List<ImageItem> result = new ArrayList<>();
        try {
            JSONArray jarr = this.images;
            for (int i = 0; i < jarr.length(); i++) {
                JSONObject obj = jarr.getJSONObject(i);
                result.add(new ImageItem(null, obj.getString(URL_KEY), obj.getString(ID_KEY)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getJson() {
        return json;
    }

    public int getPayment() {
        return payment;
    }

    /**
     * Builds a fresh wrapper around the same meta object on each call. The wrapper holds the
     * reference, so nothing is copied.
     */
    public PostMeta getMeta() {
        return new PostMeta(this.meta);
    }

    public String getStatus() {
        return status;
    }

    public int getSold() {
        return sold;
    }

    public int getSticky() {
        return sticky;
    }

    public String getFeaturedSrc() {
        return featuredSrc;
    }

    /**
     * Parses the stored server JSON on every call and converts expire_time from seconds to
     * milliseconds, so 1700000000 becomes 1700000000000. A missing or non-numeric value yields 0.
     */
    public long getExpireTime() {
        long out = 0;
        try {
            JSONObject json = new JSONObject(this.json);
            out = json.getLong("expire_time");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return out * 1000;
    }

    /**
     * Returns null when the stored JSON cannot be parsed or has no order object. getStatusText
     * relies on that null to tell a pending payment from a plain pending post.
     */
    public Order getOrder() {
        try {
            JSONObject json = new JSONObject(this.json).getJSONObject("order");
            return Order.fromJson(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Like getExpireTime, this multiplies the stored seconds by 1000. The publishTime field, set
     * by fromJson or the constructor, keeps its value unscaled.
     */
    public long getPublishTime() {
        long out = 0;
        try {
            JSONObject json = new JSONObject(this.json);
            out = json.getLong("publish_time");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return out * 1000;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    /**
     * A timestamp of exactly 0, which getExpireTime and getPublishTime return on failure, is shown
     * as "---" instead of a date.
     */
    public static String formatDate(long timestamp) {
        Date date = new Date(timestamp);
        if (timestamp == (Long.valueOf(0).longValue())) {
            return "---";
        } else {
            return DateHelper.formatPersianDate(date);
        }

    }

    /**
     * First converts table digits through toLatinDigits. It then joins every digit in the string
     * into one number, formats it with US grouping and puts it back in place of that digit run.
     * For example, "Price 12000 $" gives "Price 12,000 $". If the digits are not contiguous, as in
     * "1 200" or "3.5", the joined number is not a substring, so replace finds nothing and the
     * Latin-digit text comes back unchanged.
     */
    public static String formatPrice(String price) {
        String latinPrice = toLatinDigits(price);
        Pattern pN = Pattern.compile("\\d"); // Numbers
        Matcher mN = pN.matcher(latinPrice);
        String postPrice = "";
        while (mN.find()) {
            postPrice += mN.group();
        }
        // When no digits are found, parsing the empty string fails and leaves 0.0, but the empty
        // check below then skips formatting.
        Double _p = 0.0;
        try {
            _p = Double.valueOf(postPrice);
        } catch (Exception ex) {
            _p = 0.0;
        }
        if (!postPrice.equals("")) {
            NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
            latinPrice = latinPrice.replace(postPrice,
                    String.format("%s", formatter.format(_p)));
        }
        return latinPrice;
    }



    /**
     * Replaces each character in the table's second column with the ASCII digit in its first
     * column, so U+06F5 becomes 5. All other characters pass through unchanged.
     */
    public static String toLatinDigits(String input) {
        String[][] table = {
                {"0", "\u06f0"}, {"1", "\u06f1"},
                {"2", "\u06f2"}, {"3", "\u06f3"},
                {"4", "\u06f4"}, {"5", "\u06f5"},
                {"6", "\u06f6"}, {"7", "\u06f7"},
                {"8", "\u06f8"}, {"9", "\u06f9"},
        };
        for (int i = 0; i < table.length; i++) {
            input = input.replace(table[i][1], table[i][0]);
        }
        return input;
    }

    /**
     * When parsing fails, the current time is used, so the result reads as "just now".
     */
    public static String formatDateString(String str, Context context) {
        // A new SimpleDateFormat is made on each call with no explicit locale or time zone, so the
        // string is read in the device's defaults.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date parsedDate = new Date();
        try {
            parsedDate = formatter.parse(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DateHelper.timeAgo(parsedDate, context);

    }
    /**
     * Passes the value straight to DateHelper.timeAgoFromMillis without any conversion.
     */
    public static String formatTimestamp(long str, Context context) {
        return DateHelper.timeAgoFromMillis(str, context);

    }

    /**
     * Compresses at JPEG quality 100 and Base64-encodes with the DEFAULT flag, which puts line
     * breaks into long output. Any exception, including one from a null bitmap, yields an empty
     * string.
     */
    public static String encodeBitmap(Context ctxt, Bitmap bitmap) {
        String result = "";
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            result = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
        } catch (Exception ex) {
            ex.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * The catId field is taken from catId1. meta is assigned before the sold check because getMeta
     * reads this.meta. sold becomes 1 only when the last cp_ad_sold value trims to "yes", and 0
     * otherwise.
     */
    public Post(int postId, String title, String content, String date, JSONArray images, String json, JSONObject meta, int sticky, String cats, int payment, int catId, String status, int catId1, String guid, JSONArray metaUser, long publishTime, String featuredSrc) {
        this.postId = postId;
        this.title = title;
        this.content = content;
        this.date = date;
        this.images = images;
        this.featuredSrc = featuredSrc;
        this.json = json;
        this.meta = meta;
        this.sticky = sticky;
        this.cats = cats;
        this.payment = payment;
        this.catId = catId1;
        this.guid = guid;
        if (getMeta().getAdSold().trim().equals("yes")) {
            this.sold = 1;
        } else {
            this.sold = 0;
        }
        this.status = status;
        this.metaUser = metaUser;
        this.publishTime = publishTime;
    }

    /**
     * Converts each post with toJson in list order. A JSONException from any post propagates to
     * the caller.
     */
    public static JSONArray toJsonArray(List<Post> list) throws JSONException {
        JSONArray out = new JSONArray();
        for (Post post : list) {
            out.put(Post.toJson(post));
        }
        return out;
    }

    /**
     * An empty string is treated as "[]" and gives an empty list. Otherwise, invalid JSON or any
     * element that fromJson rejects throws, so the whole list fails rather than returning part of
     * it.
     */
    public static List<Post> parseList(String jsonList) throws JSONException {
        List<Post> out = new ArrayList<>();
        String tmp = jsonList;
        if (jsonList.equals("")) {
            tmp = "[]";
        }
        JSONArray arr = new JSONArray(tmp);
        for (int i = 0; i < arr.length(); i++) {
            out.add(Post.fromJson(arr.getJSONObject(i)));
        }
        return out;
    }

    public Post() {
    }

    /**
     * Uses the same keys that fromJson reads, so a post survives a round trip. jsonData carries the
     * original server object, which fromJson restores as json.
     */
    public static JSONObject toJson(Post post) throws JSONException {
        JSONObject out = new JSONObject();
        out.put("ID", post.getPostId());
        out.put("post_title", post.getTitle());
        out.put("post_content", post.getContent());
        out.put("post_date", post.getDate());
        out.put("new_images", post.images);
        out.put("featured_src", post.featuredSrc);
        out.put("cats", post.getCats());
        out.put("post_meta", post.meta);
        out.put("sticky", post.getSticky());
        out.put("payment", post.getPayment());
        out.put("sold", post.getSold());
        out.put("post_status", post.getStatus());
        out.put("cat_id", post.getCatId());
        out.put("guid", post.getGuid());
        out.put("metauser", post.metaUser);
        out.put("publish_time", post.publishTime);
        out.put("jsonData", post.json);
        return out;
    }


    /**
     * Required keys are read with getInt, getString, getJSONArray and getJSONObject, which throw
     * when a key is missing. Only publish_time, metauser and cat_id have fallbacks: 0, an empty
     * array and 0. sold is read directly here rather than derived from meta as the constructor
     * does.
     */
    public static Post fromJson(JSONObject data) throws JSONException {
        Post post = new Post();
        post.postId = data.getInt("ID");
        post.title = data.getString("post_title");
        post.content = data.getString("post_content");
        post.date = data.getString("post_date");
        post.images = data.getJSONArray("new_images");
        post.featuredSrc = data.getString("featured_src");
        post.cats = data.getString("cats");
        post.meta = data.getJSONObject("post_meta");
        post.sticky = data.getInt("sticky");
        post.sold = data.getInt("sold");
        post.status = data.getString("post_status");
        // The original server object is kept (from jsonData when present, else the entire incoming
        // object), so getOrder and getExpireTime can later read order and expire_time.
        post.json = data.has("jsonData") ? data.getString("jsonData") : data.toString();
        post.guid = data.getString("guid");
        // Any failure reading publish_time, such as a missing or non-numeric value, leaves 0.
        long pt = Long.valueOf(0);
        try {
            pt = data.getLong("publish_time");
        } catch (Exception ignore) {
        }
        post.publishTime = pt;
        if (!data.isNull("metauser")) {
            post.metaUser = data.getJSONArray("metauser");
        } else {
            post.metaUser = new JSONArray();
        }

        // A missing or null cat_id becomes 0 instead of throwing.
        post.catId = (!data.isNull("cat_id")) ? data.getInt("cat_id") : 0;

        return post;
    }

    /**
     * Multiplies by the screen density, so 16 dp at density 2.0 gives 32 px.
     */
    public static float dpToPx(final Context context, final float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Picks a translated label from the status, whether an order exists, and the server time
     * stored in preferences (PrefManager.DEFAULT_TIME when absent). A pending post with an order
     * gets the payment label. Publish and draft compare the server time with getExpireTime, so a
     * post without expire_time (0) reads as expired whenever the server time is positive. If the
     * times are exactly equal, or the status is anything else, an empty string is returned.
     */
    public static String getStatusText(Post post, Context context) {
        PrefManager pm = new PrefManager(context);
        Translator translator = new Translator(context, pm.getInt("pref_language", -1));
        String postStatus = "";
        // Each condition calls getOrder or getExpireTime again, and each of those re-parses the
        // stored JSON string, so one label can parse it several times.
        if (post.getStatus().equals(Post.STATUS_PENDING) && post.getOrder() != null) {
            postStatus = translator.translate(context.getResources().getString(R.string.cell_adp_tickets_poststatus_Payment));
        } else if (post.getStatus().equals(Post.STATUS_PENDING) && post.getOrder() == null) {
            postStatus = translator.translate(context.getResources().getString(R.string.cell_adp_tickets_poststatus_pending));
        } else if (post.getStatus().equals(Post.STATUS_PUBLISH) && pm.getLong("pref_time_server", PrefManager.DEFAULT_TIME) < post.getExpireTime()) {
            postStatus = translator.translate(context.getResources().getString(R.string.cell_adp_tickets_poststatus_publish));
        } else if (post.getStatus().equals(Post.STATUS_PUBLISH) && pm.getLong("pref_time_server", PrefManager.DEFAULT_TIME) > post.getExpireTime()) {
            postStatus = translator.translate(context.getResources().getString(R.string.cell_adp_tickets_poststatus_expired));
        } else if (post.getStatus().equals(Post.STATUS_DRAFT) && pm.getLong("pref_time_server", PrefManager.DEFAULT_TIME) < post.getExpireTime()) {
            postStatus = translator.translate(context.getResources().getString(R.string.cell_adp_tickets_poststatus_draft));
        } else if (post.getStatus().equals(Post.STATUS_DRAFT) && pm.getLong("pref_time_server", PrefManager.DEFAULT_TIME) > post.getExpireTime()) {
            postStatus = translator.translate(context.getResources().getString(R.string.cell_adp_tickets_poststatus_expired));
        }
        return postStatus;
    }
}
