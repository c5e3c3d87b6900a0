/*
 * Models one blog post as stored in h_post, with its category ids and its custom fields kept as a
 * raw JSON string. Static helpers turn the stored date text into formatted strings through
 * DateHelper. parsePost reuses JsonParser.parsePosts by wrapping a single JSON object in a posts
 * array. BlogRepository fills posts from cursors and writes them back, using categoryIds to
 * rebuild each post's category links.
 */
package com.mivanix.tickets.blog.data;

import android.content.Context;

import com.mivanix.tickets.network.DateHelper;
import com.mivanix.tickets.network.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Post {
    /**
     * Starts empty so savePostCategories can iterate it even when no ids were added.
     */
    public List<Integer> categoryIds = new ArrayList<>();
    public int id;
    public String author;
    public String date;
    public String content;
    public String title;
    public int commentCount;
    public String commentStatus;
    public String pic;
    public String link;
    public String customFields;
    public JSONObject postJson;
    /**
     * Parses text in the pattern yyyy-MM-dd hh:mm:ss and formats it with
     * DateHelper.formatPersianDate. If parsing fails, the exception is printed and the current
     * time is formatted instead.
     */
    public static String formatPostTime(String t){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        Date date = new Date();
        try {
            date = simpleDateFormat.parse(t);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Calendar  calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date.getTime());
        String dateStr=DateHelper.formatPersianDate(date);
        return dateStr;
    }
    /**
     * Same parsing and fallback as formatPostTime, but formatted with
     * DateHelper.formatPersianDateLong.
     */
    public static String formatPostDate(String t){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        Date date = new Date();
        try {
            date = simpleDateFormat.parse(t);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Calendar  calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date.getTime());
        String dateStr=DateHelper.formatPersianDateLong(date);
        return dateStr;
    }

    public Post(int id, String author, String date, String content, String title
            , int commentCount, String commentStatus, String pic) {
        this.id = id;
        this.author = author;
        this.date = date;
        this.content = content;
        this.title = title;
        this.commentCount = commentCount;
        this.commentStatus = commentStatus;
        this.pic = pic;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getCommentStatus() {
        return commentStatus;
    }

    public String getAuthor() {
        return author;
    }

    public String getCustomFields() {
        return customFields;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getLink() {
        return link;
    }

    public String getPic() {
        return pic;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }

    public static class CustomField {
        public String key;
        public String value;

        public CustomField(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public CustomField() {
        }
    }

    /**
     * Returns an empty list if the stored JSON cannot be parsed. The local list shadows the
     * customFields field, which holds the raw string passed to the parser.
     */
    public List<CustomField> parseCustomFields() {
        List<CustomField> customFields = new ArrayList<>();
        try {
            customFields = JsonParser.parseLabelValues( this.customFields);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return customFields;
    }
    /**
     * All fields keep their Java defaults: 0 for numbers, null for strings, and an empty
     * categoryIds list.
     */
    public Post(){
        this.id = id;
        this.author = author;
        this.date = date;
        this.content = content;
        this.title = title;
        this.commentCount = commentCount;
        this.commentStatus = commentStatus;
        this.pic = pic;
    }
    /**
     * Example: {"id":5,...} becomes {"posts":[{"id":5,...}]} before parsing. The method returns
     * null on a JSON error or when the parser yields no posts.
     */
    public static Post parsePost(Context context, JSONObject jsonPost){
        List<Post> posts = new ArrayList<Post>();
        try {
            JSONArray jsonArray=new JSONArray();
            JSONObject jsonobject=new JSONObject();
            jsonArray.put(jsonPost);
            jsonobject.put("posts",jsonArray);
            posts = JsonParser.parsePosts(context, jsonobject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (posts.size() > 0)
            return posts.get(0);
        else return null;
    }
}
