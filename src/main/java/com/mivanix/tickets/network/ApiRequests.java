/*
 * Builds the request URLs and form parameters for the app's server API, and keeps the action names
 * and JSON keys they use as public static fields. Most URLs are the result of
 * JsonParser.xorChars(Aplication.siteUrl) followed by "/?" and an action. Where a request has a
 * payload, it is a JSONObject serialized into a single "in" value, either appended to the query
 * string or wrapped in a one-item NameValuePair list. Everything is static, but the fields are not
 * final, so reassigning one changes every URL or payload built afterwards. Exceptions while
 * filling JSON are printed and otherwise ignored.
 */
package com.mivanix.tickets.network;

import android.content.Context;
import android.net.Uri;

import com.mivanix.tickets.Act.Aplication;
import com.mivanix.tickets.exception.BytesEncoder;
import com.mivanix.tickets.model.ImageItem;
import com.mivanix.tickets.model.Post;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequests {

    /**
     * JSON keys for the body built by newAdParams. Several keys across this class share the same
     * string (for example "id", "title" and "category"), so a server field is named by whichever
     * constant the builder uses.
     */
    public static String catsKey = "cats";
    public static String stickyKey = "sticky";
    public static String metaKey = "meta";
    public static String categoryKey = "category";
    public static String featuredKey = "featured";
    public static String singleKey = "single";
    public static String idKey = "id";
    public static String titleKey = "title";
    public static String descKey = "desc";

    /**
     * Action and key for deleteTicketUrl.
     */
    public static String deleteAdsAction = "ad2app_delete_ads";
    public static String deleteAdIdKey = "id";

    /**
     * Action for imageUrl; the three keys name the fields of the imageUploadParams payload.
     */
    public static String imageAction = "ad2app_img";
    public static String postKey = "post";
    public static String imageKey = "image";
    public static String imageIdKey = "img_id";

    /**
     * Action and id key for toggleSoldUrl.
     */
    public static String setSoldAction = "ad2app_SET_sold";
    public static String soldAdIdKey = "id";

    /**
     * Keys of the adPostParams payload; their strings match categoryKey, featuredKey and singleKey
     * but are kept as separate fields.
     */
    public static String postIdKey = "post_id";
    public static String postCategoryKey = "category";
    public static String postFeaturedKey = "featured";
    public static String postSingleKey = "single";

    /**
     * Keys of the reportParams payload.
     */
    public static String reportPostIdKey = "post_id";
    public static String reportTitleKey = "title";
    public static String noteKey = "note";

    /**
     * Action for paymentUrl; the rest of that query comes from the caller.
     */
    public static String paymentAction = "ad2app_payment";

    /**
     * Keys of the credential JSON that paymentQuery hands to BytesEncoder; they differ from the
     * login keys it reads ("password" versus "pass").
     */
    public static String usernameKey = "username";
    public static String passwordKey = "password";

    /**
     * Action for forgetPasswordUrl, with the key placed in its hand-built JSON.
     */
    public static String forgetPasswordAction = "ad2app_forget";
    public static String userNameKey = "user_name";

    /**
     * Login keys; paymentQuery also reads its user_info object by these two keys, so that object
     * must use them.
     */
    public static String loginAction = "ad2app_login";
    public static String loginUsernameKey = "username";
    public static String loginPassKey = "pass";

    /**
     * Keys of the registerParams payload.
     */
    public static String registerAction = "ad2app_register";
    public static String registerUsernameKey = "username";
    public static String emailKey = "email";
    public static String registerPassKey = "pass";

    /**
     * Action for newAdsUrl; the four keys are the ones written by adsPageParams and
     * sortedAdsPageParams.
     */
    public static String newAdsAction = "ad2app_new_get_ads";
    public static String pageKey = "page";
    public static String countKey = "count";
    public static String filterKey = "filter";
    public static String sortKey = "sort";

    /**
     * Action and id key for myAdsUrl.
     */
    public static String myAdsAction = "ad2app_my_ads";
    public static String myAdsIdKey = "id";

    public static String adsByCategoryAction = "ad2app_GET_ads_cat";

    /**
     * Unlike the other actions, this one already carries a second query parameter, so settingUrl
     * sends it with no extra code.
     */
    public static String settingAction = "ad2app_setting&ver=2.5.4";

    public static String languageAction = "ad2app_get_lang";

    public static String wordAction = "ad2app_get_word";

    /**
     * Ad fields of the newAdParams payload, written beside the keys declared at the top of the
     * class.
     */
    public static String userKey = "user";
    public static String adTitleKey = "title";
    public static String adDescKey = "desc";

    /**
     * Returns a fixed absolute address that does not start from Aplication.siteUrl, so changing
     * the site URL leaves it unchanged.
     */
    public static String oneSignalUrl() {
        return "https://push-service.example/api/register_one_signal";
    }

    /**
     * Returns ten flat name/value pairs in a fixed order, one per argument, without the "in" JSON
     * wrapper the other builders use; values go in as given.
     */
    public static ArrayList<NameValuePair> deviceInfoParams(String appId, String identifier, String deviceType,
                                             String language, String gameVersion, String deviceModel,
                                             String deviceOs, String login, String userId, String userName) {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("app_id", appId));
        nameValuePairs.add(new BasicNameValuePair("identifier", identifier));
        nameValuePairs.add(new BasicNameValuePair("device_type", deviceType));
        nameValuePairs.add(new BasicNameValuePair("language", language));
        nameValuePairs.add(new BasicNameValuePair("game_version", gameVersion));
        nameValuePairs.add(new BasicNameValuePair("device_model", deviceModel));
        nameValuePairs.add(new BasicNameValuePair("device_os", deviceOs));
        nameValuePairs.add(new BasicNameValuePair("login", login));
        nameValuePairs.add(new BasicNameValuePair("user_id", userId));
        nameValuePairs.add(new BasicNameValuePair("user_name", userName));

        return nameValuePairs;
    }

    /**
     * The id is stored as a JSON number, so 42 gives base + "/?ad2app_SET_sold&in={"id":42}"; the
     * JSON is appended without URL encoding.
     */
    public static String toggleSoldUrl(int settingid) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put(soldAdIdKey, settingid);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }

        return JsonParser.xorChars(Aplication.siteUrl) + "/?" + setSoldAction + "&in=" + jObject.toString();
    }

    /**
     * Same shape as toggleSoldUrl, but the id is a String and so becomes a quoted JSON string:
     * "42" gives &in={"id":"42"}.
     */
    public static String deleteTicketUrl(String settingid) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put(deleteAdIdKey, settingid);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }

        return JsonParser.xorChars(Aplication.siteUrl) + "/?" + deleteAdsAction + "&in=" + jObject.toString();
    }

    /**
     * Builds base + "/?ad2app_my_ads&in=" followed by the id as a quoted JSON string, the same way
     * as deleteTicketUrl.
     */
    public static String myAdsUrl(String settingid) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put(myAdsIdKey, settingid);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }

        return JsonParser.xorChars(Aplication.siteUrl) + "/?" + myAdsAction + "&in=" + jObject.toString();
    }

    /**
     * This and the other argument-free URL builders below return only the base plus the action,
     * with no "in" parameter.
     */
    public static String adsByCategoryUrl() {
        return JsonParser.xorChars(Aplication.siteUrl) + "/?" + adsByCategoryAction;
    }

    /**
     * The action is a literal rather than a field; cat_id becomes a JSON string, so "7" gives
     * &in={"cat_id":"7"}.
     */
    public static String formCategoryUrl(String cat_id) {
        JSONObject o = new JSONObject();
        try {
            o.put("cat_id", cat_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JsonParser.xorChars(Aplication.siteUrl) + "/?get_form_category&in=" + o.toString();
    }

    public static String loginUrl() {
        return JsonParser.xorChars(Aplication.siteUrl) + "/?" + loginAction;
    }

    public static String settingUrl() {
        return JsonParser.xorChars(Aplication.siteUrl) + "/?" + settingAction;
    }

    /**
     * Unlike most builders, this one puts "?" straight after the base with no slash and assembles
     * the JSON by concatenation: "bob" gives base + "?ad2app_forget&in={"user_name":"bob"}".
     */
    public static String forgetPasswordUrl(String username) {
        return JsonParser.xorChars(Aplication.siteUrl) + "?" + forgetPasswordAction
                + "&in={\"" + userNameKey + "\":\"" + username + "\"}";
    }

    public static String newAdsUrl() {
        return JsonParser.xorChars(Aplication.siteUrl) + "/?" + newAdsAction;
    }

    public static String wordUrl() {
        return JsonParser.xorChars(Aplication.siteUrl) + "/?" + wordAction;
    }

    public static String registerUrl() {
        return JsonParser.xorChars(Aplication.siteUrl) + "/?" + registerAction;
    }

    public static String registerWithoutPasswordUrl() {
        return JsonParser.xorChars(Aplication.siteUrl) + "/?ad2app_register_without_password";
    }

    public static String imageUrl() {
        return JsonParser.xorChars(Aplication.siteUrl) + "/?" + imageAction;
    }

    public static String sendAdUrl() {
        return JsonParser.xorChars(Aplication.siteUrl) + "/?ad2app_send_ads_cf";
    }

    public static String editAdUrl() {
        return JsonParser.xorChars(Aplication.siteUrl) + "/?ad2app_edit_ads_cf";
    }

    public static String reportIssueUrl() {
        return JsonParser.xorChars(Aplication.siteUrl) + "/?report_issue";
    }

    public static String republicationUrl() {
        return JsonParser.xorChars(Aplication.siteUrl) + "/?republication";
    }

    public static String timeUrl() {
        return JsonParser.xorChars(Aplication.siteUrl) + "/?get_time";
    }

    /**
     * The argument is appended with no separator, so it must begin with "&". The string from
     * paymentQuery, which starts with "&gateway=", fits.
     */
    public static String paymentUrl(String settingjasonset) {
        return JsonParser.xorChars(Aplication.siteUrl) + "/?" + paymentAction + settingjasonset;
    }

    /**
     * Wraps {"email": email} as the single "in" pair.
     */
    public static ArrayList<NameValuePair> emailParams(String email) {
        JSONObject op = new JSONObject();
        try {
            op.put(emailKey, email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("in", op.toString()));
        return nameValuePairs;
    }

    /**
     * Percent-encodes s as UTF-8 with Uri.encode, leaving letters, digits and the listed
     * characters as they are. URL structure such as "/?&=" survives while braces and quotes do
     * not, so {"post_id":5} becomes %7B%22post_id%22:5%7D. Because "%" is in the list, escapes
     * already in s are not encoded a second time.
     */
    public static String encodeUrl(String s) {
        return Uri.encode(s, "@#&=*+-_.,:!?()/~'%");
    }

    public static String orderInPaymentUrl() {
        return JsonParser.xorChars(Aplication.siteUrl) + "/?order_in_payment";
    }

    /**
     * Uses a path on the site rather than a "/?action" query, with the name under a literal
     * "username" key.
     */
    public static String generatePasswordUrl(String user_name) {
        JSONObject op = new JSONObject();
        try {
            op.put("username", user_name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JsonParser.xorChars(Aplication.siteUrl) + "/valreria/generate_password?in=" + op.toString();
    }

    public static String orderUrl() {
        return JsonParser.xorChars(Aplication.siteUrl) + "/?ad2app_order";
    }

    public static String bumpCheckUrl() {
        return JsonParser.xorChars(Aplication.siteUrl) + "/?check_bump";
    }

    public static String languageUrl() {
        return JsonParser.xorChars(Aplication.siteUrl) + "/?" + languageAction;
    }

    /**
     * Payload is {"post_id", "title", "note"}, built from the report keys.
     */
    public static ArrayList<NameValuePair> reportParams(String add_id, String reportTitle, String reportNote) {
        JSONObject op = null;
        try {
            op = new JSONObject();
            op.put(reportPostIdKey, add_id);
            op.put(reportTitleKey, reportTitle);
            op.put(noteKey, reportNote);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The list is created as an ArrayList, so the cast on return always succeeds; the same
        // pattern recurs in the builders below.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("in", op.toString()));
        return (ArrayList<NameValuePair>) nameValuePairs;
    }

    /**
     * Payload pairs the post id with category, featured and single, all as JSON strings.
     */
    public static ArrayList<NameValuePair> adPostParams(String post_id, String category, String featured, String single) {
        JSONObject op = null;
        try {
            op = new JSONObject();
            op.put(postIdKey, post_id);
            op.put(postCategoryKey, category);
            op.put(postFeaturedKey, featured);
            op.put(postSingleKey, single);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("in", op.toString()));
        return (ArrayList<NameValuePair>) nameValuePairs;
    }

    /**
     * post_id is written as a JSON string and user_id as a JSON number, for example
     * {"post_id":"12","user_id":3}.
     */
    public static ArrayList<NameValuePair> userPostParams(String post_id, int user_id) {
        JSONObject op = null;
        try {
            op = new JSONObject();
            op.put("post_id", post_id);
            op.put("user_id", user_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("in", op.toString()));
        return (ArrayList<NameValuePair>) nameValuePairs;
    }

    /**
     * All three values are JSON numbers; the duration argument goes under the "bump_id" key.
     */
    public static ArrayList<NameValuePair> bumpParams(int id, int duration, int user) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("post_id", id);
            jo.put("bump_id", duration);
            jo.put("user", user);

        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("in", jo.toString()));

        return (ArrayList<NameValuePair>) nameValuePairs;
    }

    /**
     * Wraps an already built object as the "in" pair; js must not be null, since toString is
     * called on it.
     */
    public static ArrayList<NameValuePair> jsonParams(JSONObject js) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("in", js.toString()));
        return (ArrayList<NameValuePair>) nameValuePairs;
    }

    // api_key carries the encoded user credentials
    public static String paymentQuery(String identifier, String gateway_id, JSONObject user_info) {
        // The pieces are joined in the order gateway, order_id, api_key.
        String gateway_url = "&gateway=";
        String id = "&order_id=";

        String user_name = "";
        String password = "";
        // With no user_info, both credentials stay empty. If getString throws on the first key,
        // both stay empty; if it throws on the second, only the password does.
        if (user_info != null) {
            try {
                user_name = user_info.getString(loginUsernameKey);
                password = user_info.getString(loginPassKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The credentials are rewritten under usernameKey and passwordKey before encoding, so the
        // encoded JSON uses "password" where the input used "pass".
        JSONObject op_encryp = new JSONObject();
        try {
            op_encryp.put(usernameKey, user_name);
            op_encryp.put(passwordKey, password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // getBytes uses the platform default charset. Gateway "3" and order "77" give
        // "&gateway=3&order_id=77&api_key=" followed by the encoded bytes.
        String str_url = gateway_url + gateway_id + id + identifier + "&api_key=" + BytesEncoder.encode(op_encryp.toString().getBytes());
        return str_url;
    }

    /**
     * Payload is {"username", "pass"}; these are the same two keys that paymentQuery reads from
     * user_info.
     */
    public static ArrayList<NameValuePair> loginParams(String username, String password) {
        JSONObject op = new JSONObject();
        try {
            op.put(loginUsernameKey, username);
            op.put(loginPassKey, password);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("in", op.toString()));
        return (ArrayList<NameValuePair>) nameValuePairs;
    }

    /**
     * Payload is {"username", "email", "pass"}.
     */
    public static ArrayList<NameValuePair> registerParams(String username, String email, String password) {
        JSONObject op = new JSONObject();
        try {
            op.put(registerUsernameKey, username);
            op.put(emailKey, email);
            op.put(registerPassKey, password);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("in", op.toString()));
        return (ArrayList<NameValuePair>) nameValuePairs;
    }


    /**
     * filter is nested as a JSON object. org.json drops a key whose value is null, so a null
     * filter leaves "filter" out: page 2 and count 10 give {"page":2,"count":10}.
     */
    public static ArrayList<NameValuePair> adsPageParams(int page, int count, JSONObject filter) {
        JSONObject op = new JSONObject();
        try {
            op.put(pageKey, page);
            op.put(countKey, count);
            op.put(filterKey, filter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("in", op.toString()));
        return (ArrayList<NameValuePair>) nameValuePairs;
    }

    /**
     * Same as adsPageParams plus a "sort" string, which is also omitted when null.
     */
    public static ArrayList<NameValuePair> sortedAdsPageParams(int page, int count, JSONObject filter, String sort) {
        JSONObject op = new JSONObject();
        try {
            op.put(pageKey, page);
            op.put(countKey, count);
            op.put(filterKey, filter);
            op.put(sortKey, sort);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("in", op.toString()));
        return (ArrayList<NameValuePair>) nameValuePairs;
    }

    /**
     * cats goes in as a string, meta as a nested object and sticky as a number; any null object
     * argument is left out of the JSON.
     */
    public static ArrayList<NameValuePair> newAdParams(String user_name, String cats, String title, String body,
                                             JSONObject meta, int sticky,
                                             String category, String featured, String single) {
        JSONObject op = null;
        try {
            op = new JSONObject();

            op.put(userKey, user_name);
            op.put(adTitleKey, title);
            op.put(adDescKey, body);

            op.put(catsKey, cats);

            op.put(metaKey, meta);

            op.put(stickyKey, sticky);

            op.put(categoryKey, category);

            op.put(featuredKey, featured);

            op.put(singleKey, single);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("in", op.toString()));
        return (ArrayList<NameValuePair>) nameValuePairs;
    }

    /**
     * Edits use "id" for the post where newAdParams uses "user" for the owner; title and desc
     * share the same key strings.
     */
    public static ArrayList<NameValuePair> editAdParams(String post_id, String title, String body, JSONObject meta) {
        JSONObject op = null;
        try {
            op = new JSONObject();

            op.put(idKey, post_id);
            op.put(titleKey, title);
            op.put(descKey, body);

            op.put(metaKey, meta);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("in", op.toString()));
        return (ArrayList<NameValuePair>) nameValuePairs;
    }

    /**
     * The bitmap from image.getImage() is turned into a string by Post.encodeBitmap, and the
     * caption goes under "img_id". Any exception here, including one from encoding, is only
     * printed.
     */
    public static ArrayList<NameValuePair> imageUploadParams(Context context, String post_id, ImageItem image) {
        JSONObject op = null;
        try {
            op = new JSONObject();
            op.put(postKey, post_id);
            op.put(imageKey, Post.encodeBitmap(context, image.getImage()));
            op.put(imageIdKey, image.getCaption());
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("in", op.toString()));
        return (ArrayList<NameValuePair>) nameValuePairs;
    }


    /**
     * Appends "?cats" straight after the base with no slash.
     */
    public static String categoriesUrl(Context context) {
        return JsonParser.xorChars(Aplication.siteUrl) + "?cats";
    }


    /**
     * Keys here are capitalized ("Count", "LastCount", "Cat"), unlike the rest of the class, and
     * short_enum is sent under "sort".
     */
    public static String categoryPostsUrl(Context context, int count, int lastcount, String category, String short_enum) {
        JSONObject o = new JSONObject();
        try {
            o.put("Count", count);
            o.put("LastCount", lastcount);
            o.put("Cat", category);
            o.put("sort", short_enum);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return JsonParser.xorChars(Aplication.siteUrl) + "/?gpostcat&in=" + o.toString();
    }

    /**
     * The JSON is built by concatenation with a numeric id, then the whole URL goes through
     * encodeUrl. Post 5 gives base + "?apost&in=%7B%22post_id%22:5%7D", while the base's ":" and
     * "/" stay readable.
     */
    public static String postUrl(Context context, int posid) {
        String query = encodeUrl(JsonParser.xorChars(Aplication.siteUrl) + "?apost&in={\"post_id\":" + posid + "}");

        return query;
    }

    /**
     * The page argument is sent as "LastCount" and the item count as "Count". For example, 10, 2,
     * 5 gives in={"Count":10,"LastCount":2,"Post_id":5} before encodeUrl escapes the braces and
     * quotes.
     */
    public static String commentsUrl(Context context, int pageitemcount, int page, int postid) {
        String param = "{\"Count\":" + String.valueOf(pageitemcount) + ",\"LastCount\":" + String.valueOf(page) + ",\"Post_id\":" + String.valueOf(postid) + "}";

        String query = encodeUrl(JsonParser.xorChars(Aplication.siteUrl) + "?gcomments_woo&in=" + param);

        return query;
    }

    public static String addCommentUrl(Context context, int post_id, String author, String author_email,
                           String author_url, String contetn, int parent, int user_id,
                           String type, String agent) {
        JSONObject o = new JSONObject();
        try {
            o.put("comment_post_id", post_id);
            o.put("comment_author", author);
            o.put("comment_author_email", author_email);
            o.put("comment_author_url", author_url);
            o.put("comment_content", contetn);
            o.put("comment_parent", parent);
            o.put("user_id", user_id);
            o.put("comment_type", type);
            o.put("comment_agent", agent);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Uri.encode with no allowed characters escapes all JSON punctuation. The encodeUrl pass
        // on the next line leaves those escapes alone because "%" is allowed there, so content "a
        // b" reaches the URL as a%20b.
        String link = JsonParser.xorChars(Aplication.siteUrl) + "?scomments_woo&in=" + Uri.encode(o.toString());
        link = encodeUrl(link);
        return link;
    }

}
