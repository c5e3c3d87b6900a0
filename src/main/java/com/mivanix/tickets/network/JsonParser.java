/*
 * Turns JSON text from the server into model objects: catalogue categories, users and posts for
 * com.mivanix.tickets.model, and blog categories, posts, comments and label-value fields for the
 * blog data classes. Every method is static and none keeps state between calls. Blog post parsing
 * passes each picture url first through toHttps, which compares it against the app url decoded by
 * xorChars, and then through HtmlUtils.encodeUrl. Comma-separated category ids go through
 * parseIntList.
 */
package com.mivanix.tickets.network;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.mivanix.tickets.Act.Aplication;
import com.mivanix.tickets.blog.data.MenuItem2;
import com.mivanix.tickets.blog.data.Post.CustomField;
import com.mivanix.tickets.model.Category;
import com.mivanix.tickets.model.Post;
import com.mivanix.tickets.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	/*********** Encode URL **********/
	public static String encodeUrl(String url) {
		// Characters in the second argument are left as they are, so an existing url keeps its
		// separators and any %-escapes, while a space, for example, becomes %20.
		String urlEncoded = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
		return urlEncoded;
	}

	public static List<Category> parseCategories(String json) throws JSONException {
		List<Category> categoryList = new ArrayList<Category>();
		JSONArray jsonArray = new JSONArray(json);
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			// An entry with a missing field or a wrong type is skipped silently, so the list can
			// be shorter than the array.
			try{
				categoryList.add(new Category(jsonObject.getInt("term_id"), jsonObject
					.getString("name"), jsonObject.getString("slug"),
					jsonObject.getInt("parent"), jsonObject.getString("icon"),
					jsonObject));
			}catch(Exception e){
				
			}
		}
		return categoryList;
	}

	/*********** Parse User **********/
	public static User parseUser(String json) throws JSONException {
		User user = new User();
		JSONObject jsonObject = new JSONObject(json);
		user.id = jsonObject.getInt("id");
		// username and email are read but not stored
		jsonObject.getString("username");
		jsonObject.getString("email");
		return user;

	}

	/********* Parse Posts **************/
	public static List<Post> parsePostList(String json) {
		List<Post> postList = new ArrayList<Post>();
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// A post without a usable new_images array gets an empty array rather than null.
				JSONArray fsp = new JSONArray("[]");
				try {
					JSONArray objFSP = jsonObject.getJSONArray("new_images");
					fsp = objFSP;
				} catch (Exception e) {
				}

				// Optional fields fall back to 0 or an empty string when they are absent or JSON
				// null; the required fields read below throw instead.
				int CatId = !jsonObject.isNull("cat_id") ? jsonObject
						.getInt("cat_id") : 0;
				String Cats = !jsonObject.isNull("cats") ? jsonObject
						.getString("cats") : "";
				int sold = !jsonObject.isNull("sold") ? jsonObject
						.getInt("sold") : 0;
				JSONArray metaUser = new JSONArray();
				if (!jsonObject.isNull("metauser"))
					metaUser = jsonObject.getJSONArray("metauser");
				// A publish_time that is not a number leaves this value at 0.
				Long published = 0L;
				try {
					if (!jsonObject.isNull("publish_time"))
						published = jsonObject.getLong("publish_time");
				} catch (Exception e) {

				}

				String featuredModel = "";
				if (!jsonObject.isNull("featured_src"))
					featuredModel = jsonObject.getString("featured_src");
				// A missing required field such as ID, post_meta or guid throws JSONException,
				// which the outer catch handles, so the method returns only the posts parsed
				// before the bad entry.
				postList.add(new Post(jsonObject.getInt("ID"), jsonObject
						.getString("post_title"), jsonObject
						.getString("post_content"), jsonObject
						.getString("post_date"), fsp, jsonObject.toString(),
						jsonObject.getJSONObject("post_meta"), jsonObject
								.getInt("sticky"), Cats, jsonObject
								.getInt("payment"), sold, jsonObject
								.getString("post_status"), CatId,
						jsonObject.getString("guid"), metaUser, published,
						featuredModel));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postList;
	}

	/********* Parse One Post **************/
	public static Post parsePost(String json) throws JSONException {
		// Uses the same field rules as parsePostList, but errors on required fields reach the
		// caller, and the raw input string is stored instead of the re-serialised object.
		JSONObject jsonObject = new JSONObject(json);
		JSONArray fsp = new JSONArray("[]");
		try {
			JSONArray objFSP = jsonObject.getJSONArray("new_images");
			fsp = objFSP;
		} catch (Exception e) {
		}

		int CatId = !jsonObject.isNull("cat_id") ? jsonObject.getInt("cat_id")
				: 0;
		int sold = !jsonObject.isNull("sold") ? jsonObject.getInt("sold") : 0;
		String Cats = !jsonObject.isNull("cats") ? jsonObject.getString("cats")
				: "";
		JSONArray metaUser = new JSONArray();
		if (!jsonObject.isNull("metauser"))
			metaUser = jsonObject.getJSONArray("metauser");
		Long published = 0L;
		try {
			if (!jsonObject.isNull("publish_time"))
				published = jsonObject.getLong("publish_time");
		} catch (Exception e) {

		}

		String featuredModel = "";
		if (!jsonObject.isNull("featured_src"))
			featuredModel = jsonObject.getString("featured_src");
		return new Post(jsonObject.getInt("ID"), jsonObject
				.getString("post_title"), jsonObject.getString("post_content"),
				jsonObject.getString("post_date"), fsp, json, jsonObject
						.getJSONObject("post_meta"), jsonObject
						.getInt("sticky"), Cats, jsonObject.getInt("payment"),
				sold, jsonObject.getString("post_status"), CatId, jsonObject
						.getString("guid"), metaUser, published, featuredModel);
	}

	/*********** Parse Result ***********/
	public static int parseResult(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		// getString also returns numeric values as text, so both "result": 1 and "result": "1"
		// give 1; non-numeric text throws NumberFormatException.
		return Integer.parseInt(jsonObject.getString("result"));
	}

	/*********** Parse Label Values ***********/
	public static List<CustomField> parseLabelValues(String json)
			throws JSONException {
		Log.i("Place", "XX1");

		List<CustomField> features = new ArrayList<CustomField>();
		JSONArray jsonArray = new JSONArray(json);
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);

			features.add(new CustomField(jsonObject.getString("label"),
					jsonObject.getString("value")));
			Log.i("Place", "XX2");
		}
		Log.i("Place", "XX3");

		return features;
	}

	/********* Parse Blog Cat **************/
	public static List<com.mivanix.tickets.blog.data.Category> parseBlogCategories(String json)
			throws JSONException {
		List<com.mivanix.tickets.blog.data.Category> categories = new ArrayList<com.mivanix.tickets.blog.data.Category>();
		JSONArray jsonArray = null;
		// The literal text null yields an empty list; any other input must be an object holding a
		// cats array.
		if (json.equals("null")) {
			return categories;
		}
		JSONObject obj = new JSONObject(json);
		jsonArray = obj.getJSONArray("cats");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			com.mivanix.tickets.blog.data.Category tmp = new com.mivanix.tickets.blog.data.Category(jsonObject.getInt("term_id"), jsonObject
					.getString("name"), jsonObject.getInt("parent"),
					jsonObject.getInt("count"), jsonObject
							.getString("description"));

			categories.add(tmp);
		}

		return categories;
	}

	/********* Parse Comma Separated Ids **************/
	private static List<Integer> parseIntList(String cats) {
		List<Integer> catsId = new ArrayList<Integer>();
		// Commas become spaces, runs of spaces collapse to one, and the text is then split on
		// spaces: "3, 7,,12" becomes "3  7  12", then "3 7 12", giving 3, 7 and 12.
		String str1 = cats;
		String delimiter = ",";
		String[] temp = { delimiter };
		try {
			for (int i = 0; i < temp.length; i++)
				str1 = str1.replace(temp[i], " ").trim();
			while (str1.contains("  "))
				str1 = str1.replace("  ", " ");
			temp = str1.split(" ");
			int[] ints = new int[temp.length];
			for (int i = 0; i < temp.length; i++) {
				// The loop stops at the first token that is not an integer, and ids parsed before
				// it are still returned; an empty input gives one empty token and so an empty
				// list.
				ints[i] = Integer.parseInt(temp[i].trim());
				catsId.add(ints[i]);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return catsId;
	}

	// XORs every character with 20
	public static String xorChars(String thisString) {
		// Running the result through again returns the input, since XOR with the same value undoes
		// itself.
		char[] chars = thisString.toCharArray();
		for (int x = 0; x < chars.length; x++) {
			chars[x] = (char) (chars[x] ^ (char) 20);
		}
		return String.valueOf(chars);
	}

	/********* Parse Comments **************/
	public static List<MenuItem2> parseComments(String json, int id)
			throws JSONException {
		List<MenuItem2> cmets = new ArrayList<MenuItem2>();
		JSONObject obj = new JSONObject(json);
		JSONArray jsonArray = obj.getJSONArray("comments");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			// Comment_id and Comment_parent are read as strings and then parsed, so a non-numeric
			// value throws NumberFormatException; the caller's id goes unchanged into every item.
			MenuItem2 tmp = new MenuItem2(Integer.parseInt(jsonObject.getString("Comment_id")), id,
					jsonObject.getString("Comment_author"),
					jsonObject.getString("Comment_date"),
					jsonObject.getString("Comment_content"),
					Integer.parseInt(jsonObject.getString("Comment_parent")));
			cmets.add(tmp);
		}

		return cmets;
	}

	/********* Parse One Post **************/
	public static com.mivanix.tickets.blog.data.Post parseSinglePost(Context context, String json)
			throws JSONException {
		com.mivanix.tickets.blog.data.Post post = null;
		JSONObject jsonObject = new JSONObject(json);
		JSONArray pst = jsonObject.getJSONArray("post");
		// Only the first element of the post array is used.
		JSONObject objPst = pst.getJSONObject(0);
		// A pic that is empty or the text null becomes an empty string before the https switch and
		// the encoding.
		String pic = objPst.getString("Post_pic")!=null?(objPst.getString("Post_pic").equals("null")?"":(objPst.getString("Post_pic").equals("")?"":objPst.getString("Post_pic"))):"";
		pic = toHttps(context, pic);
		pic = HtmlUtils.encodeUrl(pic);
		post = new com.mivanix.tickets.blog.data.Post(objPst.getInt("id"), objPst.getString("Post_author"), objPst.getString("Post_date"),
				objPst.getString("Post_content"),
				objPst.getString("Post_title"),
				Integer.parseInt(objPst.getString("Comment_count")),
				objPst.getString("Comment_status"),
				pic);
		String cats = objPst.getString("cat");
		// Unlike parsePosts, the cat value is not checked for empty or null text; in those cases
		// parseIntList simply adds no ids.
		List<Integer> temp = parseIntList(cats);
		post.categoryIds.addAll(temp);
		// Post_link and Custom_fields are optional, and NO_LINK and NO_CF mark their absence.
		try {
			post.link = objPst.getString("Post_link");
		} catch (Exception e) {
			post.link = "NO_LINK";
		}
		try {
			post.customFields = objPst.getString("Custom_fields");
		} catch (Exception e) {
			post.customFields = "NO_CF";
		}
		return post;
	}

	/********* Parse Posts **************/
	public static List<com.mivanix.tickets.blog.data.Post> parsePosts(Context context, String json) throws JSONException {
		// Longer responses may have text before the JSON, so everything before the first {"posts":
		// is cut away. If that marker is missing, nothing is cut.
		String json2 = "";
		int len = json.length();
		// Inputs of five characters or fewer skip the trimming and go straight to the 0 and null
		// checks below.
		if (len > 5) {
			StringBuffer Buffer = new StringBuffer(json);
			int ind = Buffer.indexOf("{\"posts\":");
			json2 = Buffer.delete(0, Math.max(ind, 0)).toString();
		} else {
			json2 = json;
		}

		List<com.mivanix.tickets.blog.data.Post> posts = new ArrayList<com.mivanix.tickets.blog.data.Post>();
		JSONArray jsonArray = null;

		// A body of 0 or null means there are no posts, and an empty list is returned.
		if (!json2.equals("0") && !json2.equals("null")) {
			JSONObject obj = new JSONObject(json2);
			jsonArray = obj.getJSONArray("posts");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String pic = (jsonObject.getString("Post_pic").equals("null")?"":(jsonObject.getString("Post_pic").equals("")?"":(jsonObject.getString("Post_pic")!=null?jsonObject.getString("Post_pic"):"")) );
				pic = toHttps(context,pic);
				pic = HtmlUtils.encodeUrl(pic);
				com.mivanix.tickets.blog.data.Post tmp = new com.mivanix.tickets.blog.data.Post(jsonObject.getInt("id"), jsonObject
						.getString("Post_author"), jsonObject
						.getString("Post_date"), jsonObject
						.getString("Post_content"), jsonObject
						.getString("Post_title"), jsonObject
						.getInt("Comment_count"), jsonObject
						.getString("Comment_status"),
						pic);
				posts.add(tmp);
				try {

					String cats = jsonObject.getString("cat");
					if ((!cats.equals("") && (!cats.equals("null"))) && (!cats.equals("NULL"))) {
						List<Integer> temp = parseIntList(cats);
						// posts.get(i) is the post just added, since exactly one post is appended
						// for each array entry before this point.
						posts.get(i).categoryIds.addAll(temp);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// postJson is assigned before the link lookup, so it is set even when
					// Post_link is missing.
					posts.get(i).postJson = jsonObject;
					posts.get(i).link = jsonObject.getString("Post_link");
				} catch (Exception e) {
					posts.get(i).link = "NO_LINK";
				}
				try {
					posts.get(i).customFields = jsonObject
							.getString("Custom_fields");
				} catch (Exception e) {
					posts.get(i).customFields = "NO_CF";
				}
			}

		}
		return posts;
	}

	// Switches the url to https when the decoded app url uses https
	public static String toHttps(Context context, String OneUrl){
		String newUrl = OneUrl;
		// The app url is decoded with xorChars on every call; ssl is true when the decoded url
		// contains https in any letter case.
		boolean ssl = Boolean.valueOf(JsonParser.xorChars(Aplication.encodedUrl).toLowerCase().contains("https"));
		if((ssl && (!newUrl.toLowerCase().contains("https")))){
			newUrl = newUrl.replace("http", "https");
		}
		return newUrl;
	}
}
