/*
 * Builds the endpoint URLs and parameter lists for the register and login module. Every URL starts
 * with JsonParser.xorChars applied to Aplication.baseUrl and then a fixed path, except
 * change-password, which adds a query string instead. Every parameter builder returns a single
 * name-value pair named in. Its value is a JSON object in string form, so the server reads all
 * fields from that one parameter.
 */
package com.mivanix.tickets.Module_Register.request;

import com.mivanix.tickets.Act.Aplication;
import com.mivanix.tickets.network.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequests {
    public static String getLoginFormUrl() {
        StringBuilder b = new StringBuilder();
        b.append(JsonParser.xorChars( Aplication.baseUrl));
        b.append("/valreria/login_register_form");
        return b.toString();
    }
    public static String getRegisterSmsUrl() {
        StringBuilder b = new StringBuilder();
        b.append(JsonParser.xorChars(Aplication.baseUrl));
        b.append("/valreria/register_sms");
        return b.toString();
    }
    public static String getRegisterUrl() {
        StringBuilder b = new StringBuilder();
        b.append(JsonParser.xorChars(Aplication.baseUrl));
        b.append("/valreria/register");
        return b.toString();
    }
    public static String getUserEditUrl() {
        StringBuilder b = new StringBuilder();
        b.append(JsonParser.xorChars(Aplication.baseUrl));
        b.append("/valreria/user_edit");
        return b.toString();
    }
    /**
     * The three values go into one JSON object that is URL-encoded as a whole and placed after in=
     * in the query, with no path segment. If encoding fails, the URL ends at in=.
     */
    public static String getChangePasswordUrl(String userName, String currentPassword, String newPassword) {
        StringBuilder b = new StringBuilder();
        b.append(JsonParser.xorChars(Aplication.baseUrl));
        JSONObject in = new JSONObject();
        try {
            in.put("user_name", userName);
            in.put("old_pass", currentPassword);
            in.put("new_pass", newPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        b.append("?hami_changepass&in=");
        try {
            b.append(URLEncoder.encode(in.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return b.toString();
    }
    public static String getRegisterFormUrl() {
        StringBuilder b = new StringBuilder();
        b.append(JsonParser.xorChars(Aplication.baseUrl));
        b.append("/valreria/get_register_form");
        return b.toString();
    }

    /**
     * For {"name":"a b","age":5} the pair is in={"name":"a+b"}: URLEncoder turns the space into +
     * and the number is dropped, as are booleans and nested objects. An empty input gives in={}.
     */
    public static ArrayList<NameValuePair> buildParams(JSONObject inputObject) {
        JSONObject finalObj = new JSONObject();
        //only top-level string values are copied (URL-encoded)
        try {
            Iterator<String> keys = inputObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (inputObject.get(key) instanceof String) {
                    try {
                        finalObj.put(key, URLEncoder.encode(inputObject.getString(key), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("in", finalObj.toString()));
        return nameValuePairs;
    }

    public static ArrayList<NameValuePair> buildEditParams(String userId, String userPass, JSONObject inputParams) {
        JSONObject finalObj = new JSONObject();
        //only top-level string values are copied (URL-encoded)
        try {
            Iterator<String> keys = inputParams.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (inputParams.get(key) instanceof String) {
                    try {
                        finalObj.put(key, URLEncoder.encode(inputParams.getString(key), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // ID and user_pass are put after the copy loop and without URL encoding, so they
            // replace any input keys of the same name.
            finalObj.put("ID", userId);
            finalObj.put("user_pass", userPass);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("in", finalObj.toString()));
        return nameValuePairs;
    }

    public static ArrayList<NameValuePair> buildSmsParams(String mobile) {
        // The mobile value is sent as given, not URL-encoded, unlike the form builders above.
        JSONObject inputObject = null;
        try {
            inputObject = new JSONObject();
            inputObject.put("mobile", mobile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("in", inputObject.toString()));
        return nameValuePairs;
    }

    /**
     * Username and password are sent unencoded under the keys user_name and password.
     */
    public static ArrayList<NameValuePair> buildLoginParams(String username, String password) {
        JSONObject jsonSend = new JSONObject();
        try {
            jsonSend.put("user_name", username);
            jsonSend.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("in", jsonSend.toString()));
        return nameValuePairs;
    }
}
