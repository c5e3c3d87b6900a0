/*
 * Reads and writes blog data in the SQLite file prepared by BlogDatabaseHelper: posts, menu post
 * items, categories and post-to-category links. open must be called before any query or save,
 * since it ensures the file exists and assigns the database handle; close releases that handle.
 * Callers such as CategoryAdapter2.hasChildren open and close a repository around each use. Query
 * methods take a raw SQL where-clause string, walk the cursor into model objects and close it.
 * Save methods replace existing rows rather than merging them.
 */
package com.mivanix.tickets.blog.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BlogRepository {
    SQLiteDatabase database;
    BlogDatabaseHelper dbHelper;

    public BlogRepository(Context context) {
        dbHelper = new BlogDatabaseHelper(context);
    }

    public void close() {
        // Throws NullPointerException if open was never called, because database is assigned only
        // there.
        database.close();
    }

    public void open() {
        try {
            dbHelper.ensureDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // dbDirectory is set as a side effect of ensureDatabase, which is why that call comes
        // first.
        String s = BlogDatabaseHelper.dbDirectory + BlogDatabaseHelper.dbName;
        database = SQLiteDatabase.openDatabase(s, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * c is a raw where clause used exactly as given, and null returns all rows. Results come
     * newest first by post_id.
     */
    public List<Post> getPosts(String c) {
        //column array
        String[] columns1 = {"post_id", "post_author", "post_date", "post_content", "post_title", "comment_count",
                "comment_status", "post_pic", "post_link", "post_cf"};

        List<Post> posts = new ArrayList<>();
        Cursor cursor = database.query("h_post", columns1, c, null, null, null, "post_id desc");
        //set iterator on first position
        cursor.moveToFirst();
        //iterate
        while (!cursor.isAfterLast()) {
            // Cursor indexes follow columns1 order: 0 is post_id, 8 is post_link and 9 is post_cf.
            // Link and custom fields are assigned after construction because the constructor does
            // not take them.
            Post post = new Post(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)
                    , cursor.getInt(5), cursor.getString(6), cursor.getString(7));
            List<String> catList = getCategoryNames(post.id);
            post.link = cursor.getString(8);
            post.customFields = cursor.getString(9);
            posts.add(post);
            cursor.moveToNext();
        }
        cursor.close();
        return posts;
    }

    public List<PostItem> getPostItems(String c) {
        //column array
        String[] columns1 = {"post_id", "post_author", "post_date", "post_content", "post_title", "comment_count",
                "comment_status", "post_pic","post_order","menu","Type","Metadata","icon"};

        List<PostItem> posts = new ArrayList<>();
        // Rows come back ordered by post_order; indexes 8 to 12 are post_order, menu, Type,
        // Metadata and icon.
        Cursor cursor = database.query("h_appost", columns1, c, null, null, null, "post_order");
        //set iterator on first position
        cursor.moveToFirst();
        //iterate
        while (!cursor.isAfterLast()) {
            PostItem post = new PostItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)
                    , cursor.getInt(5), cursor.getString(6), cursor.getString(7),cursor.getInt(8) ,
                    cursor.getInt(9),cursor.getInt(10),cursor.getString(11),cursor.getString(12));

            posts.add(post);
            cursor.moveToNext();
        }
        cursor.close();
        return posts;
    }
    /**
     * The cursor here is closed before returning.
     */
    public boolean hasChildren(int id) {
        // Checks only whether a row exists, without building Category objects: the cursor is empty
        // exactly when no row has parent equal to id.
        String[] columns1 = {"term_id", "name", "parent", "count", "description"};
        Cursor cursor = database.query("h_cats", columns1, "parent=" + id, null, null, null, null);
        //set iterator on first position
        cursor.moveToFirst();
        boolean hasRows = !cursor.isAfterLast();
        cursor.close();
        return hasRows;
    }

    public List<Category> getCategories(String c) {
        //column array
        String[] columns1 = {"term_id", "name", "parent", "count", "description"};

        List<Category> cats = new ArrayList<>();
        // Results are sorted by name; c works as in getPosts, for example "parent=0" for top-level
        // rows.
        Cursor cursor = database.query("h_cats", columns1, c, null, null, null, "name");
        //set iterator on first position
        cursor.moveToFirst();
        //iterate
        while (!cursor.isAfterLast()) {
            Category cat = new Category(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3), cursor.getString(4));
            cats.add(cat);
            cursor.moveToNext();
        }
        cursor.close();
        return cats;
    }

    public void saveCategories(List<Category> cats) {
        // An empty where clause deletes every row, so the table ends up holding exactly the given
        // list.
        database.delete("h_cats", "", null);
        // One ContentValues is reused; every key is put again on each pass, so no value carries
        // over between rows.
        ContentValues values = new ContentValues();
        for (int i = 0; i < cats.size(); i++) {
            values.put("term_id", cats.get(i).getId());
            values.put("name", cats.get(i).getName());
            values.put("parent", cats.get(i).getParentId());
            values.put("count", cats.get(i).getCount());
            values.put("description", cats.get(i).getDescription());
            database.insert("h_cats", null, values);
        }
    }

    public void savePosts(List<Post> posts) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < posts.size(); i++) {
            values.put("post_id", posts.get(i).getId());
            values.put("post_author", posts.get(i).getAuthor());
            values.put("post_date", posts.get(i).getDate());
            values.put("post_content", posts.get(i).getContent());
            values.put("post_title", posts.get(i).getTitle());
            values.put("comment_count", posts.get(i).getCommentCount());
            values.put("comment_status", posts.get(i).getCommentStatus());
            values.put("post_pic", posts.get(i).getPic());
            values.put("post_link", posts.get(i).getLink());
            values.put("post_cf", posts.get(i).getCustomFields());
            // Deleting by post_id before inserting replaces an existing post, and
            // savePostCategories then replaces its links, so saving the same post twice leaves one
            // row.
            database.delete("h_post", "post_id='" + posts.get(i).getId() + "'", null);
            database.insert("h_post", null, values);
            savePostCategories(posts.get(i).categoryIds, posts.get(i).id);
        }
    }

    public List<String> getCategoryNames(int postId) {
        List<String> categoryNames = new ArrayList<>();
        // Joins link rows to categories on term_taxonomy_id = term_id and returns only the names
        // for postId. For example, a post linked to terms 3 and 5 yields those two names.
        String c = "select h_cats.[name] from h_post_cat\n" +
                "join h_cats on (h_post_cat.[term_taxonomy_id]=h_cats.[term_id])\n" +
                "where post_id =" + Integer.toString(postId);
        Cursor cursor = database.rawQuery(c, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            categoryNames.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();
        return categoryNames;
    }

    public void savePostCategories(List<Integer> cats, int postId) {
        // Existing links for the post are removed first, so an empty list leaves the post with no
        // categories.
        database.delete("h_post_cat", "post_id=" + String.valueOf(postId), null);
        ContentValues values = new ContentValues();
        for (int i = 0; i < cats.size(); i++) {
            values.put("post_id", postId);
            values.put("term_taxonomy_id", cats.get(i));
            database.insert("h_post_cat", null, values);
        }
    }
}
